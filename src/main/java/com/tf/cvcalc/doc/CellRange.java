/*
 * Holds a fixed rectangle of cells by its four bounds, which never change after construction;
 * contains tests a cell against all four bounds inclusively.
 */
package com.tf.cvcalc.doc;

/**
 * A rectangle of cells, all bounds inclusive.
 */
public class CellRange {
	private final int firstRow;
	private final int lastRow;
	private final int firstColumn;
	private final int lastColumn;

	/** Rows before columns: top, bottom, left, right. */
	public CellRange(int firstRow, int lastRow, int firstColumn, int lastColumn) {
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
	}

	public int getFirstRow() {
		return firstRow;
	}

	public int getLastRow() {
		return lastRow;
	}

	public int getFirstColumn() {
		return firstColumn;
	}

	public int getLastColumn() {
		return lastColumn;
	}

	public boolean contains(int row, int column) {
		// A range with rows 2 to 4 and columns 1 to 3 contains (4, 3) but not (5, 3); bounds are
		// not checked, so a first bound past its last matches no cell.
		return row >= firstRow && row <= lastRow && column >= firstColumn && column <= lastColumn;
	}
}
