/* Replacement for the office suite's drawing library class: an Escher (Office Art) record. */
package com.tf.drawing.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * An Escher record: an 8-byte header (version in the low 4 bits and instance in the high 12 bits
 * of the first little-endian short, the record type, the data length) and its data.
 */
public class EscherRecord extends DrawingRecord {
	protected int version;
	protected int instance;
	protected final int recordId;
	protected byte[] data;

	public EscherRecord(int recordId, int instance, byte[] data) {
		this.recordId = recordId;
		this.instance = instance;
		this.data = data == null ? new byte[0] : data;
	}

	public int getRecordId() {
		return recordId;
	}

	/** Sets the version (the low 4 bits of the header's first short); returns this record. */
	public EscherRecord setVersion(int version) {
		this.version = version;
		return this;
	}

	public int getInstance() {
		return instance;
	}

	public byte[] getData() {
		return data;
	}

	/** The length the header gives: the bytes after the header. */
	public int getLength() {
		return data.length;
	}

	/** The whole record's size, header included. */
	public int getSize() {
		return 8 + getLength();
	}

	/** The 8-byte header. */
	public byte[] getHeader() {
		byte[] b = new byte[8];
		int options = (version & 0xF) | (instance << 4);
		int len = getLength();
		b[0] = (byte) options;
		b[1] = (byte) (options >> 8);
		b[2] = (byte) recordId;
		b[3] = (byte) (recordId >> 8);
		for (int i = 0; i < 4; i++)
			b[4 + i] = (byte) (len >> (8 * i));
		return b;
	}

	public byte[] toByteArray() {
		byte[] b = new byte[getSize()];
		System.arraycopy(getHeader(), 0, b, 0, 8);
		System.arraycopy(data, 0, b, 8, data.length);
		return b;
	}

	/**
	 * Reads the records in b from offset to end: version 15 makes a container whose data are
	 * its children, client anchor, data and textbox make client records.
	 */
	public static List<EscherRecord> read(byte[] b, int offset, int end) {
		List<EscherRecord> list = new ArrayList<>();
		while (offset + 8 <= end) {
			int options = (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
			int id = (b[offset + 2] & 0xFF) | (b[offset + 3] & 0xFF) << 8;
			int len = (b[offset + 4] & 0xFF) | (b[offset + 5] & 0xFF) << 8 | (b[offset + 6] & 0xFF) << 16
					| (b[offset + 7] & 0xFF) << 24;
			int start = offset + 8;
			int stop = (int) Math.min((long) start + len, end);
			EscherRecord r;
			if ((options & 0xF) == 0xF) {
				EscherContainer c = new EscherContainer(id, options >> 4);
				for (EscherRecord child : read(b, start, stop))
					c.addChild(child);
				r = c;
			} else {
				byte[] d = java.util.Arrays.copyOfRange(b, start, stop);
				r = id == EscherClientRecord.CLIENT_ANCHOR || id == EscherClientRecord.CLIENT_DATA
						|| id == EscherClientRecord.CLIENT_TEXTBOX ? new EscherClientRecord(id, options >> 4, d)
								: new EscherRecord(id, options >> 4, d);
				r.version = options & 0xF;
			}
			list.add(r);
			offset = stop;
		}
		return list;
	}
}
