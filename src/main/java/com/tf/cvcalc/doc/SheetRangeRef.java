package com.tf.cvcalc.doc;

/**
 * A range of cells on the sheet with the given index.
 */
public class SheetRangeRef extends RangeReference {
	public SheetRangeRef(int sheetIndex, CellRange range) {
		super(sheetIndex, range);
	}
}
