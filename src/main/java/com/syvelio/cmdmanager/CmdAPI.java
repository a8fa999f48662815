package com.syvelio.cmdmanager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import saioapi.OnEventListener;
import saioapi.cmd.OnCommandListener;
import saioapi.comm.Com;

/** Command API*/
public class CmdAPI {
    private static final String TAG = "CmdAPI";
    private static boolean DEBUG = false;

    private static final int KEYPAD_TIMEOUT         = 3000;
    private static final int CMD_UNKNOWN                        = 0x00;
    private static final int CMD_KEYPAD_NOTIFICATION            = 0x01;
    private static final int CMD_TOUCH_SCREEN_KEYPAD_LAYOUT     = 0x02;
    private static final int CMD_REQ_ONLINE_PINENTRY            = 0x03;
    private static final int CMD_REQ_OFFLINE_PINENTRY           = 0x04;
    private static final int CMD_APDU_RESPONSE_PACKET           = 0x05;
    private static final int CMD_ATR_RESPONSE_PACKET            = 0x06;
    private static final int CMD_TOUCH_SCREEN_DIAGNOSTIC        = 0x07;

    private static int index;
    private static final byte VNG_RS = 0x1E;

    private static Com mCOM = null;
    private static int mCOMHandle = 0;
    private static byte[] mRcvData = new byte[256];
    private static List<Byte> mKeyArray = new ArrayList<Byte>();

    private static long startTime = 0;
    private static  OnCommandListener mOnCommandListener = null;

    /**
     * setOnCommandListener
     * @param listener
     *  {@link OnCommandListener}
     */
    public static void setOnCommandListener(OnCommandListener listener){
        mOnCommandListener = listener;
    }

    private static void listener(int Command,int length,byte[] data){
        if(null != mOnCommandListener){
            mOnCommandListener.onData(Command,length,data);
        }
    }

    private static int len = 0;
    private static int Command = CMD_UNKNOWN;

    /**
     * Callback when comport Data Received
     */
    private static OnEventListener _onEventListener = new OnEventListener() {

        // Only event 1 triggers a read; every other event code is ignored.
        public void onEvent(int handle, int event) {
            if (event == 1)
            {
                len = mCOM.read(mCOMHandle, mRcvData, mRcvData.length, KEYPAD_TIMEOUT);
                if(DEBUG){ Log.i(TAG,"Read data length = "+len);}

                // Bytes 0 to 2 are tested even when the read returned fewer bytes, so a short read
                // can match against data left in the buffer by an earlier frame.
                if(mRcvData[0] == 0x45 && mRcvData[1] == 0x50 && mRcvData[2] == 0x30){
                    Command = CMD_KEYPAD_NOTIFICATION;
                }
                else if(mRcvData[0] == 'E'  && mRcvData[1] == 'P'  && mRcvData[2] == 'T'){
                    Command = CMD_TOUCH_SCREEN_KEYPAD_LAYOUT;
                }
                else if(mRcvData[0] == 0x45  && mRcvData[1] == 0x50  && mRcvData[2] == 0x31){
                    Command = CMD_REQ_ONLINE_PINENTRY;
                }
                else if(mRcvData[0] == 0x45  && mRcvData[1] == 0x50  && mRcvData[2] == 0x34){
                    Command = CMD_REQ_OFFLINE_PINENTRY;
                }
                else if(mRcvData[0] == 0x51  && mRcvData[1] == 0x53  && mRcvData[2] == 0x46){
                    Command = CMD_APDU_RESPONSE_PACKET;
                }
                else if(mRcvData[0] == 'Q'  && mRcvData[1] == 'S'  && mRcvData[2] == 'D'){
                    Command = CMD_ATR_RESPONSE_PACKET;
                }
                else if(mRcvData[0] == 'D'  && mRcvData[1] == 'I'  && mRcvData[2] == 'T'){
                    Command = CMD_TOUCH_SCREEN_DIAGNOSTIC;
                }
                else{
                    Command = CMD_UNKNOWN;
                    // An unknown frame has no prefix to strip, so 3 is added here to cancel the
                    // subtraction below, and its bytes are copied from offset 0.
                    len = len+3;
                }

                if(DEBUG){ debugMsg(Math.min(len, mRcvData.length),mRcvData);}
                // Every branch leaves the first three bytes as a prefix; the unknown branch added
                // 3 to len, so after this subtraction the whole read is forwarded. Example: a
                // 10-byte read with prefix "EP0" gives dataLen 7, while an unknown 10-byte read
                // gives 10. The upper bound keeps the copy, from offset 3 or 0, inside the 256-byte
                // buffer.
                final int dataLen = Math.min(len - 3, mRcvData.length - (Command == CMD_UNKNOWN ? 0 : 3));
                // A negative read result, or a known prefix with fewer than three bytes read, is
                // dropped without calling the listener.
                if (dataLen < 0) {
                    return;
                }
                // Command and len are shared statics that the next event overwrites, so the values
                // are captured in locals before the worker thread starts.
                final int rcvCommand = Command;
                // A fresh copy is passed to the listener because mRcvData is reused by the next
                // read while the thread may still be running.
                final byte[] sendData = new byte[dataLen];
                System.arraycopy(mRcvData,rcvCommand == CMD_UNKNOWN ? 0 : 3,sendData,0,dataLen);
                // The listener runs on its own thread, so callbacks can arrive out of order and
                // must not assume they run on the caller's thread.
                new Thread(){
                    @Override
                    public void run() {
                        if(DEBUG){debugMsg(sendData.length, sendData);}
                        listener(rcvCommand,dataLen,sendData);
                    }
                }.start();
            }
        }
    };

    /**
     * Open comport flow
     * @return comport handle, or -1 if already opened or open failed.
     */
    public static int openCom(){
        Log.i(TAG,"Version: 20170608");
        Log.i(TAG,"openCom!!");
        // A handle of 0 means closed; any other value means a port is open, so a second open is
        // refused with -1.
        if(mCOMHandle != 0){
            Log.i(TAG,"Comport already Opened");
            return -1;
        }

        mCOM = new Com();

        int dev;
        // The device number passed to open depends on the "Hardware" line of /proc/cpuinfo. If
        // that file cannot be read, the empty result falls through to the last branch.
        if(getCpuInfo("Hardware").indexOf("Qualcomm") != -1){
            dev = 5;
        }else if(getCpuInfo("Hardware").indexOf("sun50iw1") != -1){
            dev = 7;
        }else{
            dev = 6;
        }

        int result = mCOM.open((short) dev);
        // On failure mCOMHandle stays 0, so a later openCom can try again.
        if (result == -1) {
            return result;
        } else {
            mCOMHandle = result;
        }
        // The listener is registered only after connect, so no data event is handled before the
        // port settings are applied.
        mCOM.connect(mCOMHandle, 115200, (byte) 0, (byte) 0, (byte) 0, 4, null);
        mCOM.setOnEventListener(_onEventListener);
        return result;
    }

    /**
     * Close comport flow
     */
    public static void closeCom(){
        Log.i(TAG,"closeCom!!");
        if (mCOMHandle == 0) {
            return;
        }

        // Pending I/O is cancelled before the port is closed; the handle is reset last so that
        // isComOpened reports false only after the close.
        mCOM.cancel(mCOMHandle);
        mCOM.close(mCOMHandle);
        mCOMHandle = 0;
    }

    /**
     * Check Comport is open or not.
     * @return true is opened or not
     */
    public static boolean isComOpened(){
        Log.i(TAG,"isComOpened!!");
        if(mCOMHandle != 0){
            return true;
        }
        return false;
    }

    /**
     * Command Name: Touch Screen Diagnostic
     *
     * <P>Description: Sends the diagnostic mark area and the second area as
     *          4-digit coordinates plus width and height.
     *
     * <P>Note:     x1 < x2 && y1 < y2, fx1 < fx2 && fy1 < fy2
     *
     * @param x1 (int) X1 coordinate
     * @param y1 (int) Y1 coordinate
     * @param x2 (int) X2 coordinate
     * @param y2 (int) Y2 coordinate
     * @param fx1 (int) second area X1 coordinate
     * @param fy1 (int) second area Y1 coordinate
     * @param fx2 (int) second area X2 coordinate
     * @param fy2 (int) second area Y2 coordinate
     * @return result of the comport write, or 57350 on invalid parameters.
     */
    public static int setTouchSreenDiagnostic(int x1, int y1, int x2, int y2 ,int fx1, int fy1, int fx2, int fy2){
        Log.i(TAG,"setTouchSreenDiagnostic!!");
        // Layout is "DIT" plus "010", then eight 4-digit fields: the x and y of each area followed
        // by its width and height. Example: x1=10, x2=110 gives "0010" then "0100".
        String Command = "DIT0"+"10"+Int2String(x1)+Int2String(y1)
                +Int2String(x2-x1)+Int2String(y2-y1)+Int2String(fx1)+Int2String(fy1)
                +Int2String(fx2-fx1)+Int2String(fy2-fy1);

        // Int2String returns "Unknown" for values over 9999, and a negative value or a negative
        // width or height introduces "-", so either case rejects the command before anything is
        // written.
        if(Command.contains("Unknown") || Command.contains("-")){ return 57350;}

        byte[] cmd = Command.getBytes();
        if(DEBUG){Log.i(TAG,"Command:"+Command);}
        if(DEBUG){ debugMsg(cmd.length,cmd);}
        return mCOM.write(mCOMHandle, cmd, cmd.length, KEYPAD_TIMEOUT);
    }

    /**
     * Command Name: Touch Screen Keypad Layout
     *
     * <P>Description: Sends the keypad area and the function key area as
     *          4-digit coordinates plus width and height.
     *
     * <P>Note:     x1 < x2 && y1 < y2, fx1 < fx2 && fy1 < fy2
     *
     * @param x1 (int) X1 coordinate
     * @param y1 (int) Y1 coordinate
     * @param x2 (int) X2 coordinate
     * @param y2 (int) Y2 coordinate
     * @param fx1 (int) function key area X1 coordinate
     * @param fy1 (int) function key area Y1 coordinate
     * @param fx2 (int) function key area X2 coordinate
     * @param fy2 (int) function key area Y2 coordinate
     * @return result of the comport write, or 57350 on invalid parameters.
     */

     public static int setTouchScreenKeypadLayout(int x1, int y1, int x2, int y2, int fx1, int fy1, int fx2, int fy2){
        Log.i(TAG,"setTouchScreenKeypadLayout!!");
        // Same field layout as the diagnostic command, but with the "EPT" prefix and no "010".
        String Command = "EPT"+Int2String(x1)+Int2String(y1)+Int2String(x2-x1)+Int2String(y2-y1)+
                Int2String(fx1)+Int2String(fy1)+ Int2String(fx2-fx1)+Int2String(fy2-fy1);

        if(Command.contains("Unknown") || Command.contains("-")){ return 57350;}

        byte[] cmd = Command.getBytes();
        if(DEBUG){Log.i(TAG,"Command:"+Command);}
        if(DEBUG){ debugMsg(cmd.length,cmd);}
        return mCOM.write(mCOMHandle, cmd, cmd.length, KEYPAD_TIMEOUT);
    }


    /**
     * Command Name: Request Online PIN Entry
     *
     * <p>Description:  The following components are the definition of the parameter.
     *          Min & Max PIN Length：  Max/Min number of PIN digits (both within 4 – 12 )
     *          Timeout Value:      Max waiting time (0 – 255), three digits
     *
     * @param key_index (String) Key Index, first character is sent
     * @param format (String) PIN block format, first character is sent
     * @param min_length (String) Minimum length of the PIN
     * @param max_length (String) Maximum length of the PIN
     * @param account (String) Account number
     * @param timeout_value (int) Allowed length of time for the PIN entry
     * @return result of the comport write, or 57350 on invalid parameters.
     */
    public static int setReqOnlinePinEntry(String key_index, String format, String min_length, String max_length, String account, int timeout_value){
        Log.i(TAG,"setReqOnlinePinEntry!!");
        // index is a shared static that every builder uses, so concurrent command builds from
        // different threads interfere with each other.
        index = 0;
        int ret = 0;
        try {
            byte[] EP1Cmd = {0x45, 0x50,0x31};
            // An empty key_index or format throws when element 0 is read, and the catch then
            // returns 57350; a non-numeric length throws from parseInt and ends the same way.
            byte[] keyIndexData = key_index.getBytes();
            byte[] formatData = format.getBytes();
            // Out-of-range lengths are clamped to 4–12 rather than rejected, so a value of 20 is
            // sent as "12".
            int MinPINLen = checkLimit(Integer.parseInt(min_length),4,12);
            int MaxPINLen = checkLimit(Integer.parseInt(max_length),4,12);
            byte[] accountData = account.getBytes();
            byte[] timeout = formatTimeout(timeout_value).getBytes();

            // The 9 extra bytes are key index (1), format (1), min length (2), max length (2) and
            // timeout (3), with the account bytes placed last.
            byte[] sndCmd = new byte[EP1Cmd.length+accountData.length+9];
            index = 0;

            //Header
            while( index < EP1Cmd.length ){
                sndCmd[index] = EP1Cmd[index];
                index++;
            }

            //KeyIndex
            sndCmd[index++] = keyIndexData[0];

            //Format
            sndCmd[index++] = formatData[0];

            //Min PIN Length
            sndCmd[index++] = (byte)((MinPINLen/10)+0x30);
            // Writes the two ASCII digits of the length, for example 6 becomes '0','6'. This holds
            // only for values 0–99, which checkLimit ensures.
            sndCmd[index++] = (byte)((MinPINLen%10)+0x30);

            //Max PIN Length
            sndCmd[index++] = (byte)((MaxPINLen/10)+0x30);
            sndCmd[index++] = (byte)((MaxPINLen%10)+0x30);

            //Timeout Value
            System.arraycopy(timeout,0,sndCmd,index,timeout.length);
            index += timeout.length;

            //Account Number
            System.arraycopy(accountData,0,sndCmd,index,accountData.length);

            if(DEBUG){ debugMsg(sndCmd.length,sndCmd);}
            ret = mCOM.write(mCOMHandle, sndCmd, sndCmd.length, KEYPAD_TIMEOUT);
        }catch (Exception e){
            ret = 57350;
        }
        return ret;
    }

    /**
     * Command Name: Request Plaintext PIN Entry
     *
     * <p>Description:  The following components are the definition of the parameter.
     *          Min & Max PIN Length：  Max/Min number of PIN digits (both within 0 – 99 )
     *          Timeout Value:      Max waiting time (0 – 255), three digits
     *
     * @param min_length (String) Minimum length of the PIN
     * @param max_length (String) Maximum length of the PIN
     * @param timeout_value (int) Allowed length of time for the PIN entry
     * @return result of the comport write, or 57350 on invalid parameters.
    * */

    public static int setReqPlaintextPinEntry(String min_length, String max_length, int timeout_value){
        Log.i(TAG,"setReqPlaintextPinEntry!!");
        index = 0;
        int ret = 0;
        try {
            byte[] EP4Cmd = {0x45, 0x50,0x34};
            int MinPINLen = checkLimit(Integer.parseInt(min_length),0,99);
            int MaxPINLen = checkLimit(Integer.parseInt(max_length),0,99);
            byte[] timeout = formatTimeout(timeout_value).getBytes();

            // The 7 extra bytes are min length (2), max length (2) and timeout (3).
            byte[] sndCmd = new byte[EP4Cmd.length+7];
            index = 0;

            //Header
            while( index < EP4Cmd.length ){
                sndCmd[index] = EP4Cmd[index];
                index++;
            }

            //Min PIN Length
            sndCmd[index++] = (byte)((MinPINLen/10)+0x30);
            sndCmd[index++] = (byte)((MinPINLen%10)+0x30);

            //Max PIN Length
            sndCmd[index++] = (byte)((MaxPINLen/10)+0x30);
            sndCmd[index++] = (byte)((MaxPINLen%10)+0x30);

            //Timeout Value
            System.arraycopy(timeout,0,sndCmd,index,timeout.length);

            if(DEBUG){ debugMsg(sndCmd.length,sndCmd);}
            ret = mCOM.write(mCOMHandle, sndCmd, sndCmd.length, KEYPAD_TIMEOUT);
        }catch (Exception e){
            ret = 57350;
        }
        return ret;
    }

    /**
     * Command Name: Request Encrypted PIN Entry
     *
     * <p>Description:  The following components are the definition of the parameter.
     *          Min & Max PIN Length：  Max/Min number of PIN digits (both within 0 – 99 )
     *          Timeout Value:      Max waiting time (0 – 255), three digits
     *
     * @param min_length (String) Minimum length of the PIN
     * @param max_length (String) Maximum length of the PIN
     * @param PK_Modulus (byte[]) Public key modulus
     * @param challenge (byte[]) Challenge data
     * @param PK_Exponent (byte[]) Public key exponent
     * @param timeout_value (int) Allowed length of time for the PIN entry
     * @return result of the comport write, or 57350 on invalid parameters.
     */

    public static int setReqEncryptedPinEntry(String min_length, String max_length, byte[] PK_Modulus, byte[] challenge, byte[] PK_Exponent, int timeout_value){
        Log.i(TAG,"setReqEncryptedPinEntry!!");
        index = 0;
        int ret = 0;
        try {
            // This uses the same "EP4" prefix as setReqPlaintextPinEntry; only the extra RS block
            // after the timeout tells the two apart.
            byte[] EP4Cmd = {0x45, 0x50,0x34};
            int MinPINLen = checkLimit(Integer.parseInt(min_length),0,99);
            int MaxPINLen = checkLimit(Integer.parseInt(max_length),0,99);
            byte[] timeout = formatTimeout(timeout_value).getBytes();

            // The 11 fixed bytes are the lengths (4), timeout (3), RS (1), the two length bytes
            // (2) and the modulus length byte (1). The 8+4 reserves room for the challenge and
            // exponent, so together they must fit in 12 bytes or arraycopy throws and 57350 is
            // returned; only the bytes filled are written.
            byte[] sndCmd = new byte[EP4Cmd.length+11+PK_Modulus.length+8+4];
            index = 0;
            //Header
            while( index < EP4Cmd.length ){
                sndCmd[index] = EP4Cmd[index];
                index++;
            }
            //Min PIN Length
            sndCmd[index++] = (byte)((MinPINLen/10)+0x30);
            sndCmd[index++] = (byte)((MinPINLen%10)+0x30);

            //Max PIN Length
            sndCmd[index++] = (byte)((MaxPINLen/10)+0x30);
            sndCmd[index++] = (byte)((MaxPINLen%10)+0x30);

            //Timeout Value
            System.arraycopy(timeout,0,sndCmd,index,timeout.length);
            index += timeout.length;

            //RS (Data_Len(2),data)
            sndCmd[index++] = VNG_RS;
            // The length is split as a quotient and a remainder of 255, not 256. Example:
            // 1+128+8+3 = 140 gives 0x00, 0x8C, and 300 gives 0x01, 0x2D.
            sndCmd[index++] = (byte)((1+PK_Modulus.length+challenge.length+PK_Exponent.length)/255);
            sndCmd[index++] = (byte)((1+PK_Modulus.length+challenge.length+PK_Exponent.length)%255);
            //RSA_Module_Bit < 0xFF
            sndCmd[index++] = (byte)(PK_Modulus.length%255);
            System.arraycopy(PK_Modulus,0,sndCmd,index,PK_Modulus.length);
            index += PK_Modulus.length;
            System.arraycopy(challenge,0,sndCmd,index,challenge.length);
            index += challenge.length;
            System.arraycopy(PK_Exponent,0,sndCmd,index,PK_Exponent.length);

            if(DEBUG){ debugMsg(sndCmd.length,sndCmd);}
            ret = mCOM.write(mCOMHandle, sndCmd, index + PK_Exponent.length, KEYPAD_TIMEOUT);
        }catch (Exception e){
            ret = 57350;
        }
        return ret;
    }

    /**
     * Command Name: Select ICC Slot
     *
     * @param flag (int) slot selection flag
     * @return result of the comport write.
     */

    public static int selectIccSlot(int flag){
        Log.i(TAG,"selectIccSlot!!");
        String Command = "QS1"+String.valueOf(flag);
        byte[] cmd = Command.getBytes();
        if(DEBUG){Log.i(TAG,"Command:"+Command);}
        if(DEBUG){ debugMsg(cmd.length,cmd);}
        return mCOM.write(mCOMHandle, cmd, cmd.length, KEYPAD_TIMEOUT);
    }

    /**
     * Command Name: Set ICC Mode
     *
     * @param flag (int) mode flag
     * @return result of the comport write.
     */

    public static int setIccMode(int flag){
        Log.i(TAG,"setIccMode!!");
        String Command = "QS2"+String.valueOf(flag);
        byte[] cmd = Command.getBytes();
        if(DEBUG){Log.i(TAG,"Command:"+Command);}
        if(DEBUG){ debugMsg(cmd.length,cmd);}
        return mCOM.write(mCOMHandle, cmd, cmd.length, KEYPAD_TIMEOUT);
    }

    /**
     * Command Name: Turn off Smart Card Reader
     *
     * @return result of the comport write.
     */

    public static int turnScrOff(){
        Log.i(TAG,"turnScrOff!!");
        String Command = "QS3";
        byte[] cmd = Command.getBytes();
        if(DEBUG){Log.i(TAG,"Command:"+Command);}
        if(DEBUG){ debugMsg(cmd.length,cmd);}
        return mCOM.write(mCOMHandle, cmd, cmd.length, KEYPAD_TIMEOUT);
    }

    /**
     * Command Name: Reset Smart Card Reader with Power Control and ATR Output
     *
     * @param volt (int) voltage selection
     * @param flag (int) power on / ATR return flag
     * @return result of the comport write.
     */

    public static int powerOnAndResetScr(int volt,int flag){
        Log.i(TAG,"powerOnAndResetScr!!");
        String Command = "QSC"+String.valueOf(volt)+String.valueOf(flag);
        byte[] cmd = Command.getBytes();
        if(DEBUG){Log.i(TAG,"Command:"+Command);}
        if(DEBUG){ debugMsg(cmd.length,cmd);}
        return mCOM.write(mCOMHandle, cmd, cmd.length, KEYPAD_TIMEOUT);
    }

    /**
     * Command Name: Send APDU
     *
     * @param len (int) Apdu data length
     * @param apdu (byte[]) Apdu data
     * @return result of the comport write, or 57350 on invalid parameters.
     */

    public static int sendApdu(int len, byte[] apdu){
        Log.i(TAG,"sendApdu!!");
        String Command = "QSE";
        int ret = 0;
        try {
            byte[] cmd = Command.getBytes();
            byte[] rs = {VNG_RS};
            // Same base-255 split as the encrypted PIN block. The length is taken from len as
            // given and is not checked against apdu.length, which alone sets the frame size.
            byte[] bytelen = {(byte) (len/255),(byte) (len%255)};
            byte[] sndCmd = new byte[cmd.length+rs.length+bytelen.length+(apdu.length)];

            System.arraycopy(cmd,0,sndCmd,0,cmd.length);
            index = cmd.length;
            System.arraycopy(rs,0,sndCmd,index,rs.length);
            index += rs.length;
            System.arraycopy(bytelen,0,sndCmd,index,bytelen.length);
            index += (bytelen.length);
            System.arraycopy(apdu,0,sndCmd,index,apdu.length);

            if(DEBUG){ debugMsg(sndCmd.length,sndCmd);}
            ret = mCOM.write(mCOMHandle, sndCmd, sndCmd.length, KEYPAD_TIMEOUT);
        }catch (Exception e){
            ret = 57350;
        }
        return ret;
    }

    /**
     * Command Name: Cancel Session Request
     *
     * @return result of the comport write.
     */

    public static int cancelSessionRequest(){
        Log.i(TAG,"cancelSessionRequest!!");
        String Command = "72";
        byte[] cmd = Command.getBytes();
        if(DEBUG){Log.i(TAG,"Command:"+Command);}
        if(DEBUG){ debugMsg(cmd.length,cmd);}
        return mCOM.write(mCOMHandle, cmd, cmd.length, KEYPAD_TIMEOUT);
    }


    /**
     * Clamps value into the range min..max inclusive; it never rejects.
     */
    private static int checkLimit(int value,int min,int max){
        if(value > max){ value = max;}
        else if(value < min) { value = min;}
        return value;
    }

    /**
     * Clamps to 0–255 and left-pads with zeros to exactly three ASCII digits, so 5 becomes "005"
     * and 300 becomes "255".
     */
    private static String formatTimeout(int timeout_value){
        String timeout_string;
        if(timeout_value > 255) { timeout_value = 255;}
        else if(timeout_value < 0) { timeout_value = 0;}
        timeout_string = String.valueOf(timeout_value);
        if(timeout_string.length() == 1){ timeout_string = "00"+timeout_string;}
        else if(timeout_string.length() == 2){ timeout_string = "0"+timeout_string;}
        return timeout_string;
    }

    /**
     * Pads a value to four digits, so 7 becomes "0007". Five or more characters give "Unknown",
     * and a negative value keeps its "-"; callers check for both markers.
     */
    private static String Int2String(int value){
        String digits = String.valueOf(value);
        switch(digits.length()){
            case 1: digits = "000"+digits; break;
            case 2: digits = "00"+digits; break;
            case 3: digits = "0"+digits; break;
            case 4: break;
            default: digits = "Unknown";
        }
        return digits;
    }

    private static void debugMsg(int len,byte[] data){
        if(DEBUG){
            StringBuilder log = new StringBuilder();
            for(int i =0;i<len;i++){
                log.append(String.format("0x%02X ,", data[i]));
            }
            Log.i(TAG, "debug Data = "+log.toString());
        }
    }

    /**
     * Returns the matching line with the first strFilter.length() characters removed, so the
     * result still holds any separator text such as a colon. The results of replace and trim are
     * discarded, so neither has any effect. If nothing matches, "" is returned.
     */
    private static String getCpuInfo(String strFilter) {
        String line = "";
        int i = 0;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            while ((line = reader.readLine()) != null) {
                if (line.length() >= strFilter.length()) {
                    i = line.indexOf(strFilter);
                    if (i != -1) {
                        line = line.substring(strFilter.length());
                        line.replace("=", "");
                        line.trim();
                        break;
                    }
                }
            }
            fr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

        }
        return line == null ? "" : line;
    }
}
