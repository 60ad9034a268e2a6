package com.tf.cvcalc.ctrl.filter;

/**
 * An OBJ record as read: the object type and option flags of its common data, and the
 * sub-records that follow them.
 */
public class ObjectInfo {
	private final int objectType;
	private final short flags;
	private final byte[] data;

	public ObjectInfo(int objectType, short flags, byte[] data) {
		this.objectType = objectType;
		this.flags = flags;
		this.data = data;
	}

	public int getObjectType() {
		return objectType;
	}

	public short getFlags() {
		return flags;
	}

	/** The sub-records after the common object data, or null. */
	public byte[] getData() {
		return data;
	}
}
