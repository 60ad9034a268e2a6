package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.TextRun;

/**
 * The text of a text box or comment shape, as BIFF8's TXO record holds it: options (alignment,
 * lock), rotation, the text and its font runs.
 */
public class TextObjectInfo {
	private short options = 0x0212;
	private short rotation;
	private String text;
	private TextRun[] runs;

	public TextObjectInfo(String text, TextRun[] runs) {
		this.text = text == null ? "" : text;
		this.runs = runs;
	}

	/** Bits 1-3 horizontal, 4-6 vertical alignment, bit 9 text locked. */
	public short getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = (short) options;
	}

	/** 0 none, 1 stacked, 2 90 degrees counter-clockwise, 3 90 degrees clockwise. */
	public short getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = (short) rotation;
	}

	public String getText() {
		return text;
	}

	/** Sets the text; the runs of the old text go. */
	public void setText(String text) {
		this.text = text;
		this.runs = null;
	}

	/**
	 * The font runs, the last one at the text's end; a text given without runs has the default
	 * font's. Null for no text.
	 */
	public TextRun[] getRuns() {
		return runs != null || text.isEmpty() ? runs : new TextRun[] {new TextRun(0, 0), new TextRun(text.length(), 0)};
	}
}
