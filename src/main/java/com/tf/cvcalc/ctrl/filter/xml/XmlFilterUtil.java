package com.tf.cvcalc.ctrl.filter.xml;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.HeaderFooterItem;
import com.tf.cvcalc.doc.Sheet;

/**
 * Helpers of the SpreadsheetML style and page writers; the text and unit ones are XmlUtil's.
 */
public class XmlFilterUtil extends XmlUtil {
	/**
	 * The colour (0xRRGGBB) of a format's fill (its pattern foreground); the automatic one (56)
	 * is the window's background, white.
	 */
	public static int getFillColor(Book book, CellFormat format) {
		return format.getFillForeground() == 56 ? 0xFFFFFF : getColor(book, format.getFillForeground());
	}

	/**
	 * A header or footer item in the header code syntax of x:Data ("&amp;P", text with "&amp;&amp;"),
	 * escaped, as it goes into the attribute after the escaped section codes.
	 */
	public static String toHeaderFooterText(Sheet sheet, HeaderFooterItem item) {
		return escape(item.getCode());
	}
}
