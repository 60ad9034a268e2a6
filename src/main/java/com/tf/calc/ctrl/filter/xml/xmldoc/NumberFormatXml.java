/*
 * Writes a self-closing ss:NumberFormat element for a cell format. The format is found by the
 * cell's format index in the book's format table. A general format leaves the attribute array's
 * only slot null, so the element is written without ss:Format.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;

/**
 * ss:NumberFormat element
 */
public class NumberFormatXml implements XmlWriterConstant, XmlConstant {

	/**
	 * Write <ss:NumberFormat>
	 */
	public static void writeNumberFormat(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book, CellFormat xf) {
		writer.writeElement(tab, "NumberFormat", numberFormatAttributes(book,
				xf), /* withChild */false, /* newLine */true);
		// With doExec false, nothing is written, because the element is already self-closed.
		writer.writeEndTag(tab, "NumberFormat", /* doExec */false);
	}

	/**
	 * Gets attributes of <ss:NumberFormat>
	 */
	private static XmlAttribute[] numberFormatAttributes(com.tf.cvcalc.doc.Book book,
			CellFormat xf) {
		XmlAttribute[] arr = new XmlAttribute[1];

		// get the format string
		NumberFormat fmt = book.getFormatTable().getFormat(xf.getFormatIndex());
		
		// The format string is escaped before it goes into the quoted attribute value.
		if (!fmt.isGeneral()) {
			String formatString = XmlUtil.escape(fmt
					.getFormatString(true));
			arr[0] = new XmlAttribute("ss:Format", formatString);
		}
		return arr;
	}
}
