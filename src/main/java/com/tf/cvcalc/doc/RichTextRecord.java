package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.FormatRun;

/**
 * A text as a BIFF string record carries it: the text, its runs, and up to two leading
 * character codes written before the text (-1 when absent).
 */
public class RichTextRecord extends RichText {
	private final int firstIndex;
	private final int secondIndex;

	public RichTextRecord(String text, FormatRun[] runs, int firstIndex, int secondIndex) {
		super(text, runs);
		this.firstIndex = firstIndex;
		this.secondIndex = secondIndex;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getSecondIndex() {
		return secondIndex;
	}
}
