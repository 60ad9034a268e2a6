package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;

/**
 * An array formula of the calc document.
 */
public class ArrayFormula extends com.tf.cvcalc.doc.ArrayFormula {
	public ArrayFormula(CellRange range, byte[] tokens) {
		super(range, tokens, (byte) 0);
	}

	public byte[] getTokens() {
		return getFormula();
	}
}
