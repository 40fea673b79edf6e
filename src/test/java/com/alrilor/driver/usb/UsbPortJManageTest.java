/*
 * Tests UsbPortJManage against Robolectric's USB shadows using one reader device built in
 * reader(). getUsbPermission returns -1 with no device, 1 while a request is outstanding, and 0
 * once permission is held. answerPermission replays the system's answer as a broadcast and idles
 * the main looper so the receiver runs. init then opens the device named by FORMAT, and write,
 * read, available and clear go through the UsbDeviceConnection shadow, reached by reflection.
 * SimulatedReader counts the granted answers the port confirms.
 */
package com.alrilor.driver.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.alrilor.stubs.SimulatedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsbPortJManageTest {
    /**
     * The first two fields are the vendor and product ids in hex and match reader(); a format with
     * product 3010 finds no device.
     */
    private static final String FORMAT = "257B:3011:bulk:bulk:64:100";
    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private final UsbDevice reader = reader();

    /** The reader 257B:3011, one interface with a bulk IN and a bulk OUT endpoint. */
    private static UsbDevice reader() {
        UsbInterface intf = new UsbInterface(0, 0, "reader", 0xFF, 0, 0);
        // 0x81 is an IN endpoint and 0x02 an OUT endpoint, both bulk (type 2) with 64-byte
        // packets.
        intf.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0x80, 50);
        config.setInterfaces(new UsbInterface[] {intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x257B, 0x3011, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[] {config}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    private void answerPermission(boolean granted) {
        context.sendBroadcast(new Intent("com.alrilor.usb").putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a declared field of the object's runtime class, whatever its access.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void readerPortAsksPermissionThenWritesAndReads() throws Exception {
        shadowOf(usbManager).addOrUpdateUsbDevice(reader, false);
        UsbPortJManage port = new UsbPortJManage();
        // The device is present but permission is not yet held, so the port asks for it and
        // returns 1.
        assertEquals(1, port.getUsbPermission(context));
        usbManager.grantPermission(reader);
        answerPermission(true);
        assertEquals(1, SimulatedReader.permissionConfirmations());
        assertEquals(0, port.getUsbPermission(context));
        assertEquals(0, port.init(context, FORMAT));

        // Follows the port's drive, then its channel, then the open connection.
        UsbDeviceConnection connection = (UsbDeviceConnection) field(field(field(port, "drive"), "channel"), "connection");
        byte[] command = {0x02, 0x00, 0x02, 0x31, 0x10, 0x03}, sent = new byte[6];
        assertEquals(0, port.write(command, 6));
        assertEquals(6, shadowOf(connection).getOutgoingDataStream().read(sent));
        assertArrayEquals(command, sent);

        // A full 64-byte packet arrives with 2 data bytes. Reading 2 leaves the other 62 buffered.
        shadowOf(connection).writeIncomingData(Arrays.copyOf(new byte[] {0x02, 0x41}, 64)); // one packet
        assertArrayEquals(new byte[] {0x02, 0x41}, port.read(2, 1000));
        assertEquals(62, port.available());
        port.clear();
        assertEquals(0, port.available());
        // release followed by close both succeed, and the same object is then opened again.
        assertEquals(0, port.release());
        assertEquals(0, port.close());

        // The same port opens again after a close.
        assertEquals(0, port.getUsbPermission(context));
        assertEquals(0, port.init(context, FORMAT));
        assertEquals(0, port.write(command, 6));
        assertEquals(0, port.close());
    }

    @Test
    public void permissionAndInitErrors() {
        UsbPortJManage port = new UsbPortJManage();
        assertEquals(-1, port.getUsbPermission(context));
        // With no device attached, init returns -4 and the permission check returns -1.
        assertEquals(-4, port.init(context, FORMAT));
        shadowOf(usbManager).addOrUpdateUsbDevice(reader, false);
        // A device is present but permission is not held, so init returns -3.
        assertEquals(-3, new UsbPortJManage().init(context, FORMAT));
        assertEquals(1, port.getUsbPermission(context));
        // A refused answer is not confirmed, so the count stays at 0.
        answerPermission(false);
        assertEquals(0, SimulatedReader.permissionConfirmations());
        usbManager.grantPermission(reader);
        // Permission is held, but no attached device matches product 3010, so init returns -2.
        assertEquals(-2, port.init(context, "257B:3010:bulk:bulk:64:100"));
        assertEquals(0, port.close());

        // A port opened after a close still hears the permission answer.
        port = new UsbPortJManage();
        // Permission is already held, so this returns 0. The answer sent next still reaches the
        // new port and is counted.
        assertEquals(0, port.getUsbPermission(context));
        answerPermission(true);
        assertEquals(1, SimulatedReader.permissionConfirmations());
        assertEquals(0, port.close());
    }
}
