/*
 * Manages one BLE GATT link to a device that exchanges raw bytes through a write characteristic
 * and a notifying read characteristic. connect blocks its caller, polling every 10 ms until the
 * GATT callback reports the link connected, then until service discovery has found both
 * characteristics, all within one shared timeout. sendData splits outgoing bytes into 20-byte
 * no-response writes. Incoming notifications are pushed byte by byte into a bounded queue that
 * receiveData, available and clear read or empty. The callback thread writes the connection state
 * and the characteristics, and the polling loops read them through synchronized accessors or
 * volatile fields.
 */
package com.alrilor.driver.bluetooth.ble.sub;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;

import com.alrilor.driver.utils.BleUuids;
import com.alrilor.driver.utils.Bytes;
import com.alrilor.driver.utils.AlrilorLog;
import com.alrilor.driver.utils.HexDump;
import com.alrilor.driver.utils.PortManageBase;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class BLEManage extends PortManageBase {

	private BluetoothManager bluetoothManager = null;

	private BluetoothAdapter bluetoothAdapter = null;

	private BluetoothGatt bluetoothGatt = null;

	private String deviceAddress = null;

	private Context context = null;

	/**
	 * Volatile because onServicesDiscovered sets these on the callback thread while connect spins
	 * until both are non-null. connect resets them to null before each attempt.
	 */
	private volatile BluetoothGattCharacteristic readCharacteristic = null;

	private volatile BluetoothGattCharacteristic writeCharacteristic = null;

	private BluetoothGattCharacteristic batteryCharacteristic = null;

	/**
	 * Reset by sendData before every send, together with data, sendOffset and pendingBuffer.
	 */
	private DataState dataState;

	private byte[] data = null;

	/**
	 * Set by onCharacteristicRead as a decimal string. batteryReady is raised after any successful
	 * battery read, even one whose value could not be converted.
	 */
	private String batteryLevel = null;

	private boolean batteryReady = false;

	// -1 until the first connection state is reported
	private int connectionState = -1;

	private final long pollTimeout = 10;// ms

	private ByteBuffer pendingBuffer = null;

	private int sendOffset = 0;

	/**
	 * Holds received bytes as boxed Byte objects, at most 4096 of them. When it is full, put in
	 * onCharacteristicChanged blocks the callback thread until a reader takes bytes out.
	 */
	private BlockingQueue queueBuffer = null;

	private static BLEManage instance = null;

	/**
	 * Lazily creates the single instance. The context passed on later calls is ignored, so the
	 * instance keeps the first caller's context.
	 */
	public static BLEManage getInstance(Context context) {

		AlrilorLog.warn("BLEManager", "getInstance");

		if (instance == null) {
			instance = new BLEManage(context);
		}

		return instance;
	}

	private BLEManage(Context context) {

		this.context = context;
		if (queueBuffer == null)
			queueBuffer = new ArrayBlockingQueue(4096);
	}

	// Implements callback methods for GATT events that the app cares about.
	// For example,connection change and services discovered.
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		// Only the three states below change connectionState. On a disconnect the GATT handle is
		// also closed, so the next connect must create a fresh one.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			switch (newState) {
			case BluetoothProfile.STATE_CONNECTED:
				setConnectionState(BluetoothProfile.STATE_CONNECTED);
				AlrilorLog.info("BLEManager",
						"onConnectionStateChange newState = CONN_STATE_CONNECTED");
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
				AlrilorLog
						.info("BLEManager",
								"onConnectionStateChange newState = CONN_STATE_DISCONNECTED");
				// Closing sets bluetoothGatt to null, so connectDevice cannot reuse the handle and
				// has to call connectGatt again.
				closeGatt();
				break;
			case BluetoothProfile.STATE_CONNECTING:
				setConnectionState(BluetoothProfile.STATE_CONNECTING);
				AlrilorLog.info("BLEManager",
						"onConnectionStateChange newState = CONN_STATE_CONNECTING");
				break;
			default:
				break;
			}
		}

		// Looks for the data channel in two layouts. The first is separate write and read
		// services, each falling back to an alternate UUID. If either service is still missing,
		// the second is one combined service holding both characteristics. Setting both
		// characteristic fields is what releases the wait loop in connect.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService writeService = gatt
						.getService(BleUuids.WRITE_SERVICE);
				BluetoothGattService readService = gatt
						.getService(BleUuids.READ_SERVICE);
				BluetoothGattService batteryService = gatt
						.getService(BleUuids.BATTERY_SERVICE);
				if (batteryService != null) {
					batteryCharacteristic = batteryService
							.getCharacteristic(BleUuids.BATTERY_LEVEL_CHARACTERISTIC);
				}
				
				if(writeService == null)
				{
					writeService = gatt.getService(BleUuids.WRITE_SERVICE_ALT);
				}
				if(readService == null)
				{
					readService = gatt.getService(BleUuids.READ_SERVICE_ALT);
				}
				if (batteryService != null) {
					batteryCharacteristic = batteryService
							.getCharacteristic(BleUuids.BATTERY_LEVEL_CHARACTERISTIC);
				}
				
				if (writeService != null && readService != null) {
					writeCharacteristic = writeService
							.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC);
					readCharacteristic = readService
							.getCharacteristic(BleUuids.READ_CHARACTERISTIC);
					// Inside the services found, each characteristic falls back to its alternate
					// UUID on its own, so a primary write characteristic may pair with an
					// alternate read one.
					if(writeCharacteristic == null)
					{
						writeCharacteristic = writeService
								.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_ALT);
					}
					if(readCharacteristic == null)
					{
						readCharacteristic = readService
								.getCharacteristic(BleUuids.READ_CHARACTERISTIC_ALT);
					}
					

					// Notifications are enabled only when both characteristics exist. connect may
					// stop waiting as soon as both fields are set, which can be before this
					// descriptor write has completed.
					if (writeCharacteristic != null
							&& readCharacteristic != null) {
						setNotification(readCharacteristic, true);
						AlrilorLog
								.info("BLEManager",
										"mWriteGattCharacteristic & mReadGattCharacteristic is ready!");
					}
				} else {
					// Reached when either separate service is missing. Here both characteristics
					// come from one service, with no alternate UUIDs.
					writeService = gatt.getService(BleUuids.COMBINED_SERVICE);
					if (writeService != null) {
						writeCharacteristic = writeService
								.getCharacteristic(BleUuids.COMBINED_WRITE_CHARACTERISTIC);
						readCharacteristic = writeService
								.getCharacteristic(BleUuids.COMBINED_READ_CHARACTERISTIC);
						if (writeCharacteristic != null
								&& readCharacteristic != null) {
							setNotification(readCharacteristic, true);
							AlrilorLog
									.info("BLEManager",
											"mWriteGattCharacteristic & mReadGattCharacteristic is ready!");
						}
					}
				}
			} else {
				AlrilorLog.warn("BLEManager", "onServicesDiscovered received: "
						+ status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				AlrilorLog.error("BLEManager", "onCharRead " + gatt.getDevice().getName()
						+ " read "
						+ characteristic.getUuid().toString() + " -> "
						+ HexDump.toHexString(characteristic.getValue()));
				// Only battery-level reads are interpreted. The value is converted with
				// Bytes.IntReader.toInt from offset 0 and reduced by 300 when it is at least 300,
				// so a raw 345 becomes 45 while 80 stays 80.
				if (characteristic.getUuid().equals(BleUuids.BATTERY_LEVEL_CHARACTERISTIC)) {
					final byte[] value = characteristic.getValue();
					int intValue = 0;
					try {
						intValue = Bytes.IntReader.toInt(value, 0);
						if (intValue >= 300) {
							intValue -= 300;
						}
						batteryLevel = "" + intValue;
						AlrilorLog.info("BLEManager", "成功读取电池电量 : " + intValue);
					} catch (Exception e) {
						AlrilorLog.error("BLEManager", "电池电量格式错误 : "+e.getMessage());
					}
					// Raised even when conversion throws. It marks that a read finished, not that
					// batteryLevel holds a fresh value.
					batteryReady = true;
				}
			}
		}

		// Only logs successful writes. sendData does not wait for this callback and paces its
		// packets with a fixed sleep instead.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				AlrilorLog.error("BLEManager", "onCharWrite " + gatt.getDevice().getName()
						+ " write "
						+ characteristic.getUuid().toString() + " -> "
						+ HexDump.toHexString(characteristic.getValue()));
			}
		}

		// Every notification is appended to queueBuffer byte by byte, whatever its characteristic
		// UUID. An interrupt while blocked in put drops the rest of that notification.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			AlrilorLog.error("onCharChanged " + gatt.getDevice().getName() + " changed "
					+ characteristic.getUuid().toString() + " -> "
					+ HexDump.toHexString(characteristic.getValue()));
			final byte[] data = characteristic.getValue();
			try {
				for (byte value : data)
					queueBuffer.put(value);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * This synchronized pair makes the callback thread's writes visible to the polling loop in
	 * connect.
	 */
	private synchronized void setConnectionState(int state) {
		connectionState = state;
	}

	private synchronized int getConnectionState() {
		return connectionState;
	}

	/**
	 * Lazily fetches the BluetoothManager and the adapter and keeps them across connects. Returns
	 * false if BLE hardware is absent or either object is unavailable, which connect reports as
	 * -4.
	 */
	private boolean initBluetooth() {
		// Use this check to determine whether BLE is supported on the
		// device.
		if (!context.getPackageManager().hasSystemFeature(
				"android.hardware.bluetooth_le")) {
			AlrilorLog.error("BLEManager", "NO FEATURE_BLUETOOTH_LE");
			return false;
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		if (null == bluetoothManager) {
			bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
		}

		if (null == bluetoothManager) {
			AlrilorLog.error("BLEManager", "Unable to initialize BluetoothManager.");
			return false;
		}

		if (null == bluetoothAdapter) {
			bluetoothAdapter = bluetoothManager.getAdapter();
		}

		if (null == bluetoothAdapter) {
			AlrilorLog.error("BLEManager", "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Returns false when the manager or adapter is missing, as well as when the adapter is off.
	 * connect reports false as -5.
	 */
	private boolean isBluetoothEnabled() {
		if (null == bluetoothManager) {
			AlrilorLog.error("BLEManager", "Unable to initialize BluetoothManager.");
			return false;
		}

		if (null == bluetoothAdapter) {
			AlrilorLog.error("BLEManager", "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * Reuses the existing GATT handle only for the same address while it is still open. Otherwise
	 * it closes any old handle and starts a new direct connection. A true result means only that
	 * the attempt started; the outcome arrives through onConnectionStateChange.
	 */
	private boolean connectDevice(String address) {


		// Previously connected device. Try to reconnect.
		if (deviceAddress != null && address.equals(deviceAddress)
				&& bluetoothGatt != null) {
			AlrilorLog.info("BLEManager",
					"Trying to use an existing mBluetoothGatt for connection.");
			if (bluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			AlrilorLog.warn("BLEManager", "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		closeGatt();
		bluetoothGatt = device.connectGatt(context, false, gattCallback);
		AlrilorLog.info("BLEManager", "Trying to create a new connection.");
		// Recorded so that a later connect to the same address can reuse this handle while it
		// stays open.
		deviceAddress = address;
		return true;
	}

	/**
	 * Only requests the disconnect. bluetoothGatt stays non-null until the disconnected callback
	 * closes it.
	 */
	private void disconnectGatt() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			AlrilorLog.warn("disconnect",
					"BluetoothAdapter || mBluetoothGatt not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	private void closeGatt() {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.close();
		bluetoothGatt = null;
	}

	/**
	 * Needs a live handle and the connected state. true means only that discovery started; the
	 * services found arrive in onServicesDiscovered.
	 */
	private boolean discoverServices() {
		boolean ret = false;
		if (bluetoothGatt != null
				&& connectionState == BluetoothProfile.STATE_CONNECTED) {

			ret = bluetoothGatt.discoverServices();
		}
		return ret;
	}

	/**
	 * Writes the client configuration descriptor, choosing indication when the characteristic
	 * supports it and notification otherwise. Returns true whenever the adapter and handle exist,
	 * even if the descriptor is absent.
	 */
	private boolean setNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			AlrilorLog.warn("BLEManager",
					"BluetoothAdapter or mBluetoothGatt not initialized");
			return false;
		}

		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR);
		if (descriptor != null) {
			if (enabled) {
				int properties = characteristic.getProperties();
				AlrilorLog.warn("BLEManager", "read characteristic.getProperties() = " + properties);
				if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				} else if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
				bluetoothGatt.writeDescriptor(descriptor);
			} else {
				descriptor
						.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				bluetoothGatt.writeDescriptor(descriptor);
			}
		}

		// Needed as well as the descriptor write. The descriptor asks the device to send updates,
		// while this call makes Android deliver them to onCharacteristicChanged.
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		return true;
	}

	private boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			AlrilorLog.warn("BLEManager",
					"BluetoothAdapter or mBluetoothGatt not initialized");
			return false;
		}

		// true means the stack accepted the write request, not that the device received the bytes.
		return bluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Fails at once when the link is not connected or bytes is null. Otherwise it sends 20-byte
	 * packets, sleeping 10 ms after each, then a shorter tail. For 45 bytes, middleCount is 2, the
	 * packets cover bytes 0 to 19 and 20 to 39, and the tail holds 45 % 20 = 5 bytes from offset
	 * 40. Stops at the first refused packet, so earlier packets may already have been sent.
	 */
	public boolean sendData(byte[] bytes) {
		AlrilorLog.info("BlEManage sendData : ", HexDump.toHexString(bytes));
		if (!isConnected()) {
			AlrilorLog.error("BlEManage sendData error : ble has disconnect");
			return false;
		}

		dataState = DataState.DATA_NONE;
		data = null;
		sendOffset = 0;
		if (pendingBuffer != null) {
			pendingBuffer.clear();
			pendingBuffer = null;
		}

		if (bytes == null) {
			return false;
		}

		// Data is sent in packets of 20 bytes
		int middleCount = bytes.length / 20;
		// Fewer than 20 bytes, including an empty array, go out as a single packet.
		if (middleCount < 1) {
			return writePacket(bytes);
		}

		for (int i = 0; i < middleCount; i++) {
			byte[] middleData = new byte[20];
			System.arraycopy(bytes, i * 20, middleData, 0, 20);
			if (!writePacket(middleData)) {
				AlrilorLog.error("中间包发送失败，不再发送");
				return false;
			}
			// Paces the full packets; no pause follows the last full packet before the tail.
			SystemClock.sleep(10);
		}
		// Runs only when the length is not a multiple of 20, so a 40-byte message sends exactly
		// two packets.
		if (middleCount * 20 < bytes.length) {
			int lastCount = bytes.length % 20;
			byte[] lastData = new byte[lastCount];
			System.arraycopy(bytes, middleCount * 20, lastData, 0, lastCount);
			if (!writePacket(lastData)) {
				AlrilorLog.error("尾包发送失败，不再发送");
				return false;
			}
		}

		return true;
	}

	/**
	 * Waits up to timeout ms for each byte, not for the whole read. On any timeout the bytes already
	 * taken are dropped and null is returned. A len of 0 returns an empty array.
	 */
	public byte[] receiveData(int len, int timeout) {
		if (queueBuffer == null) {
			AlrilorLog.warn("BLEManager", "receiveData error : QueueBuffer==null");
			return null;
		}
		try {
			byte[] data = new byte[len];
			for (int i = 0; i < len; i++) {
				// poll gives null when no byte arrives within timeout. With len 4 and timeout 100,
				// the call can take about 400 ms if each byte arrives just before its deadline.
				Object value = queueBuffer.poll(timeout, TimeUnit.MILLISECONDS);
				if (value != null)
					data[i] = (Byte) value;
				else
					return null;
			}
			AlrilorLog.warn("BLEManager", "QueueBuffer left  :  " + queueBuffer.size());

			return data;

		} catch (InterruptedException e) {
			// An interrupt also yields null, and the bytes already polled have been removed from
			// the queue.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Counts bytes received but not yet read, so a caller can ask receiveData for no more than
	 * this and not wait.
	 */
	public int available() {

		if (queueBuffer == null) {
			AlrilorLog.warn("BLEManager", "available error : QueueBuffer==null");
			return 0;
		}
		return queueBuffer.size();
	}

	/**
	 * Drops every unread byte. Bytes from notifications that arrive afterwards are still queued.
	 */
	public void clear() {
		if (queueBuffer == null) {
			AlrilorLog.warn("BLEManager", "available error : QueueBuffer==null");
			return;
		}
		queueBuffer.clear();
	}

	/**
	 * Each packet replaces the characteristic's value and is sent without a response. Returns
	 * false when discovery has not set the write characteristic, when data is null, or when the
	 * value cannot be set.
	 */
	private boolean writePacket(byte[] data) {
		if (writeCharacteristic == null) {
			AlrilorLog.warn("BLEManager", "mWriteGattCharacteristic not initialized");
			return false;
		}
		if (data != null && writeCharacteristic.setValue(data)) {
			writeCharacteristic.setWriteType(
					BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			return writeCharacteristic(writeCharacteristic);
		} else {
			return false;
		}
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.
	 * BluetoothGatt, int, int)} callback.
	 */
	public boolean disconnectDevice() {
		disconnectGatt();
		// Reports success even when there was no connection to drop, so BlePortManage.close
		// returns 0 on every call.
		return true;
	}

	/**
	 * 释放资源，当前无操作
	 */
	public void releaseResources() {
	}

	/*
	 * 判断是否已连接上蓝牙 参数 ：无 返回值 ：属性 true:已连接上 false:未连接
	 */
	public boolean isConnected() {
		return getConnectionState() == BluetoothProfile.STATE_CONNECTED;
	}

	/*
	 * 连接指定蓝牙设备 参数： 1、tag address String 类型 address为蓝牙设备的物理地址
	 * 2、tag timeout long__ 类型 timeout:连接蓝牙的超时时间 返回值： 0 :连接成功; -1:连接失败; -2:连接超时;
	 * -3:无效的蓝牙地址; -4:初始化蓝牙失败; -5:蓝牙未开启 -6:没有找到指定设备 注：timeout时间为连接的和发现服务的总超时时间，
	 * 不为发现服 务的超时时间
	 */
	public int connect(String address, long timeout) {
		// A connected link is torn down first, so the attempt starts from a fresh GATT handle. A
		// handle left from an unfinished attempt to the same address can still be reused by
		// connectDevice.
		if (connectionState == BluetoothProfile.STATE_CONNECTED) {
			disconnectGatt();
			closeGatt();
		}
		// Clearing the state and both characteristics makes the two wait loops below wait for this
		// attempt's callbacks rather than for stale values.
		connectionState = -1;
		writeCharacteristic = null;
		readCharacteristic = null;
		// One budget covers both waits. With a timeout of 10000 ms and a connection that takes
		// 3000 ms, discovery gets about 7000 ms.
		long restTime = timeout;
		long startTime = 0;
		long endTime = 0;

		if (initBluetooth() == false) {
			return -4;
		} else if (isBluetoothEnabled() == false) {
			return -5;
		}
		// checkBluetoothAddress accepts only upper-case, colon-separated addresses such as
		// 00:11:22:AA:BB:CC.
		if (BluetoothAdapter.checkBluetoothAddress(address) == false) {
			AlrilorLog.info("checkBluetoothAddress", "address is invalid");
			return -3;
		} else {
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				return -6;
			}
		}

		if (connectDevice(address)) {
			// Each pass subtracts the measured elapsed time, not the nominal 10 ms, so slow
			// wake-ups still count against the budget. The loop ends only on STATE_CONNECTED, so a
			// disconnect reported during the wait keeps it spinning until the timeout.
			while (getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
				startTime = SystemClock.elapsedRealtime();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				endTime = SystemClock.elapsedRealtime();
				restTime -= (endTime - startTime);
				if (restTime <= 0) 
				{
					AlrilorLog.warn("BLEManager", "connect time out");
					// Returns without cancelling the pending connection, so a later callback may
					// still change connectionState.
					return -2;
				}
			}
		} else {
			AlrilorLog.info("connect", "attempt connect  failed");
			return -1;
		}

		// Succeeds only if onServicesDiscovered finds both characteristics. If the device lacks
		// them, the loop uses up the remaining budget and returns -2.
		if (discoverServices()) {
			while (writeCharacteristic == null || readCharacteristic == null) {
				startTime = SystemClock.elapsedRealtime();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				endTime = SystemClock.elapsedRealtime();
				restTime -= (endTime - startTime);
				if (restTime <= 0) {
					AlrilorLog.warn("BLEManager", "discoverServices time out");
					return -2;
				}
			}
		} else {
			AlrilorLog.info("discoverServices", "attempt discoverServices failed");
			return -1;
		}
		return 0;
	}
}
