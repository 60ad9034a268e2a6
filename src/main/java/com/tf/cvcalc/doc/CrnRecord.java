package com.tf.cvcalc.doc;

import java.util.ArrayList;

/**
 * The cached values of a row of cells in another book's sheet (BIFF's CRN).
 */
public class CrnRecord {
	private final int row;
	private final int firstColumn;
	private final int lastColumn;
	private final ArrayList<CrnValue> values = new ArrayList<>();

	public CrnRecord(int row, int firstColumn, int lastColumn) {
		this.row = row;
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
	}

	public int getRow() {
		return row;
	}

	public int getFirstColumn() {
		return firstColumn;
	}

	public int getLastColumn() {
		return lastColumn;
	}

	/** The values from the first column to the last. */
	public ArrayList<CrnValue> getValues() {
		return values;
	}
}
