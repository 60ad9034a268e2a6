package com.tf.cvcalc.doc.filter;

public interface FilterSaver extends DocumentFilter {
}
