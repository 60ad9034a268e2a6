package com.tf.cvcalc.ctrl.filter;

/**
 * A filter that walks the rows of a sheet.
 */
public interface ProgressSource {
}
