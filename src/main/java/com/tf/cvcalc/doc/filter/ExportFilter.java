package com.tf.cvcalc.doc.filter;

/**
 * A filter that exports a book.
 */
public interface ExportFilter extends DocumentFilter {
}
