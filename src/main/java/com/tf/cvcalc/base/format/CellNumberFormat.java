package com.tf.cvcalc.base.format;

/**
 * A number format held in a book's table, at a BIFF format index.
 */
public class CellNumberFormat extends NumberFormat {
	private final int index;

	public CellNumberFormat(int index, String pattern) {
		super(pattern);
		this.index = index;
	}

	/**
	 * True for the formats that every book has, below {@link BuiltinFormats#FIRST_USER_INDEX}.
	 */
	public boolean isBuiltIn() {
		return index < BuiltinFormats.FIRST_USER_INDEX;
	}
}
