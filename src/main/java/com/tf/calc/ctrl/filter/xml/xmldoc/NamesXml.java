package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.DefinedName;

/**
 * Names element
 */
public class NamesXml implements XmlWriterConstant {

	/**
	 * Write <ss:Names>
	 */
	public static void writeNames(XmlWriter writer, String tab,
			Book book, DefinedName[] nameArr) {

		// The Names element is written only when an entry is.
		boolean any = false;
		for (int iName = 0; iName < nameArr.length; iName++) {
			any |= isWritten(book, nameArr[iName]);
		}
		if (!any) {
			return;
		}
		writer.writeElement(tab, "Names", /* attributes */null,/*
																	 * withChild
																	 */true,/*
																			 * newLine
																			 */
		true);

		// write child elements
		writeNameEntries(writer, tab + " ", book, nameArr);

		writer
				.writeEndTag(tab, "Names",/* doExec */true);
	}

	/**
	 * Write names
	 */
	private static void writeNameEntries(XmlWriter writer, String tab,
			Book book, DefinedName[] nameArr) {
		// skip missing and blank names
		for (int iName = 0; iName < nameArr.length; iName++) {
			if (isWritten(book, nameArr[iName]))
				NamedRange.writeNamedRange(writer, tab, book, nameArr[iName]);
		}
	}

	/**
	 * Null entries, names that are null or only whitespace, and names without reference text are skipped.
	 */
	private static boolean isWritten(Book book, DefinedName name) {
		return name != null && name.getName() != null && !name.getText().trim().equals("")
				&& NamedRange.hasReferenceText(book, name);
	}
}
