package com.tf.cvcalc.base.util;

/**
 * A cell as a sheet hands it out by position.
 */
public interface CellEntry {
	/** Index of the cell format (0 is the default format). */
	short getStyleIndex();
}
