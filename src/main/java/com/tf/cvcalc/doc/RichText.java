/*
 * Holds a text with its formatting runs, compared by content in equals and hashCode so equal texts
 * match as map keys.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.FormatRun;

import java.util.Arrays;

/**
 * A text with its formatting runs (null when the whole text uses the cell's font).
 */
public class RichText {
	private final String text;
	private final FormatRun[] runs;

	public RichText(String text) {
		this(text, null);
	}

	public RichText(String text, FormatRun[] runs) {
		// A null text becomes "", so the other methods never meet a null text.
		this.text = text == null ? "" : text;
		// An empty runs array becomes null, so plain text equals and hashes alike either way.
		this.runs = runs == null || runs.length == 0 ? null : runs;
	}

	public String getText() {
		return text;
	}

	public FormatRun[] getRuns() {
		return runs;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RichText && text.equals(((RichText) o).text)
				&& Arrays.equals(runs, ((RichText) o).runs);
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode gives 0 for null runs, so plain text hashes as text.hashCode() * 31.
		return text.hashCode() * 31 + Arrays.hashCode(runs);
	}

	@Override
	public String toString() {
		return text;
	}
}
