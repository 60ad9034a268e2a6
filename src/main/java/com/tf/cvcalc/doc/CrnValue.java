package com.tf.cvcalc.doc;

/**
 * A cached value of another book's cell: a number (type 1, Double), a string (2, String), a
 * boolean (4, Boolean) or an error (16, Integer code).
 */
public class CrnValue {
	public static final int NUMBER = 1;

	private final int type;
	private final Object value;

	public CrnValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
