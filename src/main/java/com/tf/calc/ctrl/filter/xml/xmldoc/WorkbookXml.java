/*
 * Writes the root Workbook element with its namespace declarations, then its children in a fixed
 * order: document properties, workbook settings, styles, book-scope defined names and each
 * worksheet. Each child is indented one space deeper, and the closing tag follows. Most children
 * are delegated to other writers, and this class itself only collects the book-scope names and
 * filters the sheets.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;
import com.tf.cvcalc.doc.DefinedName;

/**
 * Workbook Element
 */
public class WorkbookXml implements XmlWriterConstant {
	/**
	 * Write <workbook>
	 */
	public static void writeWorkbook(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book) {
		// withChild true leaves the start tag open. The end tag at the bottom closes it, so every
		// child must be written between the two calls.
		writer.writeElement(tab, "Workbook",
				workbookNamespaces(), /* withChild */true, /* newLine */true);

		// write child elements
		writeDocumentProperties(writer, tab + " ", book);
		writeExcelWorkbook(writer, tab + " ", book);
		writeStyles(writer, tab + " ", book);
		writeDefinedNames(writer, tab + " ", book);
		writeWorksheets(writer, tab + " ", book);

		writer.writeEndTag(tab, "Workbook", /* doExec */true);
	}

	/**
	 * Write <DocumentProperties>
	 */
	private static void writeDocumentProperties(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book) {
		DocumentPropertiesWriter.writeDocumentProperties(writer, tab,
				book.getDocumentProperties());
	}

	/**
	 * Write <ExcelWorkbook>
	 */
	private static void writeExcelWorkbook(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book) {
		ExcelWorkbookWriter.writeExcelWorkbook(writer, tab, book);
	}

	/**
	 * Write <Styles>
	 */
	private static void writeStyles(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book) {
		StylesWriter.writeStyles(writer, tab, book);
	}

	/**
	 * Write <Names>
	 */
	private static void writeDefinedNames(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book) {
		// only book scope names are written in <names>
		DefinedName[] nameArr = book.getNames();
		// bookNames starts with five slots and grows by one whenever it is full, so it can end
		// with trailing null slots. For example, two book names leave slots 2 to 4 null, and
		// NamesXml's isWritten check skips those null entries.
		DefinedName[] bookNames = null;
		int count = 0;

		// A null nameArr means no names, and the loop body never runs.
		for (int iName = 0; nameArr != null && iName < nameArr.length; iName++) {
			// write book scope name only.
			if (nameArr[iName].isBookScope()) {
				if (bookNames == null) {
					bookNames = new DefinedName[5];
				}

				if (bookNames.length < count + 1) {
					DefinedName[] temp = new DefinedName[bookNames.length + 1];
					System.arraycopy(bookNames, 0, temp, 0, bookNames.length);
					bookNames = temp;
				}

				bookNames[count] = nameArr[iName];
				count++;
			}
		}

		// bookNames stays null when no name is book scope, and then no Names element is written.
		if (bookNames != null) {
			NamesXml.writeNames(writer, tab, book, bookNames);
		}
	}

	/**
	 * Write <Worksheet>
	 */
	private static void writeWorksheets(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book) {
		for (int iSheet = 0; iSheet < book.getSheetCount(); iSheet++) {
			// Sheets of type 2 are skipped, and every other type is written as a worksheet.
			if (book.getSheet(iSheet).getSheetType() != 2) {
				WorksheetXml.writeWorksheet(writer, tab, book.getSheet(iSheet));
			}
		}
	}

	/**
	 * Return the Workbook namespaces
	 */
	private static XmlAttribute[] workbookNamespaces() {
		// The array holds five declarations, and the default and ss prefixes share the same
		// spreadsheet namespace URN.
		XmlAttribute[] arr = new XmlAttribute[5];

		arr[0] = new XmlAttribute("xmlns",
				"urn:schemas-microsoft-com:office:spreadsheet");
		arr[1] = new XmlAttribute("xmlns:o",
				"urn:schemas-microsoft-com:office:office");
		arr[2] = new XmlAttribute("xmlns:x",
				"urn:schemas-microsoft-com:office:excel");
		arr[3] = new XmlAttribute("xmlns:ss",
				"urn:schemas-microsoft-com:office:spreadsheet");
		arr[4] = new XmlAttribute("xmlns:html",
				"http://www.w3.org/TR/REC-html40");

		return arr;
	}
}
