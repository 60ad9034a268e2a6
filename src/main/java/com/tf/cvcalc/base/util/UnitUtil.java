package com.tf.cvcalc.base.util;

/**
 * Unit conversions of row heights (twips) and column widths (pixels at 96 dpi).
 */
public class UnitUtil {
	/** Twips to points. */
	public static double toPoints(short twips) {
		return twips / 20.0;
	}

	/** A column width in pixels to twips. */
	public static int convertColumnWidth(int pixels) {
		return pixels * 15;
	}
}
