/*
 * Writes the Styles element with one Style child for each entry of the book's cell format list, in
 * list order.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.common.debug.Debug;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.CellFormatList;
import com.tf.cvcalc.ctrl.filter.xml.XmlFilterConstants;
import com.tf.cvcalc.doc.Book;

/*
 * Styles Writer
 */
public class StylesWriter
		implements XmlFilterConstants {
	/**
	 * Style 정보들을 기록한다.
	 */
	public static void writeStyles(XmlWriter writer, String indent, Book book) {
		writer.writeElement(indent, "Styles", null, true, true);
		writeStyleList(writer, indent + " ", book);
		writer.writeEndTag(indent, "Styles", true);
	}

	/**
	 * 스타일 갯수만큼 스타일 정보를 기록한다.
	 */
	private static void writeStyleList(XmlWriter writer, String indent, Book book) {
		CellFormatList styles = book.getCellFormatList();

		if (Debug.ENABLED) {
			System.out.println("# Style count : " + styles.getCount());
		}

		// Style들의 list
		for (int i = 0; i < styles.getCount(); i++) {
			CellFormat style = styles.getFormat(i);
			// The loop index is the style index. Entry 0 becomes the Default style, named Normal,
			// and entry 5 gets ID s5, the same ID a table with style index 5 refers to.
			StyleWriter.writeStyle(writer, indent, book, style, i);
		}
	}
}
