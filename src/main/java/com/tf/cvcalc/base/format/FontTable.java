package com.tf.cvcalc.base.format;

import java.util.ArrayList;

/**
 * A book's fonts. Font 0, the default, is Arial 10. BIFF skips font index 4, so a file's
 * indexes from 5 up are one less here.
 */
public class FontTable {
	private final ArrayList<Font> fonts = new ArrayList<>();

	public FontTable() {
		fonts.add(new Font("Arial", 10));
	}

	public int getCount() {
		return fonts.size();
	}

	public Font getFont(short index) {
		return index >= 0 && index < fonts.size() ? fonts.get(index) : null;
	}

	/** Puts a font at an index, as a file gives it; index 0 replaces the default font. */
	public void set(int index, Font font) {
		if (index < fonts.size()) {
			fonts.set(index, font);
		} else {
			fonts.add(font);
		}
	}

	/** Adds a font at the next index. */
	public int add(Font font) {
		fonts.add(font);
		return fonts.size() - 1;
	}

	/** The index of an equal font; a font not yet in the table is added. */
	public short getIndex(Font font) {
		int i = fonts.indexOf(font);
		return (short) (i >= 0 ? i : add(font));
	}
}
