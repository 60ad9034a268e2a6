package com.tf.cvcalc.doc;

import com.tf.calc.doc.FormulaRange;

/**
 * A formula that a range of cells shares, each cell reading it relative to itself.
 */
public class SharedFormula extends FormulaRange {
	/** @param reserved the record's reserved byte, not kept */
	public SharedFormula(CellRange range, byte[] formula, byte reserved) {
		super(range, formula);
	}
}
