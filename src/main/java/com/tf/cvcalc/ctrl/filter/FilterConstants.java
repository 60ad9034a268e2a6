package com.tf.cvcalc.ctrl.filter;

/**
 * Constants shared by the filters.
 */
public interface FilterConstants {

	/**
	 * The field separator of comma-separated text.
	 */
	String DEFAULT_SEPARATOR = ",";
}
