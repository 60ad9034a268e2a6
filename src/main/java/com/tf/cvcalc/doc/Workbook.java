package com.tf.cvcalc.doc;

/**
 * The book as the chart filter names it: every {@link Book} is one.
 */
public abstract class Workbook {
}
