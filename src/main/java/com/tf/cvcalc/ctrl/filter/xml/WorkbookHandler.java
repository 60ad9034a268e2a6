package com.tf.cvcalc.ctrl.filter.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.BookInfo;

/**
 * A book handler whose subclasses create the names and may defer the formulas: NamedRange
 * elements add no name here. The workbook settings are read into the info that
 * {@link #createWorkbookInfo()} gives and go to the book at the end.
 */
public abstract class WorkbookHandler extends BookHandler {
	private BookInfo workbookInfo;

	public WorkbookHandler(Book book) {
		super(book, true);
	}

	/**
	 * Creates the info that the workbook settings are read into.
	 */
	protected abstract BookInfo createWorkbookInfo();

	protected BookInfo getSettings() {
		if (workbookInfo == null) {
			workbookInfo = createWorkbookInfo();
		}
		return workbookInfo;
	}

	/**
	 * Subclasses create the names.
	 */
	protected void parseNamedRange(Attributes attributes) throws SAXException {
	}

	/**
	 * Gives the book the settings read.
	 */
	public void finishParsing() throws SAXException {
		BookInfo info = getSettings();
		BookInfo settings = book.getSettings();
		settings.setDate1904(info.isDate1904());
		settings.setWindow(info.getWindowX(), info.getWindowY(), info.getWindowWidth(), info.getWindowHeight());
	}
}
