package com.tf.cvcalc.doc.filter;

import java.io.IOException;

/**
 * A filter that reads or writes a book. It runs as {@code configure(context)} then {@code execute()}.
 */
public interface DocumentFilter {

	/**
	 * Takes the book, path, streams and properties this run works with.
	 */
	void configure(FilterContext context) throws IOException;

	/**
	 * Runs the filter; true when it finished.
	 */
	boolean execute() throws IOException;
}
