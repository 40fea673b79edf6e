/*
 * Adapts the shared classic Bluetooth manager to a port interface that returns int codes. init
 * fetches the singleton manager and connects with a fixed 10000 ms limit. write and read turn the
 * manager's boolean and byte-count results into 0/-1 or a full array/null, and the other calls
 * delegate directly. init must run before any other call, and after release the manager field is
 * null until init runs again.
 */
package com.alrilor.driver.bluetooth.classic;

import android.content.Context;

import com.alrilor.driver.bluetooth.classic.sub.BluetoothClassicManagerOptimized;

import java.util.concurrent.TimeUnit;

public class BluetoothPort {

    private BluetoothClassicManagerOptimized manager = null;

    public BluetoothPort(){}

    public int init(Object context, final String blueToothAddr)
    {
        // The context parameter is typed Object but must be an android Context, or the cast
        // throws.
        manager = BluetoothClassicManagerOptimized.getInstance((Context) context);

        return manager.connect(blueToothAddr, 10000, TimeUnit.MILLISECONDS);
    }

    public int write(byte[] data, int length)
    {

        if(manager.write(data, length))
            return  0;
        else
            return -1;

    }

    public byte[] read(int readLength, int overTime)
    {

        byte[] bytes = new byte[readLength];
        // Only a complete read counts; a short or failed read yields null rather than a partial
        // array.
        int readLen = manager.read(readLength, bytes, overTime);
        if(readLen >= 0 && readLen >= readLength)
            return bytes;
        else
            return null;
    }

    public int release()
    {
        manager.release();

        manager = null;

        return 0;
    }

    public int close()
    {
        manager.disconnect();

        return 0;
    }

    public int available()
    {
       return manager.available();
    }

    public void clear()
    {
        manager.clear();
    }
}
