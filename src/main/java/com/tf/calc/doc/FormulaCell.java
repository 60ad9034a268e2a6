package com.tf.calc.doc;

/**
 * A formula cell: BIFF8 formula tokens, the option flags of the FORMULA record and the cached
 * result the file gave (formulas are not evaluated).
 */
public class FormulaCell extends CalcCell {
	private static final long SPECIAL = 0xFFFF000000000000L;

	private final int sheetIndex;
	private final byte[] formula;
	private final int optionFlags;
	private short resultType = BLANK;
	private String stringResult;

	public FormulaCell(int sheetIndex, int row, int col, short styleIndex, byte[] formula, byte flags) {
		super(row, col, styleIndex, FORMULA);
		this.sheetIndex = sheetIndex;
		this.formula = formula;
		this.optionFlags = flags & 0xFF;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public byte[] getFormulaBytes() {
		return formula;
	}

	/** 0x01 always calculate, 0x02 calculate on open, 0x08 part of a shared formula. */
	public int getOptionFlags() {
		return optionFlags;
	}

	public boolean isSharedFormula() {
		return (optionFlags & 0x08) != 0;
	}

	/**
	 * Takes the result as the FORMULA record's 8-byte value field holds it: a number, or, when
	 * the top two bytes are 0xFFFF, type byte 0 string (the STRING record follows), 1 boolean,
	 * 2 error (value in byte 2), 3 empty string.
	 */
	public void setResultBits(long bits) {
		if ((bits & SPECIAL) != SPECIAL) {
			resultType = NUMBER;
			setValue(Double.longBitsToDouble(bits));
			return;
		}
		int kind = (int) bits & 0xFF;
		resultType = kind == 1 ? BOOLEAN : kind == 2 ? ERROR : kind == 0 ? TEXT : BLANK;
		// the STRING record that follows a string result replaces this cell
		stringResult = kind == 0 ? "" : null;
		setValue((bits >> 16) & 0xFF);
	}

	/** A string result; null leaves the cell without a result. */
	public void setStringResult(String result) {
		stringResult = result;
		resultType = result == null ? BLANK : TEXT;
	}

	/** The result's type: NUMBER, TEXT, BOOLEAN, ERROR, or BLANK for none or an empty string. */
	public short getResultType() {
		return resultType;
	}

	@Override
	public short getValueType() {
		return resultType;
	}

	public String getStringResult() {
		return stringResult;
	}

	/** The result in the FORMULA record's 8-byte value field. */
	public long getValueBits() {
		switch (resultType) {
		case NUMBER:
			return Double.doubleToRawLongBits(getValue());
		case TEXT:
			return SPECIAL;
		case BOOLEAN:
			return SPECIAL | (long) getValue() << 16 | 1;
		case ERROR:
			return SPECIAL | ((long) getValue() & 0xFF) << 16 | 2;
		default:
			return SPECIAL | 3;
		}
	}
}
