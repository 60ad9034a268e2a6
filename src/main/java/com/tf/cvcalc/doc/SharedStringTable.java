package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.util.IndexedItem;
import com.tf.cvcalc.base.util.IndexedList;

import java.util.HashMap;

/**
 * The book's shared strings: each distinct text (with its runs) is kept once, and text cells
 * hold its index.
 */
public class SharedStringTable extends IndexedList {
	private final HashMap<RichText, Integer> indexes = new HashMap<>();

	/** The index of a string; a string not yet in the table is added. */
	public int add(String text) {
		return add(text, null);
	}

	public int add(String text, FormatRun[] runs) {
		return add(new SharedString(text, runs));
	}

	@Override
	public int add(IndexedItem item) {
		Integer index = indexes.get(item);
		if (index == null) {
			index = super.add(item);
			indexes.put((RichText) item, index);
		}
		return index;
	}

	public SharedString get(int index) {
		return (SharedString) getItem(index);
	}
}
