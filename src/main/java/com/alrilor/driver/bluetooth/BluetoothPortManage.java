/*
 * Routes each port call to either a BLE port or a classic Bluetooth port, chosen once by the type
 * given to the constructor. Every method tests the same type and forwards to the matching object.
 * For a type other than 0 or 1 no port is built, so init and write return -1, read returns null,
 * close, release and available return 0, and clear does nothing.
 */
package com.alrilor.driver.bluetooth;

import com.alrilor.driver.bluetooth.ble.BlePortManage;
import com.alrilor.driver.bluetooth.classic.BluetoothPort;

/**
 * 蓝牙交互类[提供蓝牙接口]<br>
 * 
 */
public class BluetoothPortManage {

	/**
	 * 低功耗蓝牙
	 */
	private BlePortManage blePortManage = null;

	/**
	 * 经典蓝牙
	 */
	private BluetoothPort classicPortManage = null;
	
	/**
	 * 蓝牙类型（1：低功耗蓝牙，0：经典蓝牙）
	 */
	private int btType = 0;

	/**
	 * Only 1 builds the BLE port and only 0 builds the classic one. The other field stays null,
	 * but no method reaches it, because each method branches on this same btType.
	 */
	public BluetoothPortManage(int _btType) {
		btType = _btType;
		if (btType == 1) {
			blePortManage = new BlePortManage();
		} else if (btType == 0) {
			classicPortManage = new BluetoothPort();
		}
	}
	
	public int init(Object context, String bdaddr) {
		if (btType == 1) {
			return blePortManage.init(context, bdaddr);
		} else if (btType == 0) {
			return classicPortManage.init(context, bdaddr);
		}
		return -1;
	}

	public int write(byte[] data, int len) {
		if (btType == 1) {
			return blePortManage.write(data, len);
		} else if (btType == 0) {
			return classicPortManage.write(data, len);
		}
		return -1;
	}

	public byte[] read(int length, int timeout) {
		if (btType == 1) {
			return blePortManage.read(length,timeout);
		} else if (btType == 0) {
			return classicPortManage.read(length,timeout);
		}
		return null;
	}
	
	public int close() {
		if (btType == 1) {
			return blePortManage.close();
		} else if (btType == 0) {
			return classicPortManage.close();
		}
		return 0;
	}
	
	public int release() {
		if (btType == 1) {
			return blePortManage.release();
		} else if (btType == 0) {
			return classicPortManage.release();
		}
		return 0;
	}
	
	public int available(){	
		if (btType == 1) {
			return blePortManage.available();
		} else if (btType == 0) {
			return classicPortManage.available();
		}
		return 0;
	}
	
	public void clear() {
		if (btType == 1) {
			blePortManage.clear();
		} else if (btType == 0) {
			classicPortManage.clear();
		}
	}
	
	
}
