/*
 * Exercises UsbAoa's open, read, write and close against Robolectric's UsbManager shadow, whose
 * accessory streams are backed by one temp file. Each test attaches an accessory and either grants
 * permission up front or answers the permission request with a broadcast, then waits with await
 * until the listener reports. The listener built by aoa() records every callback as one letter in
 * events, so the tests check both the order and the count of callbacks. Return codes are checked
 * for each state: 0 for success, -1 before any open or after a refusal, and -2 for a second open
 * or closed streams.
 */
package com.alrilor.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbAoaTest {
    /**
     * Action of the permission answer. The tests send it themselves with EXTRA_PERMISSION_GRANTED,
     * and UsbAoa must have registered a receiver for it before they do.
     */
    private static final String PERMISSION = "com.alrilor.ccline.action.USB_PERMISSION";
    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private final UsbAccessory accessory = new UsbAccessory("alrilor", "reader", "AOA reader", "1.0", "", "SN1");
    /**
     * Each callback appends one letter: E for error, O for opened, P for pulled out. For example,
     * "OPP" means one open followed by two pull-outs.
     */
    private final StringBuilder events = new StringBuilder();

    private UsbAoa aoa() {
        UsbAoa aoa = new UsbAoa();
        aoa.setAuthOnClickListener(new AuthOnClickListener() {
            public void Error() { events.append("E"); }
            public void OpenUsbAccessory() { events.append("O"); }
            public void PullOutUsbAccessory() { events.append("P"); }
        });
        return aoa;
    }

    /**
     * Polls up to 250 times with 20 ms between tries, about 5 s in all, then fails the test.
     * Idling the main looper on every try runs any receivers and posted callbacks that UsbAoa has
     * queued there, which a paused Robolectric looper would otherwise hold back.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The accessory's streams are the file ShadowUsbManager.openAccessory opens. */
    private static File accessoryFile() {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory")
                .resolve("usb-accessory-file").toFile();
    }

    @Test
    public void openReadWriteClose() throws Exception {
        // Seeds the accessory with six bytes so that both reads below have data to return.
        Files.write(accessoryFile().toPath(), "hello!".getBytes());
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        shadowOf(usbManager).grantPermission(accessory);
        UsbAoa aoa = aoa();

        // Open returns 0 at once and reports the open later through the listener, so the test
        // waits for the O before checking the port state.
        assertEquals(0, aoa.Open(context));
        await(() -> events.length() > 0);
        assertEquals("O", events.toString());
        assertEquals(1, aoa.getIsOpenPort());
        // A second Open on an already open port is refused with -2.
        assertEquals(-2, aoa.Open(context));

        byte[] buf = new byte[8];
        // The first read takes "he". The one-argument read then fills buf from index 0 and gets
        // only the 4 bytes left, "llo!", although buf has room for 8.
        assertEquals(2, aoa.Read(buf, 0, 2));
        assertEquals(4, aoa.Read(buf));
        assertEquals("llo!", new String(buf, 0, 4));
        assertEquals(0, aoa.Write("OK".getBytes()));
        assertEquals(0, aoa.Close());
        assertEquals(0, aoa.getIsOpenPort());
        // The write lands after the six seeded bytes, so the file reads back as the seed followed
        // by OK.
        assertEquals("hello!OK", new String(Files.readAllBytes(accessoryFile().toPath())));
    }

    @Test
    public void permissionBroadcastOpensAndDetachOrPowerLossPullsOut() throws Exception {
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        UsbAoa aoa = aoa();
        assertEquals(0, aoa.Open(context));
        // Without a grant, Open asks for permission. Waiting until a receiver for PERMISSION
        // exists ensures that the broadcast sent below is heard.
        await(() -> shadowOf(context).hasReceiverForIntent(new Intent(PERMISSION)));
        assertEquals("", events.toString());
        assertEquals(0, aoa.getIsOpenPort());

        // A positive answer opens the accessory, and the single O event marks it.
        context.sendBroadcast(new Intent(PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        await(() -> events.length() == 1);
        assertEquals(1, aoa.getIsOpenPort());
        assertEquals(0, aoa.Write(new byte[] {1}));

        // A detach and a power disconnect each report a pull-out, which gives two P events after
        // the O.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        await(() -> events.length() == 3);
        assertEquals("OPP", events.toString());
        assertEquals(0, aoa.Close());
    }

    @Test
    public void deniedPermissionReportsErrorAndStaysClosed() throws Exception {
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        UsbAoa aoa = aoa();
        assertEquals(0, aoa.Open(context));
        await(() -> shadowOf(context).hasReceiverForIntent(new Intent(PERMISSION)));

        // A refusal reports E, leaves the port closed, and makes Write fail with -1 as if Open had
        // never run.
        context.sendBroadcast(new Intent(PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        await(() -> events.length() == 1);
        assertEquals("E", events.toString());
        assertEquals(0, aoa.getIsOpenPort());
        assertEquals(-1, aoa.Write(new byte[1]));
        assertEquals(0, aoa.Close());
    }

    @Test
    public void errorPaths() throws Exception {
        UsbAoa aoa = aoa();
        // Before any Open, both forms of Read and Write return -1.
        assertEquals(-1, aoa.Read(new byte[1]));
        assertEquals(-1, aoa.Read(new byte[1], 0, 1));
        assertEquals(-1, aoa.Write(new byte[1]));

        // No accessory before the poll ends.
        assertEquals(0, aoa.Open(context));
        // Open still returns 0 here. The failure arrives only later, as an E event.
        await(() -> events.length() > 0);
        assertEquals("E", events.toString());
        assertEquals(0, aoa.getIsOpenPort());
        assertEquals(0, aoa.Close());

        // Closed streams.
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        shadowOf(usbManager).grantPermission(accessory);
        assertEquals(0, aoa.Open(context));
        // The earlier E is already recorded, so a length above 1 means the O from this open has
        // arrived.
        await(() -> events.length() > 1);
        assertEquals(0, aoa.Close());
        // After Close, the calls return -2 rather than -1, which tells closed streams apart from a
        // port that was never opened.
        assertEquals(-2, aoa.Read(new byte[1]));
        assertEquals(-2, aoa.Read(new byte[1], 0, 1));
        assertEquals(-2, aoa.Write(new byte[1]));
    }
}
