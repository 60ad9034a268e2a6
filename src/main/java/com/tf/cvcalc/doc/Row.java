package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.base.util.IndexedList;

import java.util.TreeMap;

/**
 * A row of a sheet: its format and its cells by column.
 */
public class Row {
	private final RowFormat format = new RowFormat();
	private final TreeMap<Integer, Cell> cells = new TreeMap<Integer, Cell>();

	/** The cell in the column, or null. */
	public com.tf.cvcalc.base.util.Cell getCell(int column) {
		return cells.get(column);
	}

	Cell get(int column) {
		return cells.get(column);
	}

	void put(Cell cell) {
		cells.put(cell.getCol(), cell);
	}

	/** The row's cells in column order. */
	public IndexedList getCells() {
		IndexedList list = new IndexedList();
		for (Cell cell : cells.values()) {
			list.add(cell);
		}
		return list;
	}

	public boolean isEmpty() {
		return cells.isEmpty();
	}

	/** The first and last column holding a cell; 0 and -1 for a row without cells. */
	public IndexRange getColumnRange() {
		return cells.isEmpty() ? new IndexRange(0, -1) : new IndexRange(cells.firstKey(), cells.lastKey());
	}

	public RowFormat getFormat() {
		return format;
	}

	public RowFormat getRowInfo() {
		return getFormat();
	}
}
