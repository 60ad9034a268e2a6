package com.tf.cvcalc.base.formula;

/**
 * A cell error value with its BIFF code.
 */
public final class ErrorValue {
	public static final ErrorValue NULL = new ErrorValue((byte) 0x00, "#NULL!");
	public static final ErrorValue DIV0 = new ErrorValue((byte) 0x07, "#DIV/0!");
	public static final ErrorValue VALUE = new ErrorValue((byte) 0x0F, "#VALUE!");
	public static final ErrorValue REF = new ErrorValue((byte) 0x17, "#REF!");
	public static final ErrorValue NAME = new ErrorValue((byte) 0x1D, "#NAME?");
	public static final ErrorValue NUM = new ErrorValue((byte) 0x24, "#NUM!");
	public static final ErrorValue NA = new ErrorValue((byte) 0x2A, "#N/A");

	private static final ErrorValue[] ALL = {NULL, DIV0, VALUE, REF, NAME, NUM, NA};

	private final byte code;
	private final String text;

	private ErrorValue(byte code, String text) {
		this.code = code;
		this.text = text;
	}

	public byte getCode() {
		return code;
	}

	/** The error value of a BIFF code, or null. */
	public static ErrorValue fromCode(int code) {
		for (ErrorValue e : ALL) {
			if (e.code == code) {
				return e;
			}
		}
		return null;
	}

	/** The error as a cell shows it, e.g. {@code #DIV/0!}. */
	@Override
	public String toString() {
		return text;
	}
}
