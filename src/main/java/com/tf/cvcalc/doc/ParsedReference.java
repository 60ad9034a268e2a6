package com.tf.cvcalc.doc;

/**
 * A cell or area reference read from a formula, which can be written back as one.
 */
public class ParsedReference extends RangeReference {
	private final byte ptg;
	private final int externSheet;
	private int relative1;
	private int relative2;

	/**
	 * @param ptg the token id
	 * @param externSheet the extern sheet index of a 3-D reference, -1 for none
	 * @param relative1 the relative-row (0x8000) and relative-column (0x4000) bits of the first cell
	 * @param relative2 those bits of the last cell
	 */
	ParsedReference(byte ptg, int externSheet, CellRange range, int relative1, int relative2) {
		super(-1, range);
		this.ptg = ptg;
		this.externSheet = externSheet;
		this.relative1 = relative1;
		this.relative2 = relative2;
	}

	/** True makes every row and column absolute; false makes them all relative. */
	public void setAbsolute(boolean absolute) {
		relative1 = relative2 = absolute ? 0 : 0xC000;
	}

	/** The reference as BIFF8 formula tokens. */
	public byte[] toFormula(Book book) {
		int id = ptg & 0x1F;
		boolean area = id == 0x05 || id == 0x1B;
		int[] values = area
				? new int[] {getFirstRow(), getLastRow(), getFirstColumn() | relative1, getLastColumn() | relative2}
				: new int[] {getFirstRow(), getFirstColumn() | relative1};
		byte[] out = new byte[1 + (externSheet >= 0 ? 2 : 0) + values.length * 2];
		out[0] = ptg;
		int p = 1;
		if (externSheet >= 0) {
			out[p++] = (byte) externSheet;
			out[p++] = (byte) (externSheet >> 8);
		}
		for (int v : values) {
			out[p++] = (byte) v;
			out[p++] = (byte) (v >> 8);
		}
		return out;
	}
}
