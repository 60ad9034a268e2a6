package com.tf.cvcalc.doc.filter;

import java.io.IOException;

/**
 * A filter that saves a book through {@code setInput} and {@code save}.
 */
public interface FilterSaver extends DocumentFilter {

	void setInput(FilterContext context) throws IOException;

	boolean save() throws IOException;

	@Override
	default void configure(FilterContext context) throws IOException {
		setInput(context);
	}

	@Override
	default boolean execute() throws IOException {
		return save();
	}
}
