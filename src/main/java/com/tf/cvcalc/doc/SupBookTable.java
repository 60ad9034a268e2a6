package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexedList;

/**
 * The book's supporting books, in the order extern sheets index them.
 */
public class SupBookTable extends IndexedList {
	private final Book book;

	public SupBookTable(Book book) {
		this.book = book;
	}

	public int getEntryCount() {
		return getCount();
	}

	/** The index of the supporting book that stands for this book; it is added when absent. */
	public int getSelfIndex() {
		for (int i = 0; i < getCount(); i++) {
			if (((SupBook) getItem(i)).isSelf()) {
				return i;
			}
		}
		return add(new SupBook(book));
	}
}
