package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A supporting book (BIFF8's SUPBOOK) that extern sheets point at: this book itself, the add-in
 * functions, a link back into this book by URL, or another book with its URL, sheet names,
 * cached cell values (CRNs) and extern names.
 */
public class SupBook implements IndexedItem {
	public static final int EXTERNAL = 0;
	public static final int SELF = 1;
	public static final int ADD_IN = 2;
	public static final int INTERNAL = 3;

	private final int type;
	private final Book book;
	private final TextValue url;
	private final String[] sheetNames;
	private final List<List<CrnRecord>> crnLists = new ArrayList<>();
	private final ExternNameList externNames = new ExternNameList();

	/** The supporting book that stands for this book. */
	public SupBook(Book book) {
		this(SELF, book, null, null);
	}

	/**
	 * @param type {@link #EXTERNAL}, {@link #ADD_IN} or {@link #INTERNAL}
	 * @param url the encoded URL of the other book (null for add-ins)
	 * @param sheetNames the other book's sheets (null for add-ins)
	 */
	public SupBook(int type, TextValue url, String[] sheetNames) {
		this(type, null, url, sheetNames);
	}

	private SupBook(int type, Book book, TextValue url, String[] sheetNames) {
		this.type = type;
		this.book = book;
		this.url = url;
		this.sheetNames = sheetNames;
	}

	public boolean isSelf() {
		return type == SELF;
	}

	public boolean isAddIn() {
		return type == ADD_IN;
	}

	/** True for a link whose URL points back into this book. */
	public boolean isInternal() {
		return type == INTERNAL;
	}

	public TextValue getUrl() {
		return url;
	}

	public String[] getSheetNames() {
		return sheetNames;
	}

	public int getSheetCount() {
		if (book != null) {
			return book.getSheetCount();
		}
		return sheetNames == null ? (isAddIn() ? 1 : 0) : sheetNames.length;
	}

	/** The cached cell values, one list a sheet; empty when the book has none. */
	public List<List<CrnRecord>> getCrnLists() {
		return crnLists;
	}

	/** The cached values of one sheet, or null. */
	public CrnRecord[] getCrns(int sheet) {
		if (sheet >= crnLists.size() || crnLists.get(sheet).isEmpty()) {
			return null;
		}
		return crnLists.get(sheet).toArray(new CrnRecord[0]);
	}

	public void addCrn(int sheet, CrnRecord crn) {
		while (crnLists.size() <= sheet) {
			crnLists.add(new ArrayList<>());
		}
		crnLists.get(sheet).add(crn);
	}

	public ExternNameList getExternNames() {
		return externNames;
	}
}
