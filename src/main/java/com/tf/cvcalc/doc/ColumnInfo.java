package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexRange;

/**
 * The format of a run of adjacent columns.
 */
public class ColumnInfo extends ColumnFormat {
	private int firstColumn;
	private int lastColumn;

	public ColumnInfo(int firstColumn, int lastColumn) {
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
	}

	/** The columns this format covers. */
	public IndexRange getColumnRange() {
		return new IndexRange(firstColumn, lastColumn);
	}

	/** The width in pixels, as a number for unit conversions. */
	public double getRawWidth() {
		return getWidth();
	}

	ColumnInfo copy(int first, int last) {
		ColumnInfo info = new ColumnInfo(first, last);
		copyTo(info);
		info.setWidth(getWidth());
		return info;
	}
}
