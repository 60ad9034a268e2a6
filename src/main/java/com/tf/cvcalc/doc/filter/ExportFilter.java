package com.tf.cvcalc.doc.filter;

public interface ExportFilter extends DocumentFilter {
}
