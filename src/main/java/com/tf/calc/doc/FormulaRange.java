package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;

import java.util.ArrayList;

/**
 * A formula (BIFF8 tokens) that a range of cells shares.
 */
public class FormulaRange {
	private final CellRange range;
	private final byte[] formula;

	public FormulaRange(CellRange range, byte[] formula) {
		this.range = range;
		this.formula = formula;
	}

	public CellRange getRange() {
		return range;
	}

	public byte[] getFormula() {
		return formula;
	}

	/**
	 * The formula ranges of a sheet.
	 */
	public static class Table extends ArrayList<FormulaRange> {
		/** The range that holds the cell, or null. */
		public FormulaRange find(int row, int column) {
			for (FormulaRange range : this) {
				if (range.getRange().contains(row, column)) {
					return range;
				}
			}
			return null;
		}

		/** The range that holds the cell, or null. */
		public FormulaRange find(FormulaCell cell) {
			return find(cell.getRow(), cell.getCol());
		}
	}
}
