package com.tf.cvcalc.doc;

/**
 * One piece of a header or footer section: literal text, a field (page number, date, ...) or a
 * font change, written in the header code syntax ("&P", "&\"Arial,Bold\"", "&12", ...).
 */
public class HeaderFooterItem {
	public static final int TEXT = 0, FONT = 16, FONT_SIZE = 17, COLOR = 18;
	/** The code letter of each type from 1 to 15 (page, pages, date, ..., subscript). */
	static final String LETTERS = " PNDTFAZGBIUESXY";

	private final int type;
	private final String text;

	/**
	 * @param text the literal text (TEXT), the font name and style (FONT), the size in points
	 *            (FONT_SIZE) or the colour (COLOR); ignored by the other types
	 */
	public HeaderFooterItem(int type, String text) {
		this.type = type;
		this.text = text;
	}

	/** The item in the header code syntax. */
	public String getCode() {
		switch (type) {
		case TEXT:
			return text.replace("&", "&&");
		case FONT:
			return "&\"" + text + "\"";
		case FONT_SIZE:
			return "&" + text;
		case COLOR:
			return "&K" + text;
		default:
			return "&" + LETTERS.charAt(type);
		}
	}

	public String toString() {
		return getCode();
	}
}
