/*
 * Finds one supported USB device, requests permission for it and opens a UsbChannel configured
 * from a format string. requestPermission stores the context, manager and device and registers a
 * receiver that reports granted permission to PortOper. That receiver is held in static fields, so
 * one registration is shared by every Drive. openDevice reuses the stored manager and device or
 * looks them up again, checks permission, matches vid/pid and opens the channel. read, write,
 * available and clear go through the channel, and close tears down both the channel and the shared
 * receiver.
 */
package com.alrilor.driver.usb.sub;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.alrilor.driver.PortOper;
import com.alrilor.driver.utils.AlrilorLog;

public class Drive {
    private final String TAG = "UsbDrive";
    private Context context;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbChannel channel;
    /**
     * Static, so the registration survives UsbPortJManage replacing its Drive; only close resets
     * it.
     */
    private static boolean receiverRegistered = false;
    private static BroadcastReceiver usbReceiver = null;

    /**
     * Returns 0 when permission is already held, 1 when a request was sent (the answer arrives
     * later through the receiver) and -1 when no matching device is attached.
     */
    public int requestPermission(Context context) {
        this.context = context;

        if(usbManager != null){
            usbManager = null;
        }
         if(usbDevice != null){
              usbDevice = null;
        }

        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        PendingIntent permissionIntent =
                PendingIntent.getBroadcast(
                        this.context,
                        0,
                        new Intent("com.alrilor.usb"),
                        0);

        IntentFilter filter =
                new IntentFilter( "com.alrilor.usb" );
        // Detach broadcasts are also delivered, but onReceive ignores every action except the
        // permission one.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        if(Drive.receiverRegistered == false) {
            Drive.usbReceiver = new Drive.UsbBroadcastReceiver();
            AlrilorLog.info("--------------------->this.context.registerReceiver");
            this.context.registerReceiver(Drive.usbReceiver, filter);
            Drive.receiverRegistered = true;
        }

        // The receiver is registered before the device lookup, so it stays registered even when
        // this call returns -1.
        usbDevice = findDevice();

        if((usbManager == null) || (usbDevice == null) || (permissionIntent == null))
        {
            return -1;
        }

        if (!usbManager.hasPermission(usbDevice)) {
            usbManager.requestPermission(usbDevice, permissionIntent);
            return 1;  //have no permission
        }
        else
            return 0;
    }


    /**
     * Returns 0 when opened, -2 on vid/pid mismatch or a failed open, -3 without permission and -4
     * with no matching device. The first branch reuses state from requestPermission; the second
     * serves a Drive on which requestPermission was never called.
     */
    public int openDevice(Context context, final String strFormat) {

        if((usbManager != null) && (usbDevice != null)) {
            // The channel must exist before matchVidPid, which writes endpoint types and timing
            // into it.
            channel = new UsbChannel(usbManager, usbDevice);

            if(matchVidPid(strFormat) != true){
                return -2;
            }

           return  channel.open() == true? 0:-2;
        }

        else{
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            usbDevice = findDevice();

            if (usbDevice != null) {
                if (usbManager.hasPermission(usbDevice)) {

                    channel = new UsbChannel(usbManager, usbDevice);

                    if(matchVidPid(strFormat) != true){
                        return -2;
                    }

                    return channel.open() == true ? 0 : -2;

                } else {
                    return -3;
                }
            }else{
                return -4;
            }
        }
    }

    public int write(byte[] data, int length) {
        if(channel != null) {
            return  channel.write(data, length);
        }else{
            // -70 signals that no device was opened; other values come from the channel.
            return -70;
        }
    }

    /**
     * Returns true when there is no channel. Unregistering clears the shared static fields so the
     * next requestPermission registers again.
     */
    public boolean close() {
       boolean result = true;

        if(channel != null){
            result = channel.close();
        }

        if(this.context != null && Drive.usbReceiver != null){
            AlrilorLog.info("--------------------->this.context.unregisterReceiver");

            AlrilorLog.info("--------------------->this.context.unregisterReceiver   this.context = " + this.context + "   mUsbReceiver = " + Drive.usbReceiver);
            this.context.unregisterReceiver(Drive.usbReceiver);

            Drive.usbReceiver = null;
            Drive.receiverRegistered = false;
        }

        usbManager = null;
        usbDevice = null;
        channel = null;
        return result;
    }

    /**
     * Returns the first attached device that matches one of the fixed vendor/product pairs, or
     * null. If several match, which one is returned depends on the map's iteration order.
     */
    private UsbDevice findDevice() {

        AlrilorLog.info("--------------------->usb count =" + usbManager.getDeviceList().size());
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            //check vendorid and productid to find the reader

            AlrilorLog.info("--------------------->  vid:" + String.format("%04X", device.getVendorId()) + " Pid:" + String.format("%04X", device.getProductId()));

            if (device.getVendorId() == 9595 && device.getProductId() == 12305) {//0x257B 0x3011
                return device;
            } else if (device.getVendorId() == 0x257B && device.getProductId() == 0x3010) {
                return device;
            } else if (device.getVendorId() == 0x257B && device.getProductId() == 0x3012) {
                return device;
            } else if (device.getVendorId() == 0x257B && device.getProductId() == 0xA001) {
                return device;
            } else if (device.getVendorId() == 0x257B && device.getProductId() == 0xA003) {
                return device;
            }
            else if (device.getVendorId() == 0x0471 && device.getProductId() == 0x7002) {
                return device;
            } else if (device.getVendorId() == 0x0471 && device.getProductId() == 0x7003) {
                return device;
            } else if (device.getVendorId() == 0x0471 && device.getProductId() == 0xA112) {
                return device;
            } else if (device.getVendorId() == 0x0471 && device.getProductId() == 0xA153) {
                return device;
            } else if (device.getVendorId() == 0x257B && device.getProductId() == 0x3031) {
                return device;
            }
        }
        return null;
    }

    /**
     * Acts only when permission was granted and the device extra is present; a denial is ignored.
     */
    private class UsbBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.alrilor.usb".equals(intent.getAction())) {
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if(dev != null)
                    {
                        PortOper.dc_permissions_confirm();
                    }
                }
            }
        }
    }

    /**
     * Returns null when no device is open or fewer than readLength bytes arrived within overTime.
     */
    public byte[] read(int readLength, int overTime)
    {
        if(channel == null){
            return null;
        }
        else{
            byte[] bytes = new byte[readLength];
            int readLen = channel.read(readLength, bytes, overTime);
            if(readLen >= 0 && readLen >= readLength)
                return bytes;
            else
                return null;

        }
    }

    public int available()
    {
        if(channel == null)
            return  0;
        else
            return  channel.available();
    }


    public void clear(){
        if(channel == null)
             return;
        else
            channel.clear();
    }



    public int     release()
    {
        if(channel != null) {
            channel.release();
        }
        return 0;
    }

    // Format: "vid:pid:inEndpointType:outEndpointType:subReceiveLength:readLimitTime", vid and pid in hex.
    private boolean matchVidPid(final String strFormat){

        // Example "1234:ABCD:bulk:interrupt:64:500" gives vid 0x1234 (4660), pid 0xABCD (43981), a
        // bulk IN endpoint, an interrupt OUT endpoint, a sub-receive length of 64 and a read limit
        // of 500.
        if(strFormat == null || strFormat.length() == 0){
            return  false;
        }

        AlrilorLog.verbose(TAG, "compareVidPid :  strFormat = " + strFormat);

        // Fields 0 and 1 must be hex and are always parsed; fields 2 to 5 are read only after a
        // match, so a shorter string fails only then, with an array index exception.
        String[] formats = strFormat.split(":");
        int vid = Integer.parseInt(formats[0], 16);       //convert hex string to int.
        int pid = Integer.parseInt(formats[1], 16);

        AlrilorLog.verbose(TAG, "compareVidPid :  table vid =" + Integer.toHexString(vid) + " pid= " + Integer.toHexString(pid));
        AlrilorLog.verbose(TAG, "compareVidPid :  device vid =" + Integer.toHexString(usbDevice.getVendorId()) + " pid= " + Integer.toHexString(usbDevice.getProductId()));

        // The comparison is numeric, so "257b" and "257B" in the string both match.
        if( (vid == usbDevice.getVendorId()) && (pid == usbDevice.getProductId()) ){

            AlrilorLog.verbose(TAG, "compareVidPid : OK "
                    + " vid =" + Integer.toHexString(vid) + " pid= " + Integer.toHexString(pid));

            if(channel != null){
                UsbChannel.EndpointType epIN = UsbChannel.EndpointType.none;
                UsbChannel.EndpointType epOUT = UsbChannel.EndpointType.none;

                String endpiont_IN = formats[2];
                String endpiont_OUT = formats[3];

                // Names are compared case-insensitively with the enum constant names; an
                // unrecognised name sets none.
                if(endpiont_IN.equalsIgnoreCase(UsbChannel.EndpointType.control.name())){
                    epIN = UsbChannel.EndpointType.control;
                    channel.setInEndpointType(epIN);
                }
                else if(endpiont_IN.equalsIgnoreCase(UsbChannel.EndpointType.interrupt.name())){
                    epIN = UsbChannel.EndpointType.interrupt;
                    channel.setInEndpointType(epIN);
                }
                else  if(endpiont_IN.equalsIgnoreCase(UsbChannel.EndpointType.bulk.name())){
                    epIN = UsbChannel.EndpointType.bulk;
                    channel.setInEndpointType(epIN);
                }
                else{
                    channel.setInEndpointType(epIN);
                }

                if(endpiont_OUT.equalsIgnoreCase(UsbChannel.EndpointType.control.name())){
                    epOUT = UsbChannel.EndpointType.control;
                    channel.setOutEndpointType(epOUT);
                }
                else if(endpiont_OUT.equalsIgnoreCase(UsbChannel.EndpointType.interrupt.name())){
                    epOUT = UsbChannel.EndpointType.interrupt;
                    channel.setOutEndpointType(epOUT);
                }
                else  if(endpiont_OUT.equalsIgnoreCase(UsbChannel.EndpointType.bulk.name())){
                    epOUT = UsbChannel.EndpointType.bulk;
                    channel.setOutEndpointType(epOUT);
                }
                else{
                    channel.setOutEndpointType(epOUT);
                }

                // Unlike vid and pid, these two fields are parsed as decimal.
                int perSubRcvLen =  Integer.parseInt(formats[4]);
                int readLimitTime =  Integer.parseInt(formats[5]);
                channel.setSubReceiveLength(perSubRcvLen);
                channel.setReadLimitTime(readLimitTime);

            }

            return  true;
        }


        // The mismatch log shows the device's own ids, not the ones from the string.
        AlrilorLog.verbose(TAG, "compareVidPid : failed "
                + " vid =" + Integer.toHexString(usbDevice.getVendorId())
                + " pid= " + Integer.toHexString(usbDevice.getProductId()));
        return  false;
    }

}
