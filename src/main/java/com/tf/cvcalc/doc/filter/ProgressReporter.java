package com.tf.cvcalc.doc.filter;

/**
 * A filter that reports its progress between a minimum and a maximum.
 */
public interface ProgressReporter {

	int getMinProgress();

	int getMaxProgress();

	int getProgress();
}
