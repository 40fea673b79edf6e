/*
 * Finds, opens and drives one USB interface of the reader, and turns its IN transfers into a byte
 * stream. The endpoint types must be set before open(), which claims the first interface whose
 * endpoints match and keeps the connection, the OUT endpoint and, when the IN side is not control,
 * a queued UsbRequest. write sends one OUT transfer or HID SET_REPORT. read pulls IN transfers of
 * subReceiveLength bytes into rxBuffer until the requested count is there, then hands bytes out in
 * arrival order and keeps any surplus for the next read. close drops the request and the
 * interface; write and read answer -1 while nothing is open.
 */
package com.alrilor.driver.usb.sub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.alrilor.driver.utils.AlrilorLog;
import com.alrilor.driver.utils.LocalByteBuffer;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * One open link to the USB reader: the interface that holds an IN and an OUT endpoint of the types
 * asked for. A control type goes through HID reports on endpoint 0.
 */
public class UsbChannel {
    private static final String TAG = "UsbChannel";
    private static final int WRITE_TIMEOUT = 1000;

    public enum EndpointType {none, control, interrupt, bulk}

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbRequest inRequest;
    private EndpointType inType = EndpointType.none;
    private EndpointType outType = EndpointType.none;
    /**
     * Bytes asked for in each IN transfer, 64 unless setSubReceiveLength changes it.
     */
    private int subReceiveLength = 64;
    /**
     * Milliseconds each single IN transfer may wait, 100 by default; this is separate from the
     * overall overTime a read is given.
     */
    private int readLimitTime = 100;
    /**
     * Starts at 4 KiB and grows in writeBytes, so a burst of IN data larger than that is kept
     * rather than dropped.
     */
    private final LocalByteBuffer rxBuffer = new LocalByteBuffer(4 * 1024);

    public UsbChannel(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    public void setInEndpointType(EndpointType type) {
        inType = type;
    }

    public void setOutEndpointType(EndpointType type) {
        outType = type;
    }

    // Bytes asked for in each IN transfer.
    public void setSubReceiveLength(int length) {
        subReceiveLength = length;
    }

    // Milliseconds each IN transfer may take.
    public void setReadLimitTime(int ms) {
        readLimitTime = ms;
    }

    /**
     * Interfaces are tried in index order and the first match wins. For a control side no endpoint
     * is needed, because transfers then go to endpoint 0.
     */
    public boolean open() {
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface intf = usbDevice.getInterface(i);
            UsbEndpoint in = findEndpoint(intf, UsbConstants.USB_DIR_IN, inType);
            UsbEndpoint out = findEndpoint(intf, UsbConstants.USB_DIR_OUT, outType);
            if ((in != null || inType == EndpointType.control) && (out != null || outType == EndpointType.control)) {
                // The device is opened only after a matching interface is found, so a device with
                // no match is never opened.
                connection = usbManager.openDevice(usbDevice);
                if (connection == null) {
                    return false;
                }
                // The claim is forced, detaching any kernel driver. On failure the connection is
                // closed and reset to null, so write and read keep answering -1 as before open.
                if (!connection.claimInterface(intf, true)) {
                    connection.close();
                    connection = null;
                    return false;
                }
                usbInterface = intf;
                outEndpoint = out;
                // With a control IN side, in is null and no request is made, because receive then
                // uses GET_REPORT.
                if (in != null) {
                    inRequest = new UsbRequest();
                    inRequest.initialize(connection, in);
                }
                // Drops bytes left from an earlier connection so the first read starts on this
                // link's data.
                rxBuffer.clear();
                return true;
            }
        }
        AlrilorLog.warn(TAG, "no interface with " + inType + " IN and " + outType + " OUT endpoints");
        return false;
    }

    /**
     * With type none, the first endpoint of that direction matches whatever its transfer type.
     * With type control, nothing matches and null is returned, which open accepts for that side.
     */
    private static UsbEndpoint findEndpoint(UsbInterface intf, int direction, EndpointType type) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getDirection() != direction) {
                continue;
            }
            if (type == EndpointType.none
                    || (type == EndpointType.bulk && ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                    || (type == EndpointType.interrupt && ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)) {
                return ep;
            }
        }
        return null;
    }

    /**
     * Answers 0 for any non-negative transfer count and -1 for a failed transfer, so the caller
     * gets no byte count.
     */
    public int write(byte[] data, int length) {
        if (connection == null) {
            return -1;
        }
        int sent;
        if (outType == EndpointType.control) {
            // HID SET_REPORT, output report 0.
            sent = connection.controlTransfer(0x21, 0x09, 0x0200, usbInterface.getId(), data, length, WRITE_TIMEOUT);
        } else {
            sent = connection.bulkTransfer(outEndpoint, data, length, WRITE_TIMEOUT);
        }
        // For example, 64 bytes sent gives 0, and a transfer failure of -1 gives -1.
        return sent >= 0 ? 0 : -1;
    }

    /**
     * Answers the bytes received in this one transfer: 0 on time-out and -1 when the request
     * cannot be queued.
     */
    private int receive(byte[] buffer) {
        if (inType == EndpointType.control) {
            // HID GET_REPORT, input report 0.
            return connection.controlTransfer(0xA1, 0x01, 0x0100, usbInterface.getId(), buffer, buffer.length, readLimitTime);
        }
        // An IN transfer queued on a request, waited for up to readLimitTime.
        ByteBuffer received = ByteBuffer.wrap(buffer);
        if (!inRequest.queue(received)) {
            return -1;
        }
        try {
            connection.requestWait(readLimitTime);
        } catch (TimeoutException e) {
            // After a time-out the request is cancelled, and requestWait() collects it, so the
            // cancelled request is not returned by a later wait.
            inRequest.cancel();
            connection.requestWait();
            return 0;
        }
        // The transfer advances the wrapped buffer's position by the bytes it filled, which gives
        // the count.
        return received.position();
    }

    /**
     * Fills buffer with readLength bytes, waiting up to overTime ms for them to come in; answers
     * readLength, or -1 when they don't come in time.
     */
    public int read(int readLength, byte[] buffer, int overTime) {
        if (connection == null) {
            return -1;
        }
        // When enough bytes are already buffered, no USB transfer is made.
        if (readLength > available()) {
            byte[] readBuffer = new byte[subReceiveLength];
            long startTime = System.currentTimeMillis();
            // The time limit is checked between transfers, so a read can run past overTime by up
            // to one readLimitTime. For example, with overTime 500 and readLimitTime 100, the last
            // transfer may start at 499 ms.
            while (System.currentTimeMillis() - startTime < overTime) {
                int len = receive(readBuffer);
                if (len > 0) {
                    rxBuffer.writeBytes(readBuffer, 0, len);
                    if (available() >= readLength) {
                        break;
                    }
                }
            }
            // On a time-out, bytes already received stay in rxBuffer and count toward the next
            // read.
            if (available() < readLength) {
                return -1;
            }
        }
        // Takes buffer.length bytes, not readLength, so the caller passes a buffer exactly
        // readLength long.
        rxBuffer.readBytes(buffer);
        return readLength;
    }

    public int available() {
        return rxBuffer.readableBytes();
    }

    public void clear() {
        rxBuffer.clear();
    }

    public int release() {
        return 0;
    }

    /**
     * Answers whether the interface was released; with nothing open it answers true.
     */
    public boolean close() {
        if (connection != null) {
            if (inRequest != null) {
                inRequest.close();
                inRequest = null;
            }
            boolean released = connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
            return released;
        }
        return true;
    }
}
