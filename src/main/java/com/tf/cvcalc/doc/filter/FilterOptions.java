package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.doc.Book;

/**
 * The options a book writer takes: the book and the path it writes to.
 */
public interface FilterOptions {

	Book getBook();

	String getTarget();
}
