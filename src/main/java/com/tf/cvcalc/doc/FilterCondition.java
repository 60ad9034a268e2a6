package com.tf.cvcalc.doc;

/**
 * One condition of an auto filter column: an operator (1 less, 2 equal, 3 less or equal,
 * 4 greater, 5 not equal, 6 greater or equal) and a value: a Double, String, Boolean,
 * ErrorValue, or {@link #EMPTY} / {@link #NON_EMPTY} for blank and non-blank cells.
 */
public class FilterCondition {
	/** The value that matches blank cells. */
	public static final Object EMPTY = new Object();
	/** The value that matches non-blank cells. */
	public static final Object NON_EMPTY = new Object();

	private final byte operator;
	private final Object value;

	public FilterCondition(byte operator, Object value) {
		this.operator = operator;
		this.value = value;
	}

	public byte getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}

	/** Whether the condition is a plain equality, with no wildcard in a text value. */
	public boolean isSimple() {
		return operator == 2 && !(value instanceof String && ((String) value).matches(".*[*?].*"));
	}
}
