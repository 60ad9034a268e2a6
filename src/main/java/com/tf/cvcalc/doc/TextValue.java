package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.FormatRun;

/**
 * A text with leading and trailing codes, such as an encoded BIFF file URL (code 1 marks an
 * encoded URL, 2 a reference to this book); -1 means absent.
 */
public class TextValue extends RichTextRecord {
	public TextValue(String text, FormatRun[] runs, int leadingCode, int trailingCode) {
		super(text, runs, leadingCode, trailingCode);
	}

	public int getLeadingCode() {
		return getFirstIndex();
	}

	public int getTrailingCode() {
		return getSecondIndex();
	}
}
