/*
 * Tests BluetoothPortManage over both transports with Robolectric's Bluetooth shadows: type 1 goes
 * through BLEManage and GATT, and type 0 goes through BluetoothClassicManagerOptimized and an
 * RFCOMM socket. setUp clears both singletons, enables the adapter and the BLE feature, and builds
 * the reader's GATT service. answerGattConnections then decides how the shadow device answers
 * connectGatt. The tests cover splitting writes into packets, buffering received bytes for read,
 * available and clear, the error codes of init, pairing by pin, and how a BLE reconnect treats the
 * GATT it replaces. Internal state such as the classic socket is reached by reflection.
 */
package com.alrilor.driver.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.alrilor.driver.bluetooth.ble.sub.BLEManage;
import com.alrilor.driver.bluetooth.classic.sub.BluetoothClassicManagerOptimized;
import com.alrilor.driver.utils.BleUuids;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPortManageTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    /**
     * A second device address, used for a pairing request from another device and for a second BLE
     * reader.
     */
    private static final String OTHER = "00:11:22:33:AA:CC";
    private final Application context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
    /**
     * Copies of every value set on the write characteristic, one entry per BLE packet sent.
     */
    private final List<byte[]> packets = new ArrayList<>();
    private final BluetoothGattService service = new BluetoothGattService(BleUuids.COMBINED_SERVICE, 0);
    private final BluetoothGattCharacteristic notifier = new BluetoothGattCharacteristic(
            BleUuids.COMBINED_READ_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    @Before
    public void setUp() throws Exception {
        // Both managers are singletons holding the first test's context and adapter.
        for (Class<?> manager : new Class<?>[] {BLEManage.class, BluetoothClassicManagerOptimized.class}) {
            // Each singleton's static instance is set to null, so the next getInstance builds a
            // fresh manager with this test's context and adapter.
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The BLE reader: a write characteristic (without response; packets recorded) and a
        // notifying read characteristic with its client configuration descriptor.
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.COMBINED_WRITE_CHARACTERISTIC, 4, 0) {
            @Override
            public boolean setValue(byte[] value) {
                // The clone keeps a recorded packet unchanged if the array passed in is reused.
                // add always returns true, so super.setValue still runs and the shadow records the
                // latest write.
                return packets.add(value.clone()) && super.setValue(value);
            }
        });
        // The notifying characteristic needs this descriptor so the manager can write
        // ENABLE_NOTIFICATION_VALUE to it, which the BLE test checks.
        notifier.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR, 0));
        service.addCharacteristic(notifier);
    }

    private void answerGattConnections(boolean withService) {
        // Runs on every connectGatt to this device: it optionally offers the service, then reports
        // the link as connected.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            if (withService) shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(ADDRESS);
        });
    }

    @Test
    public void blePortWritesIn20BytePacketsAndReadsNotifications() {
        answerGattConnections(true);
        // Type 1 selects BLE; type 0 selects classic.
        BluetoothPortManage port = new BluetoothPortManage(1);
        assertEquals(0, port.init(context, ADDRESS));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        byte[] command = "0123456789ABCDEFGHIJKLMNO".getBytes();
        // The 25 bytes go out as a 20-byte packet and then a 5-byte packet, so two packets are
        // recorded and the last write is bytes 20 to 24.
        assertEquals(0, port.write(command, 25));
        assertEquals(2, packets.size());
        assertArrayEquals(Arrays.copyOf(command, 20), packets.get(0));
        assertArrayEquals(Arrays.copyOfRange(command, 20, 25), shadowOf(gatt).getLatestWrittenBytes());

        notifier.setValue(new byte[] {0x02, 0x00, 0x03, 0x41, 0x42, 0x03});
        // Delivering the notification by hand puts its 6 bytes into the port's buffer. Reading 3
        // then leaves 3.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier);
        assertEquals(6, port.available());
        assertArrayEquals(new byte[] {0x02, 0x00, 0x03}, port.read(3, 100));
        assertEquals(3, port.available());
        port.clear();
        assertEquals(0, port.available());
        // With the buffer cleared, read returns null once its 50 ms pass without data.
        assertNull(port.read(1, 50));

        assertEquals(0, port.close());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, port.release());
    }

    @Test
    public void classicPortWritesAndReadsOverRfcomm() throws Exception {
        // A bonded device is connected without pairing.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothPortManage port = new BluetoothPortManage(0);
        assertEquals(0, port.init(context, ADDRESS));
        Field socketField = BluetoothClassicManagerOptimized.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        // The socket is read from the singleton by reflection so the test can reach the shadow's
        // streams.
        BluetoothSocket socket = (BluetoothSocket) socketField.get(BluetoothClassicManagerOptimized.getInstance(context));

        byte[] command = {0x02, 0x00, 0x02, 0x31, 0x10, 0x03}, sent = new byte[6];
        assertEquals(0, port.write(command, 6));
        assertEquals(6, shadowOf(socket).getOutputStreamSink().read(sent));
        assertArrayEquals(command, sent);

        // Eight bytes arrive. Reading 3 leaves 5 buffered until clear empties the buffer.
        shadowOf(socket).getInputStreamFeeder().write(new byte[] {0x02, 0x00, 0x03, 0x00, 0x41, 0x42, 0x03, 0x55});
        assertArrayEquals(new byte[] {0x02, 0x00, 0x03}, port.read(3, 1000));
        assertEquals(5, port.available());
        port.clear();
        assertEquals(0, port.available());
        assertNull(port.read(1, 50));

        assertEquals(0, port.close());
        assertFalse(socket.isConnected());
        assertEquals(0, port.release());
    }

    @Test
    public void connectErrorsAndPairing() {
        for (int type = 0; type <= 1; type++) {
            BluetoothPortManage port = new BluetoothPortManage(type);
            // An address with only five octets is rejected with -3, and a disabled adapter gives
            // -5, for both port types.
            assertEquals(-3, port.init(context, "00:11:22:33:AA"));
            shadowOf(adapter).setEnabled(false);
            assertEquals(-5, port.init(context, ADDRESS));
            shadowOf(adapter).setEnabled(true);
        }
        BluetoothPortManage ble = new BluetoothPortManage(1);
        answerGattConnections(false); // connects, offers no services
        // The link connects but offers no service, so init fails with -1.
        assertEquals(-1, ble.init(context, ADDRESS));
        // No answer: the 10 s budget runs out on the paused clock, moved along here.
        shadowOf(device).setGattConnectionInterceptor(gatt -> { });
        // Each SystemClock.sleep moves the paused clock on by 1 s, so the 10 s budget expires
        // after about ten steps. The thread stops once it is interrupted.
        Thread clock = new Thread(() -> {
            while (!Thread.interrupted()) SystemClock.sleep(1000);
        });
        clock.start();
        assertEquals(-2, ble.init(context, ADDRESS));
        clock.interrupt();

        // A classic device not yet paired is paired with the pin 0000 before the RFCOMM connect.
        shadowOf(device).setCreatedBond(true);
        BluetoothPortManage classic = new BluetoothPortManage(0);
        assertEquals(0, classic.init(context, ADDRESS));
        assertArrayEquals("0000".getBytes(), shadowOf(device).getPin());
        assertEquals(0, classic.close());
    }

    @Test
    public void classicAnswersOnlyItsOwnPairingAndSendsTheGivenLength() throws Exception {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothPortManage port = new BluetoothPortManage(0);
        assertEquals(0, port.init(context, ADDRESS));
        // Another device asking to pair is left to the user; the reader being connected gets the pin.
        BluetoothDevice stranger = adapter.getRemoteDevice(OTHER);
        // The pairing receivers are called directly, first for the stranger and then for the
        // reader. Only the device being connected is answered.
        for (BluetoothDevice asking : new BluetoothDevice[] {stranger, device}) {
            Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, asking);
            for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(request)) {
                receiver.onReceive(context, request);
            }
        }
        assertNull(shadowOf(stranger).getPin());
        assertArrayEquals("0000".getBytes(), shadowOf(device).getPin());

        Field socketField = BluetoothClassicManagerOptimized.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) socketField.get(BluetoothClassicManagerOptimized.getInstance(context));
        // The array holds 6 bytes but the length is 4, so exactly 4 bytes reach the socket.
        assertEquals(0, port.write(new byte[] {0x02, 0x00, 0x01, 0x03, 0x00, 0x00}, 4));
        assertEquals(4, shadowOf(socket).getOutputStreamSink().available());
        assertEquals(0, port.close());
    }

    @Test
    public void bleConnectClosesTheGattItLeavesAndEnablesNotifyAmongOtherProperties() {
        BluetoothGattService both = new BluetoothGattService(BleUuids.COMBINED_SERVICE, 0);
        both.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.COMBINED_WRITE_CHARACTERISTIC, 4, 0));
        // The read characteristic has READ as well as NOTIFY, and notification must still be
        // enabled on it.
        BluetoothGattCharacteristic reader = new BluetoothGattCharacteristic(BleUuids.COMBINED_READ_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, 0);
        reader.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR, 0));
        both.addCharacteristic(reader);
        BluetoothDevice second = adapter.getRemoteDevice(OTHER);
        shadowOf(second).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(both);
            shadowOf(gatt).notifyConnection(OTHER);
        });
        shadowOf(device).setGattConnectionInterceptor(gatt -> { });
        BLEManage ble = BLEManage.getInstance(context);
        // The first reader never answers (a 0 ms budget gives up at once); the second one does.
        assertEquals(-2, ble.connect(ADDRESS, 0));
        assertEquals(0, ble.connect(OTHER, 1000));
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
        BluetoothGatt first = shadowOf(second).getBluetoothGatts().get(0);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(first).getLatestWrittenBytes());

        // Connecting again: a real link reports its disconnect later, and only while its gatt is open.
        BluetoothGattCallback callback = shadowOf(first).getGattCallback();
        // The wrapper drops disconnect reports and forwards the rest, so that a disconnect can be
        // delivered by hand after the reconnect.
        shadowOf(first).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
                if (state != BluetoothProfile.STATE_DISCONNECTED) callback.onConnectionStateChange(gatt, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                callback.onServicesDiscovered(gatt, status);
            }
        });
        assertEquals(0, ble.connect(OTHER, 1000));
        // The old GATT's disconnect is delivered only if that GATT is still open. Either way, the
        // new link must stay connected.
        if (!shadowOf(first).isClosed()) callback.onConnectionStateChange(first, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(ble.isConnected());
    }
}
