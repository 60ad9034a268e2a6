package com.tf.cvcalc.base.util;

/**
 * Converts the document's lengths, held in twips (1/1440 inch), to other units.
 */
public class UnitConverter {
	public static double toInches(double twips) {
		return twips / 1440.0;
	}
}
