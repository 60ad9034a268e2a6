package com.tf.cvcalc.base.filter;

/**
 * The order of BIFF's palette: entry i names the document colour at BIFF colour index i + 8.
 */
public class BiffPalette {

	/** Document colour index of BIFF colour indexes 8-63. */
	public static final int[] COLOR_INDEXES = new int[56];

	static {
		System.arraycopy(IndexMapper.paletteColorTable, 8, COLOR_INDEXES, 0, 56);
	}
}
