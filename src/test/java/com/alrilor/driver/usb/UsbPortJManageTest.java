package com.alrilor.driver.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbPortJManageTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    static UsbDevice device(int vid, int pid) {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vid, pid, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void getUsbPermissionFindsTheReaderAmongTheAttachedDevices() {
        UsbPortJManage port = new UsbPortJManage();
        shadowOf(usbManager).addOrUpdateUsbDevice(device(0x1234, 0x5678), true);
        assertEquals(-1, port.getUsbPermission(context));

        shadowOf(usbManager).addOrUpdateUsbDevice(device(0x257B, 0x3011), false);
        assertEquals(1, port.getUsbPermission(context));
    }
}
