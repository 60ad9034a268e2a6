package com.tf.cvcalc.doc.filter;

public interface BookWriter extends DocumentFilter {
}
