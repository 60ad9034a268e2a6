package com.tf.cvcalc.doc.filter;

/**
 * A filter that exports a book and names the options it takes.
 */
public interface ExportFilter extends DocumentFilter {

	FilterOption[] getOptions();

	FilterOption[] getOptionTypes();
}
