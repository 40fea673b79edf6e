package com.alrilor.driver.bluetooth.ble.sub;

/**
 * Where BLEManage stands with the data it is sending.
 */
public enum DataState {
    /**
     * The only state this enum defines, so a switch over DataState has just this one case.
     */
    DATA_NONE
}
