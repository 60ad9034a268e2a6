package com.tf.calc.doc;

import com.tf.cvcalc.doc.Cell;

/**
 * A cell of the calc document.
 */
public class CalcCell extends Cell {
	/** @param type one of the cell types of {@link Cell} */
	public CalcCell(int row, int col, short styleIndex, short type) {
		super(row, col, styleIndex, type);
	}
}
