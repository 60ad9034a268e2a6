package com.tf.cvcalc.doc;

/**
 * One piece of a header or footer section: literal text, a field (page number, date, ...) or a
 * font change, written in the header code syntax ("&P", "&\"Arial,Bold\"", "&12", ...).
 */
public class HeaderFooterItem {
	public static final int TEXT = 0, PAGE = 1, PAGES = 2, DATE = 3, TIME = 4, FILE = 5, SHEET = 6,
			PATH = 7, PICTURE = 8, BOLD = 9, ITALIC = 10, UNDERLINE = 11, DOUBLE_UNDERLINE = 12,
			STRIKEOUT = 13, SUPERSCRIPT = 14, SUBSCRIPT = 15, FONT = 16, FONT_SIZE = 17, COLOR = 18;
	/** The code letter of each type from PAGE to SUBSCRIPT. */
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

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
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
