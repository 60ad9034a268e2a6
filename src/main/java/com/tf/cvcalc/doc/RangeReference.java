package com.tf.cvcalc.doc;

/**
 * A range of cells on one sheet of a book.
 */
public class RangeReference extends CellRange {
	private final int sheetIndex;

	public RangeReference(int sheetIndex, CellRange range) {
		super(range.getFirstRow(), range.getLastRow(), range.getFirstColumn(), range.getLastColumn());
		this.sheetIndex = sheetIndex;
	}

	/** Index of the sheet, -1 when the reference names none. */
	public int getSheetIndex() {
		return sheetIndex;
	}

	/** The top row. */
	public int getRow() {
		return getFirstRow();
	}

	/** The left column. */
	public int getColumn() {
		return getFirstColumn();
	}

	/**
	 * Reads a formula (BIFF8 tokens) that is one cell or area reference, with or without a sheet.
	 * Returns null for any other formula.
	 */
	public static ParsedReference parse(Book book, byte[] tokens) {
		if (tokens == null || tokens.length == 0 || (tokens[0] & 0x60) == 0) {
			return null;
		}
		int ptg = tokens[0] & 0x1F;
		boolean sheet = ptg == 0x1A || ptg == 0x1B;
		boolean area = ptg == 0x05 || ptg == 0x1B;
		if (ptg != 0x04 && ptg != 0x05 && !sheet && !area
				|| tokens.length != 1 + (sheet ? 2 : 0) + (area ? 8 : 4)) {
			return null;
		}
		int p = sheet ? 3 : 1;
		int ixti = sheet ? u16(tokens, 1) : -1;
		int row1 = u16(tokens, p);
		int row2 = area ? u16(tokens, p + 2) : row1;
		int col1 = u16(tokens, area ? p + 4 : p + 2);
		int col2 = area ? u16(tokens, p + 6) : col1;
		return new ParsedReference(tokens[0], ixti, new CellRange(row1, row2, col1 & 0xFF, col2 & 0xFF),
				col1 & 0xC000, col2 & 0xC000);
	}

	static int u16(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
	}
}
