package com.tf.calc.ctrl.filter.xml;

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
	/**
	 * Holds raw formula text; parsing waits until all sheets exist.
	 */
	FormulaEntry( int s, int r, int c, String f ) {
		sheet = s;
		row = r;
		col = c;
		formula = f;
	}
}
