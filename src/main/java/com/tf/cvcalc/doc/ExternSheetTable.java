package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexedList;

/**
 * The book's extern sheet entries, that 3-D references and names point at by index.
 */
public class ExternSheetTable extends IndexedList {
	private final Book book;

	public ExternSheetTable(Book book) {
		this.book = book;
	}

	public int getEntryCount() {
		return getCount();
	}

	/** The index of the entry for these sheets of a supporting book; a new entry is added. */
	public int getIndex(int supBookIndex, int firstSheet, int lastSheet) {
		ExternSheet sheet = new ExternSheet(supBookIndex, firstSheet, lastSheet);
		int i = items.indexOf(sheet);
		return i >= 0 ? i : add(sheet);
	}

	/** The index of the entry for one sheet of this book. */
	public int getSheetIndex(int sheet) {
		return getIndex(book.getSupBooks().getSelfIndex(), sheet, sheet);
	}
}
