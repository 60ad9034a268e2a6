/*
 * Writes one self-closing ss:NamedRange element for a defined name, but only when the name's
 * formula renders as non-blank text. hasReferenceText and namedRangeAttributes each cast the book
 * to CalcBook and render the formula with the same toText arguments, so the check and the written
 * ss:RefersTo value agree.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;
import com.tf.cvcalc.doc.DefinedName;

/**
 * ss:NamedRange Element
 */
public class NamedRange implements XmlWriterConstant, XmlConstant {

	/**
	 * Write <ss:NamedRange>
	 */
	public static void writeNamedRange(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book, DefinedName name) {
		// A name whose reference text is null or blank produces no output at all.
		if (hasReferenceText(book, name)) {

			writer.writeElement(tab, "NamedRange", namedRangeAttributes(book,
					name), /* withChild */false, /* newLine */true);
		}
	}

	/**
	 * Checks whether the name's formula gives a non-blank reference text
	 */
	static boolean hasReferenceText(com.tf.cvcalc.doc.Book book, DefinedName name) {
		// A null name counts as having no reference text rather than causing a failure.
		if (name == null) {
			return false;
		}

		CalcBook xlBook = (CalcBook) book;
		String refText = xlBook.getFormulaSupport().getFormulaWriter().toText(name.getFormula(), true, -1, 0, 0);
		// Trimming makes whitespace-only text count as blank.
		if (refText == null || refText.trim().equals("")) {
			return false;
		}

		return true;
	}

	/**
	 * Gets attributes of <ss:NamedRange>
	 */
	private static XmlAttribute[] namedRangeAttributes(com.tf.cvcalc.doc.Book book, DefinedName name) {
		// Slot 2 stays null unless the name is hidden, and writeElement skips null slots.
		XmlAttribute[] arr = new XmlAttribute[3];

		// The name and the reference text are both escaped, since each goes into a quoted
		// attribute value.
		arr[0] = new XmlAttribute("ss:Name", XmlUtil.escape(name.getText()));

		CalcBook xlBook = (CalcBook) book;
		String refText = xlBook.getFormulaSupport().getFormulaWriter().toText(name.getFormula(), true, -1, 0, 0);
		arr[1] = new XmlAttribute("ss:RefersTo", XmlUtil.escape(refText));

		if (name.isHidden()) {
			arr[2] = new XmlAttribute("ss:Hidden", "1");
		}

		return arr;
	}
}
