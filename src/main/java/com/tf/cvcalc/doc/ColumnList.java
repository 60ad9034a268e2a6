package com.tf.cvcalc.doc;

/**
 * The column formats of a sheet, at most 256 columns.
 */
public class ColumnList {
	/** Width of a column that sets none: 64 pixels, 8.43 characters. */
	static final int DEFAULT_WIDTH = 64;

	/** Pixel width of a digit of the default font. */
	static final int CHAR_WIDTH = 7;

	private final ColumnInfo[] columns = new ColumnInfo[256];
	private int defaultWidth = DEFAULT_WIDTH;

	/** The format of the column, or null when it has none. */
	public ColumnFormat getColumn(int column) {
		return column < 0 || column > 255 ? null : columns[column];
	}

	/**
	 * Gives the columns of the info's range that format, splitting formats it partly covers.
	 */
	public void add(ColumnInfo info) {
		int first = info.getColumnRange().getFirst();
		int last = Math.min(info.getColumnRange().getLast(), 255);
		for (int c = first; c <= last; c++) {
			ColumnInfo old = columns[c];
			if (old != null && old != info) {
				int oldFirst = old.getColumnRange().getFirst();
				int oldLast = old.getColumnRange().getLast();
				if (oldFirst < first) {
					fill(old.copy(oldFirst, first - 1));
				}
				if (oldLast > last) {
					fill(old.copy(last + 1, oldLast));
				}
			}
			columns[c] = info;
		}
	}

	private void fill(ColumnInfo info) {
		for (int c = info.getColumnRange().getFirst(); c <= info.getColumnRange().getLast(); c++) {
			columns[c] = info;
		}
	}

	/** First column with a format, 0 when none has one. */
	public int getFirstColumn() {
		for (int c = 0; c < 256; c++) {
			if (columns[c] != null) {
				return c;
			}
		}
		return 0;
	}

	/** Last column with a format, -1 when none has one. */
	public int getLastColumn() {
		for (int c = 255; c >= 0; c--) {
			if (columns[c] != null) {
				return c;
			}
		}
		return -1;
	}

	/** Width in pixels of columns that set none. */
	public int getDefaultWidth() {
		return defaultWidth;
	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}
}
