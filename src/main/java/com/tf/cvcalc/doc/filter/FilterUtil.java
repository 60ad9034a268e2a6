package com.tf.cvcalc.doc.filter;

/**
 * Helpers shared by the filters.
 */
public class FilterUtil {

	/**
	 * A colour kept as a palette index gives its BIFF colour index: 0-63 as it is, any other value
	 * the automatic colour 0x7F.
	 */
	public static byte toColorIndex(int color) {
		return (byte) (color >= 0 && color < 64 ? color : 0x7F);
	}
}
