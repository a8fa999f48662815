// Stand-in for the terminal maker's serial-port driver (saioapi.comm.Com, not served by any
// registry). Each open port has the PIN pad at its other end, played by whoever takes pad(handle):
// it takes what was written to the pad and sends frames, which wait on the port until read.
package saioapi.comm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import saioapi.OnEventListener;

public class Com {
    /** The event raised when a frame waits on the port. */
    public static final int EVENT_DATA_READY = 1;

    private static final Map<Integer, Pad> PORTS = new HashMap<>();
    private static int lastHandle = 0;

    private volatile OnEventListener mListener;

    /** The PIN pad's end of an open port. */
    public static class Pad {
        private final Com com;
        private final int handle;
        private final short device;
        private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
        private final BlockingDeque<byte[]> pending = new LinkedBlockingDeque<>();

        private Pad(Com com, int handle, short device) {
            this.com = com;
            this.handle = handle;
            this.device = device;
        }

        /** The next bytes written to the pad, or null when none come within timeoutMs. */
        public byte[] takeWritten(long timeoutMs) throws InterruptedException {
            return written.poll(timeoutMs, TimeUnit.MILLISECONDS);
        }

        /** Sends a frame to the port and raises EVENT_DATA_READY on the port's listener. */
        public void send(byte[] frame) {
            pending.add(frame.clone());
            OnEventListener listener = com.mListener;
            if (listener != null) {
                listener.onEvent(handle, EVENT_DATA_READY);
            }
        }
    }

    /** The pad's end of the port with this handle, or null when it is not open. */
    public static synchronized Pad pad(int handle) {
        return PORTS.get(handle);
    }

    /** @return a positive handle, or -1 while that device's port is open already */
    public int open(short device) {
        synchronized (Com.class) {
            for (Pad pad : PORTS.values()) {
                if (pad.device == device) {
                    return -1;
                }
            }
            Pad pad = new Pad(this, ++lastHandle, device);
            PORTS.put(pad.handle, pad);
            return pad.handle;
        }
    }

    /** Takes the line settings; the pad reads at any. @return 0, or -1 on a handle not open */
    public int connect(int handle, int baudrate, byte dataBits, byte parity, byte stopBits,
                       int flowControl, Object options) {
        return pad(handle) == null ? -1 : 0;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    /** @return the bytes read, at most length, 0 when none came within timeout ms, -1 on a handle not open */
    public int read(int handle, byte[] buffer, int length, int timeout) {
        Pad pad = pad(handle);
        if (pad == null) {
            return -1;
        }
        byte[] frame;
        try {
            frame = pad.pending.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        if (frame == null) {
            return 0;
        }
        int count = Math.min(length, frame.length);
        System.arraycopy(frame, 0, buffer, 0, count);
        if (count < frame.length) {
            pad.pending.addFirst(Arrays.copyOfRange(frame, count, frame.length));
        }
        return count;
    }

    /** @return the bytes written, or -1 on a handle not open */
    public int write(int handle, byte[] buffer, int length, int timeout) {
        Pad pad = pad(handle);
        if (pad == null) {
            return -1;
        }
        pad.written.add(Arrays.copyOf(buffer, length));
        return length;
    }

    /** Drops the frames that wait on the port. @return 0, or -1 on a handle not open */
    public int cancel(int handle) {
        Pad pad = pad(handle);
        if (pad == null) {
            return -1;
        }
        pad.pending.clear();
        return 0;
    }

    /** @return 0, or -1 on a handle not open */
    public int close(int handle) {
        synchronized (Com.class) {
            return PORTS.remove(handle) == null ? -1 : 0;
        }
    }
}
