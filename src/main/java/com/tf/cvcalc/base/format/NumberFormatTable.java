package com.tf.cvcalc.base.format;

import java.util.ArrayList;

/**
 * A book's number formats by BIFF format index: the built-in patterns at 0 to 49, the book's
 * own from {@link BuiltinFormats#FIRST_USER_INDEX}; the indexes between hold nothing.
 */
public class NumberFormatTable {
	private final ArrayList<CellNumberFormat> formats = new ArrayList<>();

	public NumberFormatTable() {
		for (int i = 0; i < BuiltinFormats.PATTERNS.length; i++) {
			formats.add(new CellNumberFormat(i, BuiltinFormats.PATTERNS[i]));
		}
	}

	/** The number of indexes, the empty ones included. */
	public int getCount() {
		return formats.size();
	}

	/** The format at an index, or null for an index that holds none. */
	public CellNumberFormat getFormat(int index) {
		return index >= 0 && index < formats.size() ? formats.get(index) : null;
	}

	public CellNumberFormat getNumberFormat(int index) {
		return getFormat(index);
	}

	/** Puts a pattern at an index, as a file's FORMAT record gives it. */
	public void setFormat(int index, String pattern) {
		while (formats.size() <= index) {
			formats.add(null);
		}
		formats.set(index, new CellNumberFormat(index, pattern));
	}

	/** The index of a pattern; a pattern not yet in the table is added at the next free index. */
	public int getIndex(String pattern) {
		for (int i = 0; i < formats.size(); i++) {
			if (formats.get(i) != null && formats.get(i).getPattern(true).equals(pattern)) {
				return i;
			}
		}
		int index = Math.max(formats.size(), BuiltinFormats.FIRST_USER_INDEX);
		setFormat(index, pattern);
		return index;
	}
}
