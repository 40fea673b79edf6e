/*
 * Calls BluetoothDevice pairing methods by name through reflection on the class the caller passes.
 * Each call returns the method's boolean result and passes on any reflection or invocation
 * exception.
 */
package com.alrilor.driver.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing calls on a BluetoothDevice, made by reflection through the device's class, since some
 * are hidden on older platforms.
 */
public class BluetoothBondUtils {

    public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        // getMethod finds public methods, including inherited ones.
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    public static boolean setPin(Class btClass, BluetoothDevice btDevice, String str) throws Exception {
        // getDeclaredMethod finds only methods declared on btClass itself, so btClass must be the
        // class that declares setPin.
        Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
        // The PIN text becomes bytes in the platform's default charset.
        return (Boolean) setPinMethod.invoke(btDevice, new Object[]{str.getBytes()});
    }

    public static boolean setPairingConfirmation(Class btClass, BluetoothDevice btDevice, boolean isConfirm) throws Exception {
        Method setPairingConfirmation = btClass.getDeclaredMethod("setPairingConfirmation", boolean.class);
        return (Boolean) setPairingConfirmation.invoke(btDevice, isConfirm);
    }

    public static boolean cancelPairingUserInput(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method cancelPairingUserInput = btClass.getMethod("cancelPairingUserInput");
        return (Boolean) cancelPairingUserInput.invoke(btDevice);
    }
}
