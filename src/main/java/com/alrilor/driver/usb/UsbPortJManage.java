/*
 * Wraps a Drive in a port interface with int codes. The usual order is getUsbPermission, then init
 * with the format string, then write and read, and finally close. close closes the current Drive
 * and replaces it with a new one, so the next session starts from a fresh object.
 */
package com.alrilor.driver.usb;

import android.content.Context;

import com.alrilor.driver.usb.sub.Drive;
import com.alrilor.driver.utils.AlrilorLog;

public class UsbPortJManage {

    private Drive drive;

    public UsbPortJManage(){
        if(drive == null){
            drive = new Drive();
        }
    }

    public  int     getUsbPermission(Object context)
    {
        // A null context is rejected before Drive sees it.
        if(context == null){
            return -1;
        }else {
            return  drive.requestPermission((Context)context);
        }
    }

    public  int     init(Object context, final String strFormat)
    {
        // strFormat is the colon-separated device spec that Drive checks against the found device
        // before opening.
        int result =  drive.openDevice((Context)context, strFormat);
        AlrilorLog.info("init : " + result);
        return result;
    }

    public  int     write(byte[] data, int length)
    {
        return drive.write(data, length);
    }

    public  byte[]  read(int readLength, int overTime)
    {
        if(drive == null){
            return null;
        }

        return drive.read(readLength, overTime);
    }

    public  int     close()
    {
        if(drive == null) {
            return 0;
        }else {
            boolean ret =  drive.close();
            // The replacement Drive has no stored manager or device, so a later init looks the
            // device up again.
            drive = new Drive();
            return  ret?0:-1;    //to make close() return 0 or -1 , instead of true/false.
        }
    }

    public int        release()
    {
        if(drive == null) {
            return 0;
        }else {
            return  drive.release();
        }
    }

    public  int  available()
    {
        if(drive == null) {
            return 0;
        } else {
            return  drive.available();
        }
    }

    public  void clear()
    {
        if(drive == null) {
            return;
        } else {
            drive.clear();
        }
    }
}
