package com.tf.cvcalc.base.util;

/**
 * A cell as a row hands it out: its format and the key that tells which cells may share one
 * multiple-cell record.
 */
public interface Cell {
	/** Index of the cell format (0 is the default format). */
	short getFormatIndex();

	/** Cells with equal keys lie in one row and may be written as one run. */
	int getRunKey();

	/** True when the cell must not join a run of neighbouring value cells (a formula cell). */
	boolean isSeparated();
}
