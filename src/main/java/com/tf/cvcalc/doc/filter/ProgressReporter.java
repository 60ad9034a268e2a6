package com.tf.cvcalc.doc.filter;

/**
 * A filter that advances through the sheets of a book.
 */
public interface ProgressReporter {
}
