/*
 * Reads a process stream to its end on its own thread, keeping from each line containing "Bus#"
 * the fourth space-separated field as a device index and, from the first such line, the second
 * field as the bus index. The index list is set only after the stream ends, so callers join the
 * thread before reading it.
 */
package com.syvelio.sysmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamConsumer extends Thread
{
    InputStream is;
    String type;
    String str;
    String mIdx[];
    String mBusIdx;

    StreamConsumer(InputStream is, String type)
    {
        this.is = is;
        this.type = type;
        this.mBusIdx = null;
    }

    @Override
    public void run() {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String idx[] = new String[16];
            int i = 0;
            while ( (str = br.readLine()) != null) {
                // Collect device index (4th field) and first bus index (2nd field) of each "Bus#" line
                if (str.contains("Bus#")) {
                    // Splitting on single spaces means a line such as "Bus# 1 x 5" gives bus 1 and
                    // index 5, while doubled spaces yield empty fields.
                    String data[] = str.split(" ");
                    idx[i++] = data[3];
                    if (null == mBusIdx)
                        mBusIdx = data[1];
                }
            }
            mIdx = new String[i];
            for (int n = 0; n < i; n++)
                mIdx[n] = idx[n];
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public String[] getIdx() {
        return mIdx;
    }

    public String getBusIdx() {
        return mBusIdx;
    }
}
