package com.tf.calc.ctrl.filter.xml;

import com.tf.cvcalc.doc.Cell;

/**
 * This class contains a cell's position and formula
 * string, which are applied after all sheets are loaded.
 *
 */
class FormulaEntry {
	int sheet = 0;
	int row = 0;
	int col = 0;
	
	String formula;
	/** The cell as the file gave it: its value is the formula's cached result. */
	Cell valueCell;
	/**
	 * Holds raw formula text; parsing waits until all sheets exist.
	 */
	FormulaEntry( int s, int r, int c, String f, Cell v ) {
		sheet = s;
		row = r;
		col = c;
		formula = f;
		valueCell = v;
	}
}
