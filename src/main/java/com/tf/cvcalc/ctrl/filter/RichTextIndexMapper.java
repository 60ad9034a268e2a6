package com.tf.cvcalc.ctrl.filter;

import java.io.UnsupportedEncodingException;

/**
 * Turns character positions of a text into byte positions of the text in a code page, for the
 * formatting runs of byte strings.
 */
public class RichTextIndexMapper {
	private final String text;
	private final String charsetName;

	public RichTextIndexMapper(String text, String charsetName) {
		this.text = text;
		this.charsetName = charsetName;
	}

	/** The byte offset of the character at charIndex. */
	public int toByteIndex(int charIndex) {
		String head = text.substring(0, Math.max(0, Math.min(charIndex, text.length())));
		try {
			return head.getBytes(charsetName).length;
		} catch (UnsupportedEncodingException e) {
			return head.getBytes().length;
		}
	}
}
