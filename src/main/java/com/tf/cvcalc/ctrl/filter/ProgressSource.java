package com.tf.cvcalc.ctrl.filter;

/**
 * A filter that walks rows and tells which row it reached.
 */
public interface ProgressSource {

	int getRowCount();

	int getFirstRow();

	int getCurrentRow();
}
