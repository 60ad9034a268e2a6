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

	public void setText(String text) {
		this.text = text;
	}

	/** The font runs, or null. */
	public TextRun[] getRuns() {
		return runs;
	}
}
