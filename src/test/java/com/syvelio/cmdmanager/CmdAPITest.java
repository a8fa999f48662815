package com.syvelio.cmdmanager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import saioapi.comm.Com;

@RunWith(RobolectricTestRunner.class)
public class CmdAPITest {
    private Com.Pad pad;

    @Before
    public void openPort() {
        pad = Com.pad(CmdAPI.openCom());
        assertNotNull(pad);
    }

    @After
    public void closePort() {
        CmdAPI.closeCom();
        CmdAPI.setOnCommandListener(null);
    }

    /** The next frame that the pad got, as text. */
    private String written() throws InterruptedException {
        byte[] frame = pad.takeWritten(1000);
        assertNotNull("nothing written to the pad", frame);
        return new String(frame, ISO_8859_1);
    }

    private void assertNothingWritten() throws InterruptedException {
        assertNull(pad.takeWritten(0));
    }

    @Test
    public void secondOpenIsRefusedUntilClosed() {
        assertTrue(CmdAPI.isComOpened());
        assertEquals(-1, CmdAPI.openCom());
        CmdAPI.closeCom();
        assertFalse(CmdAPI.isComOpened());
        assertTrue(CmdAPI.openCom() > 0);
    }

    @Test
    public void framesReachTheListenerWithTheirCommandAndData() throws InterruptedException {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        CmdAPI.setOnCommandListener((command, length, data) ->
                got.add(command + " " + length + " " + new String(data, ISO_8859_1)));
        String[][] cases = {
                {"EP05", "1 1 5"}, {"EPT0", "2 1 0"}, {"EP1ABCD", "3 4 ABCD"}, {"EP41234", "4 4 1234"},
                {"QSF9000", "5 4 9000"}, {"QSD3B00", "6 4 3B00"}, {"DIT0", "7 1 0"}, {"QS10", "0 4 QS10"}};
        for (String[] c : cases) {
            pad.send(c[0].getBytes(ISO_8859_1));
            assertEquals(c[0], c[1], got.poll(2, TimeUnit.SECONDS));
        }
        String full = "X".repeat(256);   // an unknown frame that fills the read buffer
        pad.send(full.getBytes(ISO_8859_1));
        assertEquals("0 256 " + full, got.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void touchScreenKeypadLayout() throws InterruptedException {
        assertEquals(35, CmdAPI.setTouchScreenKeypadLayout(10, 20, 110, 220, 0, 300, 480, 400));
        assertEquals("EPT" + "0010" + "0020" + "0100" + "0200" + "0000" + "0300" + "0480" + "0100", written());
        assertEquals(57350, CmdAPI.setTouchScreenKeypadLayout(110, 20, 10, 220, 0, 300, 480, 400));
        assertEquals(57350, CmdAPI.setTouchScreenKeypadLayout(10, 20, 110, 220, 0, 300, 10480, 400));
        assertNothingWritten();
    }

    @Test
    public void touchScreenDiagnostic() throws InterruptedException {
        assertEquals(38, CmdAPI.setTouchSreenDiagnostic(10, 20, 110, 220, 0, 300, 480, 400));
        assertEquals("DIT010" + "0010" + "0020" + "0100" + "0200" + "0000" + "0300" + "0480" + "0100", written());
        assertEquals(57350, CmdAPI.setTouchSreenDiagnostic(110, 20, 10, 220, 0, 300, 480, 400));
        assertNothingWritten();
    }

    @Test
    public void onlinePinEntryClampsLengths() throws InterruptedException {
        CmdAPI.setReqOnlinePinEntry("1", "0", "2", "20", "4111111111111111", 30);
        assertEquals("EP1" + "1" + "0" + "04" + "12" + "030" + "4111111111111111", written());
        CmdAPI.setReqOnlinePinEntry("12", "03", "13", "3", "", 7);
        assertEquals("EP1" + "1" + "0" + "12" + "04" + "007", written());
        assertEquals(57350, CmdAPI.setReqOnlinePinEntry("", "0", "4", "6", "4111", 30));
        assertEquals(57350, CmdAPI.setReqOnlinePinEntry("1", "0", "four", "6", "4111", 30));
        assertNothingWritten();
    }

    @Test
    public void plaintextPinEntry() throws InterruptedException {
        assertEquals(10, CmdAPI.setReqPlaintextPinEntry("4", "6", 300));
        assertEquals("EP4" + "04" + "06" + "255", written());
    }

    @Test
    public void encryptedPinEntryCarriesTheRsKeyBlock() throws InterruptedException {
        byte[] modulus = "MOD".getBytes(ISO_8859_1);
        byte[] challenge = "CHALLENG".getBytes(ISO_8859_1);
        CmdAPI.setReqEncryptedPinEntry("4", "12", modulus, challenge, "EXP1".getBytes(ISO_8859_1), 60);
        // RS, then the length 1+3+8+4 = 16 in two bytes, the modulus length, and the three parts
        assertEquals("EP4" + "04" + "12" + "060" + "\u001E\u0000\u0010\u0003" + "MOD" + "CHALLENG" + "EXP1", written());
        assertEquals(57350, CmdAPI.setReqEncryptedPinEntry("4", "12", modulus, challenge, "EXP12".getBytes(ISO_8859_1), 60));
        assertNothingWritten();
    }

    @Test
    public void smartCardReaderCommands() throws InterruptedException {
        CmdAPI.selectIccSlot(1);
        assertEquals("QS11", written());
        CmdAPI.setIccMode(0);
        assertEquals("QS20", written());
        CmdAPI.turnScrOff();
        assertEquals("QS3", written());
        CmdAPI.powerOnAndResetScr(3, 1);
        assertEquals("QSC31", written());
    }

    @Test
    public void sendApduWithRsAndLength() throws InterruptedException {
        assertEquals(11, CmdAPI.sendApdu(5, new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, 0x07}));
        assertEquals("QSE\u001E\u0000\u0005\u0000\u00A4\u0004\u0000\u0007", written());
    }

    @Test
    public void cancelSessionRequest() throws InterruptedException {
        CmdAPI.cancelSessionRequest();
        assertEquals("72", written());
    }
}
