package com.tf.cvcalc.doc.filter;

/**
 * Builds the filter for a file type id.
 */
public interface FilterFactory {

	DocumentFilter createFilter(int fileType);
}
