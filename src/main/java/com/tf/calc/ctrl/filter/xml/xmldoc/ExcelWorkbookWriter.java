/*
 * Writes the ExcelWorkbook element of the book's settings. Window size and position appear only
 * when both sizes are positive; active and first visible sheet only when above 0; the 1904 date
 * system and precision-as-displayed only as empty flag elements when set. The two protection
 * elements are always written.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.BookInfo;

/**
 * x:ExcelWorkbook Element
 */
public class ExcelWorkbookWriter {
	/**
	 * Write <x:ExcelWorkbook>: window, active and first visible sheet, protection and date system
	 */
	public static void writeExcelWorkbook(XmlWriter writer, String tab, Book book) {
		BookInfo settings = book.getSettings();
		String t = tab + " ";
		writer.writeElement(tab, "ExcelWorkbook",
				new XmlAttribute[] {new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:excel")}, true, true);
		// All four window elements are written or skipped together, based only on the two sizes;
		// the position may be 0.
		if (settings.getWindowHeight() > 0 && settings.getWindowWidth() > 0) {
			writer.writeTextElement(t, "WindowHeight", null, String.valueOf(settings.getWindowHeight()));
			writer.writeTextElement(t, "WindowWidth", null, String.valueOf(settings.getWindowWidth()));
			writer.writeTextElement(t, "WindowTopX", null, String.valueOf(settings.getWindowX()));
			writer.writeTextElement(t, "WindowTopY", null, String.valueOf(settings.getWindowY()));
		}
		if (book.getActiveSheetIndex() > 0) {
			writer.writeTextElement(t, "ActiveSheet", null, String.valueOf(book.getActiveSheetIndex()));
		}
		if (book.getFirstVisibleTab() > 0) {
			writer.writeTextElement(t, "FirstVisibleSheet", null, String.valueOf(book.getFirstVisibleTab()));
		}
		if (settings.isDate1904()) {
			writer.writeElement(t, "Date1904", null, false, true);
		}
		if (settings.isPrecisionAsDisplayed()) {
			writer.writeElement(t, "PrecisionAsDisplayed", null, false, true);
		}
		// Written even when false, as True or False text.
		writer.writeTextElement(t, "ProtectStructure", null, book.isProtected() ? "True" : "False");
		writer.writeTextElement(t, "ProtectWindows", null, book.isWindowProtected() ? "True" : "False");
		writer.writeEndTag(tab, "ExcelWorkbook", true);
	}
}
