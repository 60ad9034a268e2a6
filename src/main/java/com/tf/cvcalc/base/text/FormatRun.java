package com.tf.cvcalc.base.text;

/**
 * A formatting run of a rich text, as BIFF strings carry them: a character position and a font
 * index.
 */
public class FormatRun extends TextRun {
	public FormatRun(int position, int fontIndex) {
		super(position, fontIndex);
	}

	public short getPosition() {
		return getStart();
	}
}
