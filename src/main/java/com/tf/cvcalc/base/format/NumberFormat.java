package com.tf.cvcalc.base.format;

/**
 * A number format pattern, such as {@code #,##0.00} or {@code General}.
 */
public class NumberFormat {
	private final String pattern;

	public NumberFormat(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns the pattern. Patterns are kept in the file formats' own (US) notation, so both
	 * forms are the same.
	 *
	 * @param local whether the pattern is wanted in the file formats' notation
	 */
	public String getPattern(boolean local) {
		return pattern;
	}

	/**
	 * The pattern as SpreadsheetML's {@code ss:Format} writes it.
	 */
	public String getFormatString(boolean local) {
		return getPattern(local);
	}

	public boolean isGeneral() {
		return pattern.equalsIgnoreCase(BuiltinFormats.PATTERNS[0]);
	}
}
