package com.tf.calc.doc;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.DefinedName;

/**
 * A defined name of a calc book.
 */
public class CalcDefinedName extends DefinedName {
	/**
	 * @param sheetIndex the sheet of a sheet-scope name, or -1 for a book-scope name
	 * @param options the option flags of BIFF's NAME record
	 * @param index the name's index in the book, which the book's list already gives
	 */
	public CalcDefinedName(Book book, String name, byte[] formula, int sheetIndex, short options,
			int index, boolean hidden) {
		super(name, formula, sheetIndex, options);
		setHidden(hidden);
	}

	/** The error code of a name that stands for an error (its formula is one ptgErr). */
	private byte errorCode;

	public void setErrorCode(byte errorCode) {
		this.errorCode = errorCode;
	}
}
