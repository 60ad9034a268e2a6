package com.tf.calc.doc;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.DefinedName;

/**
 * A defined name of a calc book: a {@link DefinedName} that knows its book and its index there,
 * and the error code of a name whose formula is a lone error value.
 */
public class CalcDefinedName extends DefinedName {
	private final Book book;
	private final int index;
	private byte errorCode = -1;

	/**
	 * @param sheetIndex the sheet of a sheet-scope name, or -1 for a book-scope name
	 * @param options the option flags of BIFF's NAME record
	 * @param index the name's index in the book
	 */
	public CalcDefinedName(Book book, String name, byte[] formula, int sheetIndex, short options,
			int index, boolean hidden) {
		super(name, formula, sheetIndex, options);
		this.book = book;
		this.index = index;
		setHidden(hidden);
	}

	public Book getBook() {
		return book;
	}

	public int getIndex() {
		return index;
	}

	/** The BIFF error code of a name that stands for an error, or -1. */
	public byte getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(byte errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public CalcDefinedName clone() {
		return (CalcDefinedName) super.clone();
	}
}
