package com.tf.calc.doc;

import com.tf.cvcalc.base.util.CellEntry;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.Sheet;

/**
 * A sheet of the calc document, with the array and shared formulas its cells use.
 */
public class CalcSheet extends Sheet {
	private final ArrayFormulaTable arrayFormulas = new ArrayFormulaTable();
	private final FormulaRange.Table sharedFormulas = new FormulaRange.Table();

	public CalcSheet(Book book, int index) {
		super(book, index);
	}

	public ArrayFormulaTable getArrayFormulas() {
		return arrayFormulas;
	}

	/** The shared formulas ({@link com.tf.cvcalc.doc.SharedFormula}s). */
	public FormulaRange.Table getSharedFormulas() {
		return sharedFormulas;
	}

	/** The cell, or null. */
	public CellEntry getCellEntry(int row, int column) {
		return getCell(row, column);
	}

	/** Puts the formula cell in its place on the sheet. */
	public void registerFormulaCell(FormulaCell cell) {
		if (getCell(cell.getRow(), cell.getCol()) != cell) {
			setCell(cell);
		}
	}
}
