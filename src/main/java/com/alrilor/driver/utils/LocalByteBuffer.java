/*
 * A growable byte FIFO. writeBytes appends at writeIndex and readBytes takes from readIndex, and
 * the bytes between the two indexes are the unread data. Every method is synchronized on the
 * instance, so one thread can write while another reads.
 */
package com.alrilor.driver.utils;

/**
 * A byte FIFO that grows as needed: bytes are written at the back and read from the front.
 */
public class LocalByteBuffer {
    private byte[] buffer;
    private int readIndex = 0;
    private int writeIndex = 0;

    public LocalByteBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized void writeBytes(byte[] src, int srcIndex, int length) {
        // When the tail has no room, the unread bytes are moved to the front, in the same array if
        // they fit with the new bytes or in a larger one if not. For example, with capacity 4, 3
        // of 4 bytes read and 2 to write, 1 + 2 fits, so the one unread byte moves to index 0.
        if (writeIndex + length > buffer.length) {
            int readable = readableBytes();
            byte[] target = readable + length > buffer.length
                    ? new byte[Math.max(buffer.length * 2, readable + length)] : buffer;
            System.arraycopy(buffer, readIndex, target, 0, readable);
            buffer = target;
            readIndex = 0;
            writeIndex = readable;
        }
        System.arraycopy(src, srcIndex, buffer, writeIndex, length);
        writeIndex += length;
    }

    /**
     * Takes dst.length bytes from the front.
     */
    public synchronized void readBytes(byte[] dst) {
        // Asking for more bytes than are buffered throws, and nothing is consumed.
        if (dst.length > readableBytes()) {
            throw new IndexOutOfBoundsException("readable " + readableBytes() + " < " + dst.length);
        }
        System.arraycopy(buffer, readIndex, dst, 0, dst.length);
        readIndex += dst.length;
    }

    public synchronized int readableBytes() {
        return writeIndex - readIndex;
    }

    /**
     * Drops all unread bytes; the array keeps its grown size.
     */
    public synchronized void clear() {
        readIndex = 0;
        writeIndex = 0;
    }
}
