/*
 * Collects the UUIDs used to reach the reader over Bluetooth as constants: the classic serial port
 * service, and three sets of BLE services with write and read characteristics. The standard
 * battery service and descriptor are included as well. Each value is parsed once, when the class
 * is loaded.
 */
package com.alrilor.driver.utils;

import java.util.UUID;

/**
 * The Bluetooth UUIDs the reader is reached by: the classic serial port profile, and the BLE
 * serial modules' services, first, alternate and combined, with the standard battery service.
 */
public class BleUuids {
    public static final UUID RFCOMM_SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The standard Client Characteristic Configuration descriptor, through which a client turns
     * notifications of a characteristic on or off.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The standard Battery Service and its Battery Level characteristic.
     */
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * The first BLE set uses separate services for writing and for reading.
     */
    public static final UUID WRITE_SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_CHARACTERISTIC = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

    /**
     * In the alternate set one service holds both characteristics, so READ_SERVICE_ALT equals
     * WRITE_SERVICE_ALT.
     */
    public static final UUID WRITE_SERVICE_ALT = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_ALT = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_SERVICE_ALT = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_CHARACTERISTIC_ALT = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * The combined set has a single service with a write and a read characteristic.
     */
    public static final UUID COMBINED_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID COMBINED_WRITE_CHARACTERISTIC = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID COMBINED_READ_CHARACTERISTIC = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
}
