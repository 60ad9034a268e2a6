package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexedItem;

/**
 * An entry of BIFF8's EXTERNSHEET: a supporting book and a range of its sheets. The sheet
 * 0xFFFE stands for the book itself rather than one of its sheets.
 */
public class ExternSheet implements IndexedItem {
	private final int supBookIndex;
	private final int firstSheet;
	private final int lastSheet;

	public ExternSheet(int supBookIndex, int firstSheet, int lastSheet) {
		this.supBookIndex = supBookIndex;
		this.firstSheet = firstSheet;
		this.lastSheet = lastSheet;
	}

	public int getSupBookIndex() {
		return supBookIndex;
	}

	public int getFirstSheet() {
		return firstSheet;
	}

	public int getLastSheet() {
		return lastSheet;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExternSheet && ((ExternSheet) o).supBookIndex == supBookIndex
				&& ((ExternSheet) o).firstSheet == firstSheet && ((ExternSheet) o).lastSheet == lastSheet;
	}

	@Override
	public int hashCode() {
		return (supBookIndex * 31 + firstSheet) * 31 + lastSheet;
	}
}
