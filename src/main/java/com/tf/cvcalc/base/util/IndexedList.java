package com.tf.cvcalc.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items addressed by their index.
 */
public class IndexedList {
	protected final List<IndexedItem> items = new ArrayList<IndexedItem>();

	public int getCount() {
		return items.size();
	}

	public IndexedItem[] getItems() {
		return items.toArray(new IndexedItem[items.size()]);
	}

	public IndexedItem getItem(int index) {
		return items.get(index);
	}

	/** Appends the item and returns its index. */
	public int add(IndexedItem item) {
		items.add(item);
		return items.size() - 1;
	}
}
