package com.tf.cvcalc.doc;

/**
 * The outline gutters of a sheet, sized from its deepest row and column outline levels.
 */
public class Guts {
	private final short rowLevels;
	private final short columnLevels;

	/** Takes the deepest outline level of the rows and of the columns. */
	public Guts(int maxRowLevel, int maxColumnLevel) {
		rowLevels = (short) (maxRowLevel > 0 ? maxRowLevel + 1 : 0);
		columnLevels = (short) (maxColumnLevel > 0 ? maxColumnLevel + 1 : 0);
	}

	private static short gutter(short levels) {
		return (short) (levels > 0 ? 12 * levels + 5 : 0);
	}

	/** Width in pixels of the row outline gutter. */
	public short getRowGutterWidth() {
		return gutter(rowLevels);
	}

	/** Height in pixels of the column outline gutter. */
	public short getColumnGutterHeight() {
		return gutter(columnLevels);
	}

	/** Number of row outline levels, counting the top one, 0 when rows have no outline. */
	public short getRowLevels() {
		return rowLevels;
	}

	public short getColumnLevels() {
		return columnLevels;
	}
}
