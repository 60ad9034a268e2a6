package com.tf.cvcalc.doc;

import com.tf.calc.doc.FormulaRange;

/**
 * A formula entered over a range of cells as one array formula.
 */
public class ArrayFormula extends FormulaRange {
	private final byte options;

	/** @param options the ARRAY record's option flags (0x01 always recalculate) */
	public ArrayFormula(CellRange range, byte[] formula, byte options) {
		super(range, formula);
		this.options = options;
	}

	public byte getOptions() {
		return options;
	}
}
