package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.CellEntry;
import com.tf.cvcalc.base.util.IndexedItem;

/**
 * A cell of a sheet: its position, its cell format and one value of its type. A text cell holds
 * the index of its text in the book's shared string table.
 */
public class Cell implements com.tf.cvcalc.base.util.Cell, CellEntry, IndexedItem {
	public static final short BLANK = 0;
	public static final short NUMBER = 1;
	public static final short TEXT = 2;
	public static final short BOOLEAN = 3;
	public static final short ERROR = 4;
	public static final short FORMULA = 5;

	private final int row;
	private final int col;
	private final short styleIndex;
	private final short type;
	/** The number, the shared string index, the boolean (1 true) or the error code. */
	private double value;

	public Cell(int row, int col, short styleIndex, short type) {
		this.row = row;
		this.col = col;
		this.styleIndex = styleIndex;
		this.type = type;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public short getStyleIndex() {
		return styleIndex;
	}

	public short getFormatIndex() {
		return getStyleIndex();
	}

	/** One of BLANK, NUMBER, TEXT, BOOLEAN, ERROR, FORMULA. */
	public short getType() {
		return type;
	}

	/** The type of the value the cell shows: its own type, or a formula's result type. */
	public short getValueType() {
		return type;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getRunKey() {
		return row;
	}

	public boolean isSeparated() {
		return type == FORMULA;
	}
}
