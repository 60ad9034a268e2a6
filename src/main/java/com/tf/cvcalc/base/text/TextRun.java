package com.tf.cvcalc.base.text;

/**
 * A formatting run of a text: from character {@code start} on, the text uses the book's font
 * {@code fontIndex}.
 */
public class TextRun {
	private final short start;
	private final short fontIndex;

	public TextRun(int start, int fontIndex) {
		this.start = (short) start;
		this.fontIndex = (short) fontIndex;
	}

	public short getStart() {
		return start;
	}

	public short getFontIndex() {
		return fontIndex;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TextRun && ((TextRun) o).start == start && ((TextRun) o).fontIndex == fontIndex;
	}

	@Override
	public int hashCode() {
		return start * 31 + fontIndex;
	}
}
