/*
 * Holds one font's attributes in plain mutable fields. The superscript and subscript setters keep
 * the two flags from both being set. equals compares every attribute, so a table lookup by
 * equality, such as FontTable's indexOf, finds an existing font that matches on all of them.
 */
package com.tf.cvcalc.base.format;

import java.util.Objects;

/**
 * A font of the book's font table: name, height in points, colour index (0 automatic), style.
 */
public class Font {
	public static final byte UNDERLINE_NONE = 0;
	public static final byte UNDERLINE_SINGLE = 1;
	public static final byte UNDERLINE_DOUBLE = 2;

	private String name;
	private int height;
	private short color;
	private boolean bold;
	private boolean italic;
	private boolean strikeout;
	private boolean superscript;
	private boolean subscript;
	/**
	 * Starts at 0, UNDERLINE_NONE; setUnderline stores any byte as given, including codes beyond
	 * the three constants.
	 */
	private byte underline;

	public Font(String name, int height) {
		this.name = name;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The height in points. */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The colour index in the book's palette; 0 is automatic. */
	public short getColor() {
		return color;
	}

	public void setColor(short color) {
		this.color = color;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isStrikeout() {
		return strikeout;
	}

	public void setStrikeout(boolean strikeout) {
		this.strikeout = strikeout;
	}

	public boolean isSuperscript() {
		return superscript;
	}

	public void setSuperscript(boolean superscript) {
		this.superscript = superscript;
		// Turning superscript on clears subscript; turning it off leaves subscript unchanged.
		if (superscript) {
			subscript = false;
		}
	}

	public boolean isSubscript() {
		return subscript;
	}

	public void setSubscript(boolean subscript) {
		this.subscript = subscript;
		if (subscript) {
			superscript = false;
		}
	}

	/** The underline as BIFF codes it: 0 none, 1 single, 2 double, 0x21 and 0x22 accounting. */
	public byte getUnderline() {
		return underline;
	}

	public void setUnderline(byte underline) {
		this.underline = underline;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Font)) {
			return false;
		}
		Font f = (Font) o;
		// Compares all nine fields, so two fonts that differ only in strikeout are not equal.
		return Objects.equals(name, f.name) && height == f.height && color == f.color && bold == f.bold
				&& italic == f.italic && strikeout == f.strikeout && superscript == f.superscript
				&& subscript == f.subscript && underline == f.underline;
	}

	@Override
	public int hashCode() {
		// Hashes six of the fields that equals compares. Equal fonts agree on those six, so the
		// hash stays consistent with equals; fonts that differ only in strikeout, superscript or
		// subscript get the same hash.
		return Objects.hash(name, height, color, bold, italic, underline);
	}
}
