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

		// The Names element is always opened and closed, even when every entry is skipped.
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
			// Null entries, and names that are null or only whitespace, are skipped.
			if (nameArr[iName] != null && nameArr[iName].getName() != null && !nameArr[iName].getName().trim().equals(""))
				NamedRange.writeNamedRange(writer, tab, book, nameArr[iName]);
		}
	}
}
