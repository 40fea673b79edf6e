/*
 * Adapts the shared BLEManage singleton to the port calls. init fetches the singleton and connects
 * with a fixed 10-second timeout, and the other methods forward to it, turning boolean results
 * into 0 or -1.
 */
package com.alrilor.driver.bluetooth.ble;

import android.content.Context;

import com.alrilor.driver.bluetooth.ble.sub.BLEManage;

public class BlePortManage {
	
	private BLEManage bleManage = null;
	
	/**
	 * Must run before any other method except release, because the others use bleManage without a
	 * null check.
	 */
	public int init(Object context, String bdaddr) {
		bleManage = BLEManage.getInstance((Context) context);
		
		return bleManage.connect(bdaddr, 10000L);
	}

	public int write(byte[] data, int len) {
		return bleManage.sendData(data) ? 0 : -1;
	}

	public byte[] read(int len, int timeout) {
		return bleManage.receiveData(len, timeout);
	}
	
	
	public int close() {
        if (bleManage.disconnectDevice())
            return 0 ;
        else
            return -1 ;
        
	}
	
	public int release(){
		if(bleManage != null){
			bleManage.releaseResources();
		}
		return 0;
	}
	
	public int available(){	
		return bleManage.available();
	}
	
	public void clear() {
		bleManage.clear();
	}
}
