package com.tf.calc.doc;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.Sheet;

/**
 * The drawing page of a chart sheet: a sheet with no cells whose shapes hold the chart.
 */
public class EmbeddedSheet extends Sheet {
	public EmbeddedSheet(Book book, int index) {
		super(book, index);
	}
}
