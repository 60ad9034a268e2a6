/*
 * Builds the Font element for a cell format by looking up its font in the book's font table. Each
 * font property fills one fixed slot of an attribute array, and slots whose property is off stay
 * null.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.Font;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.doc.Book;

/**
 * ss:Font Element
 */
public class FontXmlWriter {
	/**
	 * Write <ss:Font> of a format's font
	 */
	public static void writeFont(XmlWriter writer, String tab, Book book, CellFormat format) {
		Font font = book.getFontTable().getFont(format.getFontIndex());
		// One slot per attribute, so the attribute order stays the same whatever is set.
		XmlAttribute[] arr = new XmlAttribute[8];
		arr[0] = new XmlAttribute("ss:FontName", XmlUtil.escape(font.getName()));
		arr[1] = new XmlAttribute("ss:Size", String.valueOf(font.getHeight()));
		// colour index 0 is automatic
		if (font.getColor() != 0) {
			arr[2] = new XmlAttribute("ss:Color", XmlUtil.getColorString(book, font.getColor()));
		}
		if (font.isBold()) {
			arr[3] = new XmlAttribute("ss:Bold", "1");
		}
		if (font.isItalic()) {
			arr[4] = new XmlAttribute("ss:Italic", "1");
		}
		if (font.isStrikeout()) {
			arr[5] = new XmlAttribute("ss:StrikeThrough", "1");
		}
		// 0x21 and 0x22 are the accounting underlines; any other value writes no Underline
		// attribute.
		switch (font.getUnderline()) {
		case Font.UNDERLINE_SINGLE: arr[6] = new XmlAttribute("ss:Underline", "Single"); break;
		case Font.UNDERLINE_DOUBLE: arr[6] = new XmlAttribute("ss:Underline", "Double"); break;
		case 0x21: arr[6] = new XmlAttribute("ss:Underline", "SingleAccounting"); break;
		case 0x22: arr[6] = new XmlAttribute("ss:Underline", "DoubleAccounting"); break;
		}
		if (font.isSuperscript() || font.isSubscript()) {
			// When both flags are set, superscript wins.
			arr[7] = new XmlAttribute("ss:VerticalAlign", font.isSuperscript() ? "Superscript" : "Subscript");
		}
		writer.writeElement(tab, "Font", arr, false, true);
	}
}
