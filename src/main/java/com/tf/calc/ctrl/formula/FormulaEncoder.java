package com.tf.calc.ctrl.formula;

import static com.tf.calc.doc.formula.FormulaWriter.put16;
import static com.tf.calc.doc.formula.FormulaWriter.readString;
import static com.tf.calc.doc.formula.FormulaWriter.u16;

import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.formula.FormulaConverter;
import com.tf.common.i18n.CodePages;
import com.tf.cvcalc.doc.ExternSheet;
import com.tf.cvcalc.doc.SupBook;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Encodes the book's formulas for a BIFF stream. The book keeps a formula as BIFF8 tokens (ptgs),
 * each array token followed by its constants. {@link #encode} gives the 2-byte token length and
 * the tokens, BIFF8 ones or turned into BIFF5 ones, with the constants taken out, and jumps moved
 * to match; {@link #getArrayData} gives those constants, which a record puts after the tokens.
 */
public class FormulaEncoder {

	/** True to write BIFF5 tokens. */
	protected final boolean biff5;
	protected final CalcBook book;
	private byte[] arrayData;

	public FormulaEncoder(boolean biff5, CalcBook book) {
		this.biff5 = biff5;
		this.book = book;
	}

	/**
	 * The token length (2 bytes) then the tokens; null for null tokens.
	 */
	public byte[] encode(byte[] tokens) {
		arrayData = null;
		if (tokens == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		ByteArrayOutputStream constants = new ByteArrayOutputStream();
		convert(tokens, out, constants);
		if (constants.size() > 0) {
			arrayData = constants.toByteArray();
		}
		byte[] bytes = out.toByteArray();
		bytes[0] = (byte) (bytes.length - 2);
		bytes[1] = (byte) ((bytes.length - 2) >> 8);
		return bytes;
	}

	/** The constants of the array tokens of the last encoded formula, or null. */
	public byte[] getArrayData() {
		return arrayData;
	}

	/** Called for each 3D reference; the extern sheet is the BIFF8 index into the book's table. */
	protected void externSheetMet(int externSheet) {
	}

	/** Called for each extern name token. */
	protected void externNameMet(int externSheet, int nameIndex) {
	}

	/**
	 * Writes the tokens (BIFF8 as they are, or as BIFF5 tokens) to out and the constants of their
	 * array tokens to constants, then moves the jumps to the new token positions.
	 */
	private void convert(byte[] t, ByteArrayOutputStream out, ByteArrayOutputStream constants) {
		int end = t.length;
		int[] newPos = new int[end + 1];
		java.util.Arrays.fill(newPos, -1);
		int pos = 0;
		while (pos < end) {
			newPos[pos] = out.size();
			int size = FormulaConverter.tokenLength(t, pos);
			int b = t[pos] & 0xFF;
			int id = b < 0x20 ? b : (b & 0x1F) | 0x20;
			if (id == 0x20) {
				out.write(t, pos, 8);
				byte[] block = copy(t, pos + 8, pos + size);
				constants.writeBytes(biff5 ? constantsToBiff5(block) : block);
				pos += size;
				continue;
			}
			if (!biff5) {
				out.write(t, pos, size);
				pos += size;
				continue;
			}
			switch (id) {
				case 0x17: {
					String s = readString(t, pos + 1, true);
					byte[] bytes = encodeText(s);
					int n = Math.min(bytes.length, 255);
					out.write(b);
					out.write(n);
					out.write(bytes, 0, n);
					break;
				}
				case 0x23:
					out.write(b);
					put16(out, u16(t, pos + 1));
					zeros(out, 12);
					break;
				case 0x24: case 0x2C:
					out.write(b);
					putCell(out, t, pos + 1, pos + 3);
					break;
				case 0x25: case 0x2D:
					out.write(b);
					putArea(out, t, pos + 1);
					break;
				case 0x2A:
					out.write(b);
					zeros(out, 3);
					break;
				case 0x2B:
					out.write(b);
					zeros(out, 6);
					break;
				case 0x39: {
					int ixti = u16(t, pos + 1);
					externNameMet(ixti, u16(t, pos + 3));
					out.write(b);
					put16(out, externIndex(ixti));
					zeros(out, 8);
					put16(out, u16(t, pos + 3));
					zeros(out, 12);
					break;
				}
				case 0x3A: case 0x3B: case 0x3C: case 0x3D: {
					int ixti = u16(t, pos + 1);
					externSheetMet(ixti);
					ExternSheet sheet = externSheet(ixti);
					out.write(b);
					put16(out, externIndex(ixti));
					zeros(out, 8);
					put16(out, sheet != null ? sheet.getFirstSheet() : 0xFFFF);
					put16(out, sheet != null ? sheet.getLastSheet() : 0xFFFF);
					if (id == 0x3A) {
						putCell(out, t, pos + 3, pos + 5);
					} else if (id == 0x3B) {
						putArea(out, t, pos + 3);
					} else {
						zeros(out, id == 0x3C ? 3 : 6);
					}
					break;
				}
				default:
					out.write(t, pos, size);
			}
			pos += size;
		}
		newPos[end] = out.size();
		patchJumps(t, end, newPos, out);
	}

	/** Moves the jumps of IF, CHOOSE and skip attributes to where their targets went. */
	private static void patchJumps(byte[] t, int end, int[] newPos, ByteArrayOutputStream out) {
		byte[] n = out.toByteArray();
		boolean patched = false;
		for (int pos = 0; pos < end; pos++) {
			if (newPos[pos] < 0 || t[pos] != 0x19) {
				continue;
			}
			int flags = t[pos + 1];
			int q = newPos[pos];
			if ((flags & 0x0A) != 0) {
				int skip = (flags & 0x08) != 0 ? 1 : 0;
				int target = pos + 4 + u16(t, pos + 2) + skip;
				if (target <= end && newPos[target] >= 0) {
					set16(n, q + 2, newPos[target] - q - 4 - skip);
					patched = true;
				}
			} else if ((flags & 0x04) != 0) {
				int count = u16(t, pos + 2) + 1;
				for (int i = 0; i < count; i++) {
					int target = pos + 4 + u16(t, pos + 4 + 2 * i);
					if (target <= end && newPos[target] >= 0) {
						set16(n, q + 4 + 2 * i, newPos[target] - q - 4);
						patched = true;
					}
				}
			}
		}
		if (patched) {
			out.reset();
			out.write(n, 0, n.length);
		}
	}

	/** BIFF5 keeps the relative flags in the row field and the column in one byte. */
	private static void putCell(ByteArrayOutputStream out, byte[] t, int row, int col) {
		int c = u16(t, col);
		put16(out, (u16(t, row) & 0x3FFF) | (c & 0xC000));
		out.write(c);
	}

	private static void putArea(ByteArrayOutputStream out, byte[] t, int pos) {
		int c1 = u16(t, pos + 4);
		int c2 = u16(t, pos + 6);
		put16(out, (u16(t, pos) & 0x3FFF) | (c1 & 0xC000));
		put16(out, (u16(t, pos + 2) & 0x3FFF) | (c2 & 0xC000));
		out.write(c1);
		out.write(c2);
	}

	/**
	 * The BIFF5 index of an extern sheet: one-based, negative for a sheet of this book.
	 */
	private int externIndex(int ixti) {
		ExternSheet sheet = externSheet(ixti);
		if (sheet == null) {
			return 0xFFFF;
		}
		SupBook supBook = (SupBook) book.getSupBooks().getItem(sheet.getSupBookIndex());
		return supBook.isSelf() ? -(ixti + 1) : ixti + 1;
	}

	protected ExternSheet externSheet(int ixti) {
		Object[] items = book.getExternSheets().getItems();
		return ixti >= 0 && ixti < items.length ? (ExternSheet) items[ixti] : null;
	}

	/** BIFF5 constants: counts not less one, strings byte strings with a one-byte length. */
	private byte[] constantsToBiff5(byte[] t) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos + 3 <= t.length) {
			int count = ((t[pos] & 0xFF) + 1) * (u16(t, pos + 1) + 1);
			// BIFF5 gives the column and row counts themselves (256 columns as 0), BIFF8 less one
			out.write(t[pos] + 1);
			put16(out, u16(t, pos + 1) + 1);
			pos += 3;
			for (int i = 0; i < count && pos < t.length; i++) {
				int type = t[pos];
				if (type == 0x02) {
					String s = readString(t, pos + 1, false);
					byte[] bytes = encodeText(s);
					int n = Math.min(bytes.length, 255);
					out.write(2);
					out.write(n);
					out.write(bytes, 0, n);
					pos += 4 + u16(t, pos + 1) * ((t[pos + 3] & 1) != 0 ? 2 : 1);
				} else {
					out.write(t, pos, 9);
					pos += 9;
				}
			}
		}
		return out.toByteArray();
	}

	private static byte[] encodeText(String s) {
		String charset = CodePages.getCharset(CodePages.getDefaultCodePage());
		try {
			return s.getBytes(charset != null ? charset : "windows-1252");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	private static void set16(byte[] t, int pos, int v) {
		t[pos] = (byte) v;
		t[pos + 1] = (byte) (v >> 8);
	}

	private static void zeros(ByteArrayOutputStream out, int n) {
		out.write(new byte[n], 0, n);
	}

	private static byte[] copy(byte[] t, int from, int to) {
		byte[] r = new byte[to - from];
		System.arraycopy(t, from, r, 0, r.length);
		return r;
	}
}
