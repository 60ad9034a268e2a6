package com.tf.cvcalc.doc.filter;

import java.io.IOException;

/**
 * A filter that writes a book through {@code setWriteOptions} and {@code write}.
 */
public interface BookWriter extends DocumentFilter {

	void setWriteOptions(FilterOptions options) throws IOException;

	boolean write() throws IOException;

	@Override
	default void configure(FilterContext context) throws IOException {
		setWriteOptions(context);
	}

	@Override
	default boolean execute() throws IOException {
		return write();
	}
}
