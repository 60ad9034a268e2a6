package com.tf.cvcalc.doc;

/**
 * The column formats of a sheet as runs of columns, in the units the binary file uses.
 */
public class ColumnInfoTable extends ColumnList {
	public ColumnInfo getColumnInfo(int column) {
		return (ColumnInfo) getColumn(column);
	}

	/** Pixel width of a digit of the default font. */
	public int getCharWidth() {
		return CHAR_WIDTH;
	}

	/** The default width in characters, with the column's padding (as STANDARDWIDTH and COLINFO count it). */
	public double getStandardWidth() {
		return Math.round(getDefaultWidth() * 100.0 / CHAR_WIDTH) / 100.0;
	}
}
