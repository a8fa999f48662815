/*
 * Power-cycles a USB hub port by running an external usbhub program, and lists device numbers from
 * that program's output. A bare usbhub run fills the shared output consumer; its first bus index
 * is then joined with a device number and port into a power-off command and then a power-on
 * command. The listing runs only while mIdxArray is null, so once getDeviceNum has filled it,
 * later calls reuse the consumer from the last listing. Methods return 0 on success or one of the
 * error codes.
 */
package com.syvelio.sysmanager;

import android.util.Log;

import java.io.IOException;

public class UsbAPI {
    /**
     * Valid port indexes run from 1 to 4 inclusive.
     */
    public static final int USB_PORT_MIN = 1;   // Min port index
    public static final int USB_PORT_MAX = 4;   // Max port index
    public static final int ERR_USB_INVALID_PARAM   = 0xE000;
    public static final int ERR_USB_RESET_FAIL      = 0xE001;
    /**
     * Filled only by getDeviceNum; being non-null also marks that a listing has been parsed.
     */
    public static int[] mIdxArray;
    private static StreamConsumer mOutputConsumer;

    /*
     * @param device : (int) USB device number
     * @param port : (uint) USB port index
     * @return {0: success, ERR: fail}
     */
    public static int resetUsbPort(int device, int port) {
        if ((port > USB_PORT_MAX) || (port < USB_PORT_MIN)) {
            return ERR_USB_INVALID_PARAM;
        }

        // A failing off step returns before power-on, so the port is not switched back on here.
        if (usbhub(device, port, false) != 0)
            return ERR_USB_RESET_FAIL;
        
        try {
            Thread.sleep(100);   // Wait for USB power off, then power on
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        if (usbhub(device, port, true) != 0)
            return ERR_USB_RESET_FAIL;

        return 0;
    }

    public static int[] getDeviceNum() {
        if (mIdxArray == null && usbhub() != 0)
            return new int[0];   // The hubs could not be listed

        try {
            Thread.sleep(100);   // Wait for databack
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String idx[] = mOutputConsumer.getIdx();
        mIdxArray = new int[idx.length];
        for (int i = 0; i < idx.length; i++) {
            // Each field is parsed as decimal, so "005" becomes 5; a non-numeric field throws
            // NumberFormatException.
            mIdxArray[i] = Integer.parseInt(idx[i]);
            Log.i("XXX", "index = " + mIdxArray[i]);
        }

        return mIdxArray;
    }

    private static int usbhub() {
        String[] command = new String[1];
        command[0] = "/sbin/usbhub";

        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(command);
            StreamConsumer error = new StreamConsumer(proc.getErrorStream(), "error");
            mOutputConsumer  = new StreamConsumer(proc.getInputStream(), "output");
            error.start();
            mOutputConsumer.start();
            // The exit code is checked before joining, so a failed run returns without waiting for
            // the parser thread.
            if (proc.waitFor() != 0)
                return ERR_USB_RESET_FAIL;
            mOutputConsumer.join();   // The listing is parsed before it is read
        } catch (IOException e1) {
            e1.printStackTrace();
            return ERR_USB_RESET_FAIL;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return ERR_USB_RESET_FAIL;
        }
        return 0;
    }

    private static int usbhub(int device, int port, boolean on) {
        if (mIdxArray == null && usbhub() != 0)
            return ERR_USB_RESET_FAIL;

        try {
            Thread.sleep(100);   // Wait for databack
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String bus = mOutputConsumer.getBusIdx();
        
        String[] command = new String[5];
        command[0] = "/sbin/usbhub";
        // For bus "001", device 5, port 2 and on false this builds "001:005 power 02 off"; with no
        // Bus# line in the listing, the bus prints as null.
        command[1] = String.format("%s:%03d", bus, device);
        command[2] = "power";
        command[3] = String.format("%02d", port);

        if (on)
            command[4] = "on";
        else
            command[4] = "off";
        Log.d("UsbAPI", "[debug] Do command: " + command[0] + " " + command[1] + " " +
                command[2] + " " + command[3] + " " + command[4]);

        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(command);
            StreamConsumer error = new StreamConsumer(proc.getErrorStream(), "error");
            StreamConsumer output = new StreamConsumer(proc.getInputStream(), "output");
            error.start();
            output.start();
            if (proc.waitFor() != 0)
                return ERR_USB_RESET_FAIL;
        } catch (IOException e1) {
            e1.printStackTrace();
            return ERR_USB_RESET_FAIL;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return ERR_USB_RESET_FAIL;
        }
        return 0;
    }
}
