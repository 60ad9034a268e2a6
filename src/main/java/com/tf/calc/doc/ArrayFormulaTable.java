package com.tf.calc.doc;

/**
 * The array formulas of a sheet.
 */
public class ArrayFormulaTable extends FormulaRange.Table {
	@Override
	public ArrayFormula find(int row, int column) {
		return (ArrayFormula) super.find(row, column);
	}
}
