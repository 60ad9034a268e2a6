package com.tf.calc.ctrl.filter.xls;

import java.io.IOException;

/**
 * <p>base class which writes bits to a byte array
 */
public class BiffWriter {
    /**
     * Next write offset into buffer. No method here checks it against buffer.length, so the buffer
     * must be large enough for the whole record.
     */
    protected int position;
    protected byte buffer[];

    /**
     * write Record Header
     *
     * @param id
     */
    protected void writeRecordHeader(short id) {
        // The record id goes into bytes 0-1. Bytes 2-3 are left for the record length.
        buffer[0] = (byte) (id);
        buffer[1] = (byte) (id >> 8);

        position = 4; // header uses the 4 first bytes
    }

    /**
     * write byte
     *
     * @param data
     */
    protected void putByte(byte data) {
        buffer[position++] = data;
    }

    /**
     * write byte
     *
     * @param data
     * @param pos
     */
    protected void putByteAt(byte data, int pos) {
        buffer[pos] = data;
    }

    /**
     * write boolean
     *
     * @param data
     */
    protected void putBoolean(boolean data) {
        buffer[position++] = (byte) (data ? 1 : 0);
    }

    /**
     * write short
     *
     * @param data
     */
    protected void putShort(short data) {
        // Multi-byte values are always written low byte first.
        buffer[position++] = (byte) data;
        buffer[position++] = (byte) (data >> 8);
    }

    protected void putShortAt(short data, int pos) {
        buffer[pos] = (byte) data;
        buffer[pos + 1] = (byte) (data >> 8);
    }

    /**
     * write integer
     *
     * @param data
     */
    protected void putInt(int data) {
        buffer[position++] = (byte) data;
        buffer[position++] = (byte) (data >> 8);
        buffer[position++] = (byte) (data >> 16);
        buffer[position++] = (byte) (data >> 24);
    }

    /**
     * write double
     *
     * @param data
     */
    protected void putDouble(double data) {
        putLong(Double.doubleToLongBits(data));
    }

    /**
     * write long
     *
     * @param data
     */
    protected void putLong(long data) {
        buffer[position++] = (byte) data;
        buffer[position++] = (byte) (data >>> 8);
        buffer[position++] = (byte) (data >>> 16);
        buffer[position++] = (byte) (data >>> 24);
        buffer[position++] = (byte) (data >>> 32);
        buffer[position++] = (byte) (data >>> 40);
        buffer[position++] = (byte) (data >>> 48);
        buffer[position++] = (byte) (data >>> 56);
    }
    /**
     * write bytes to xls stream
     *
     * @param bytes bytes to be written
     * @throws IOException
     */
    protected void putBytes(byte[] bytes) throws IOException {
        putBytesCount(bytes, bytes.length);
    }

    protected void putBytesCount(byte[] bytes, int n) {
        System.arraycopy(bytes, 0, buffer, position, n);
        position += n;
    }

    protected void putBytesRange(byte[] bytes, int offset, int length) {
        System.arraycopy(bytes, offset, buffer, position, length);
        position += length;
    }
    /**
     * write chars to xls stream
     *
     * @param chars
     * @param number of chars to be copied
     */
    protected void putChars(char[] chars, int number) {
        for (int i = 0; i < number; i++) {
            // Only the low byte of each char is kept: 0x263A becomes 0x3A.
            buffer[position + i] = (byte) chars[i];
        }
        position += number;
    }
    /**
     * writes short data
     *
     * @param data
     */
    protected void putShorts(short[] data) {
        putShortsCount(data, data.length);
    }

    protected void putShortsCount(short[] data, int limit) {
        for (int i = 0; i < limit; i++) {
            buffer[position] = (byte) data[i];
            buffer[position + 1] = (byte) (data[i] >>> 8);
            position += 2;
        }
    }

    /**
     * writes data padded to 4 bytes
     *
     * @param data integer value with three significant bytes
     */
    protected void putPaddedInt(int data) {
        // The three low bytes go out high byte first, then a zero: 0x123456 gives 12 34 56 00.
        putByte((byte) ((data >> 16) & 0xff));
        putByte((byte) ((data >> 8) & 0xff));
        putByte((byte) (data & 0xff));
        putByte((byte) 0);
    }

    /**
     * write count of records
     *
     * @param number record count to be written
     * @param size bytes used for counter storage
     */
    protected void putCount(int number, int size) {
        // values from 4 upward are shifted by one
        if (number >= 4) {
            // Example: 3 is written as 3, but 4 is written as 5.
            number++;
        }

        if (size > 1) { // short
            putShort((short) number);
        } else {
            putByte((byte) number);
        }
    }

    protected void skip(int n) {

        // Skipped bytes keep whatever the buffer already held.
        position += n;
    }

    protected void putRepeatedByte(int n, int val) {
        for (int i = 0; i < n; i++) {
            putByte((byte) val);
        }
    }
}
