package com.tf.cvcalc.ctrl.filter.xml;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.Book;

/**
 * Text and unit helpers of the SpreadsheetML writer.
 */
public class XmlUtil {
	/**
	 * Escapes text for element content and attribute values: markup characters become entities,
	 * line breaks and tabs character references (kept in attributes), other control characters,
	 * which XML 1.0 cannot hold, are dropped. Null gives "".
	 */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append("&#9;"); break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The colour (0xRRGGBB) of a document colour index in the book's palette; 56, the system's
	 * foreground, is black, and 57, the system's background, white.
	 */
	public static int getColor(Book book, int colorIndex) {
		return colorIndex == 57 ? 0xFFFFFF : book.getPalette().getColor(colorIndex);
	}

	/** A colour as SpreadsheetML writes it: #RRGGBB. */
	public static String toColorString(int rgb) {
		return String.format("#%06X", rgb & 0xFFFFFF);
	}

	/** The #RRGGBB text of a document colour index. */
	public static String getColorString(Book book, int colorIndex) {
		return toColorString(getColor(book, colorIndex));
	}

	/**
	 * A margin in twips as SpreadsheetML holds it, in inches rounded to 1/1000. SpreadsheetML
	 * margins are always inches, so the unit flag that callers pass changes nothing.
	 */
	public static double convertMargin(int twips, boolean inches) {
		return Math.round(UnitConverter.toInches(twips) * 1000) / 1000.0;
	}

	/**
	 * The position of an unfrozen split as SpreadsheetML's SplitHorizontal and SplitVertical
	 * hold it: twips, the unit the sheet keeps it in.
	 */
	public static double convertSplit(int twips) {
		return twips;
	}
}
