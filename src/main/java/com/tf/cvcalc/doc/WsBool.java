package com.tf.cvcalc.doc;

/**
 * The sheet options of the binary file's WSBOOL record, kept as its flag bits.
 */
public class WsBool {
	/** Automatic page breaks shown, sums below rows and right of columns, outline symbols. */
	private static final int DEFAULT_FLAGS = 0x04C1;

	private int flags = DEFAULT_FLAGS;

	public void setFlags(int flags) {
		this.flags = flags;
	}

	private boolean is(int bit) {
		return (flags & bit) != 0;
	}

	public boolean isShowAutoBreaks() {
		return is(0x0001);
	}

	public boolean isDialogSheet() {
		return is(0x0010);
	}

	public boolean isApplyStyles() {
		return is(0x0020);
	}

	public boolean isRowSumsBelow() {
		return is(0x0040);
	}

	public boolean isColumnSumsRight() {
		return is(0x0080);
	}

	public boolean isOutlineSymbolsShown() {
		return is(0x0400);
	}

	public boolean isAlternateExpressionEvaluation() {
		return is(0x4000);
	}

	public boolean isAlternateFormulaEntry() {
		return is(0x8000);
	}
}
