package com.tf.calc.doc.formula;

import static com.tf.calc.doc.formula.FormulaWriter.put16;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.DefinedName;

/**
 * Parses formula text into the book's BIFF8 formula tokens (no length prefix).
 * The SpreadsheetML option reads R1C1 references relative to the formula's cell.
 */
public class FormulaParser {

	/** The text is SpreadsheetML formula text in R1C1 notation. */
	public static final int CONVERT_OPTION_XML = 1;

	/** Token classes. */
	private static final int REF = 0x20, VALUE = 0x40;

	/** Function name to BIFF function index and argument count (-1 for a variable count), from the formula writer's table. */
	private static final Map<String, int[]> FUNCTION_TABLE = new HashMap<>();

	static {
		for (int i = 0; i < FormulaWriter.FUNCTIONS.length; i++) {
			String[] f = FormulaWriter.FUNCTIONS[i].split(":");
			if (f[0].length() > 0) {
				FUNCTION_TABLE.put(f[0], new int[] { i, f.length > 1 ? Integer.parseInt(f[1]) : -1 });
			}
		}
	}

	private static final int[] ERROR_CODES = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

	private final Book book;

	/* state of one parse */
	private String text;
	private int pos;
	private int baseRow, baseCol;
	private ByteArrayOutputStream out;

	public FormulaParser(Book book) {
		this.book = book;
	}

	/**
	 * Parses formula text into BIFF8 tokens.
	 *
	 * @param formula the text, with or without the leading '='
	 * @param row the formula's row; relative references are resolved against it
	 * @param col the formula's column
	 * @param r1c1 true when references are written in R1C1 notation, the only notation read here
	 * @param arrayFormula true for an array formula; its tokens take the same layout
	 * @param option the conversion option, {@link #CONVERT_OPTION_XML}
	 * @return the tokens
	 * @throws IllegalArgumentException when the text is not a formula this parser reads
	 */
	public byte[] parse(String formula, int row, int col, boolean r1c1, boolean arrayFormula, int option) {
		text = formula.startsWith("=") ? formula.substring(1) : formula;
		pos = 0;
		baseRow = row;
		baseCol = col;
		out = new ByteArrayOutputStream();
		parseUnion();
		skipSpaces();
		if (pos < text.length()) {
			throw error("unexpected '" + text.charAt(pos) + "'");
		}
		toReferenceClass(0);
		return out.toByteArray();
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("Formula " + text + ": " + message + " at " + pos);
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	/** Consumes the operator when it comes next. */
	private boolean accept(String op) {
		skipSpaces();
		if (text.startsWith(op, pos)) {
			pos += op.length();
			return true;
		}
		return false;
	}

	/** The union operator: a comma outside function arguments, as in a print area of two ranges. */
	private void parseUnion() {
		int mark = out.size();
		parseComparison();
		while (accept(",")) {
			toReferenceClass(mark);
			int next = out.size();
			parseComparison();
			toReferenceClass(next);
			out.write(0x10);
		}
	}

	private void parseComparison() {
		parseConcat();
		while (true) {
			int ptg;
			if (accept("<=")) ptg = 0x0A;
			else if (accept(">=")) ptg = 0x0C;
			else if (accept("<>")) ptg = 0x0E;
			else if (accept("<")) ptg = 0x09;
			else if (accept(">")) ptg = 0x0D;
			else if (accept("=")) ptg = 0x0B;
			else return;
			parseConcat();
			out.write(ptg);
		}
	}

	private void parseConcat() {
		parseAdditive();
		while (accept("&")) {
			parseAdditive();
			out.write(0x08);
		}
	}

	private void parseAdditive() {
		parseMultiplicative();
		while (true) {
			int ptg;
			if (accept("+")) ptg = 0x03;
			else if (accept("-")) ptg = 0x04;
			else return;
			parseMultiplicative();
			out.write(ptg);
		}
	}

	private void parseMultiplicative() {
		parsePower();
		while (true) {
			int ptg;
			if (accept("*")) ptg = 0x05;
			else if (accept("/")) ptg = 0x06;
			else return;
			parsePower();
			out.write(ptg);
		}
	}

	private void parsePower() {
		parsePercent();
		while (accept("^")) {
			parsePercent();
			out.write(0x07);
		}
	}

	private void parsePercent() {
		parseUnary();
		while (accept("%")) {
			out.write(0x14);
		}
	}

	/** Negation binds tighter than percent and power, as in Excel: -2^2 is 4. */
	private void parseUnary() {
		if (accept("-")) {
			parseUnary();
			out.write(0x13);
		} else if (accept("+")) {
			parseUnary();
			out.write(0x12);
		} else {
			parseRange(VALUE);
		}
	}

	/** A primary, and a range operator between operands that are not plain references. */
	private void parseRange(int cls) {
		int mark = out.size();
		parsePrimary(cls);
		while (accept(":")) {
			toReferenceClass(mark);
			parsePrimary(REF);
			out.write(0x11);
		}
	}

	private void parsePrimary(int cls) {
		skipSpaces();
		if (pos >= text.length()) {
			throw error("operand expected");
		}
		char c = text.charAt(pos);
		if (c == '(') {
			pos++;
			parseUnion();
			if (!accept(")")) {
				throw error("')' expected");
			}
			out.write(0x15);
		} else if (c == '{') {
			parseArray();
		} else if (c == '"') {
			parseString();
		} else if (c == '#') {
			parseError();
		} else if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
			parseNumber();
		} else if (c == '\'') {
			String sheet = readQuoted('\'');
			if (!accept("!")) {
				throw error("'!' expected");
			}
			parseSheetOperand(sheet, cls);
		} else if (isNameChar(c)) {
			parseWord(cls);
		} else {
			throw error("unexpected '" + c + "'");
		}
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\';
	}

	/** Reads text between quotes, where a doubled quote stands for one. */
	private String readQuoted(char quote) {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			if (pos >= text.length()) {
				throw error("unterminated text");
			}
			char c = text.charAt(pos++);
			if (c == quote) {
				if (pos < text.length() && text.charAt(pos) == quote) {
					pos++;
				} else {
					return sb.toString();
				}
			}
			sb.append(c);
		}
	}

	private void parseString() {
		String s = readQuoted('"');
		if (s.length() > 255) {
			throw error("text longer than 255");
		}
		out.write(0x17);
		FormulaWriter.writeString(out, s, false);
	}

	/**
	 * An array constant such as {1,2;3,4}: tArray and its 7 reserved bytes, then, as the book keeps
	 * an array token's constants, the columns - 1, the rows - 1 and the values row by row.
	 */
	private void parseArray() {
		ByteArrayOutputStream tokens = out;
		ByteArrayOutputStream values = new ByteArrayOutputStream();
		int cols = 0, rows = 0, count = 0;
		pos++;
		for (boolean more = true; more; count++) {
			boolean minus = accept("-");
			out = new ByteArrayOutputStream();
			parsePrimary(VALUE);
			byte[] t = out.toByteArray();
			int ptg = t[0];
			int size = ptg == 0x1E ? 3 : ptg == 0x1F ? 9 : ptg == 0x1D || ptg == 0x1C ? 2
					: ptg == 0x17 ? 3 + (t[1] & 0xFF) * (t[2] + 1) : -1;
			if (size != t.length || (minus && ptg != 0x1E && ptg != 0x1F)) {
				throw error("constant expected");
			}
			double d = ptg == 0x1E ? FormulaWriter.u16(t, 1) : ptg == 0x1F
					? ByteBuffer.wrap(t, 1, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble() : t[1] & 0xFF;
			values.write(ptg == 0x17 ? 0x02 : ptg == 0x1D ? 0x04 : ptg == 0x1C ? 0x10 : 0x01);
			if (ptg == 0x17) {
				values.write(t[1]);
				values.write(0);
				values.write(t, 2, t.length - 2);
			} else {
				values.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
						.putLong(ptg == 0x1E || ptg == 0x1F ? Double.doubleToLongBits(minus ? -d : d) : (long) d).array());
			}
			if (!accept(",")) {
				cols = cols == 0 ? count + 1 : cols;
				if (count + 1 != cols * ++rows) {
					throw error("rows of unequal length");
				}
				more = accept(";");
			}
		}
		if (!accept("}")) {
			throw error("'}' expected");
		}
		out = tokens;
		out.write(0x60);
		out.writeBytes(new byte[7]);
		out.write(cols - 1);
		put16(out, rows - 1);
		out.writeBytes(values.toByteArray());
	}

	private void parseError() {
		int code = errorCode(text, pos);
		if (code < 0) {
			throw error("unknown error value");
		}
		pos += FormulaWriter.errorText(code).length();
		out.write(0x1C);
		out.write(code);
	}

	/** The code of the error value (#DIV/0! and the others) that the text holds at pos, or -1. */
	public static int errorCode(String text, int pos) {
		for (int code : ERROR_CODES) {
			String error = FormulaWriter.errorText(code);
			if (text.regionMatches(true, pos, error, 0, error.length())) {
				return code;
			}
		}
		return -1;
	}

	private void parseNumber() {
		int start = pos;
		boolean integer = true;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			integer &= text.charAt(pos++) != '.';
		}
		if (pos < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e')) {
			integer = false;
			pos++;
			if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
				pos++;
			}
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
		}
		String number = text.substring(start, pos);
		double value;
		try {
			value = Double.parseDouble(number);
		} catch (NumberFormatException e) {
			throw error("bad number " + number);
		}
		if (integer && value <= 0xFFFF) {
			out.write(0x1E);
			put16(out, (int) value);
		} else {
			out.write(0x1F);
			long bits = Double.doubleToLongBits(value);
			for (int i = 0; i < 8; i++) {
				out.write((int) (bits >>> (8 * i)));
			}
		}
	}

	/** A word: a reference, a sheet name before '!', a function, a boolean or a name. */
	private void parseWord(int cls) {
		int[] ref = readReference();
		if (ref != null) {
			writeReference(ref, -1, cls);
			return;
		}
		int start = pos;
		while (pos < text.length() && isNameChar(text.charAt(pos))) {
			pos++;
		}
		String word = text.substring(start, pos);
		if (pos < text.length() && text.charAt(pos) == '!') {
			pos++;
			parseSheetOperand(word, cls);
		} else if (accept("(")) {
			parseFunction(word);
		} else if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE")) {
			out.write(0x1D);
			out.write(word.equalsIgnoreCase("TRUE") ? 1 : 0);
		} else {
			out.write(0x03 + cls);
			put16(out, nameIndex(word));
			put16(out, 0);
		}
	}

	private void parseSheetOperand(String sheetName, int cls) {
		int sheet = sheetIndex(sheetName);
		skipSpaces();
		if (text.startsWith("#REF!", pos)) {
			parseError();
			return;
		}
		int[] ref = readReference();
		if (ref == null) {
			throw error("reference expected after " + sheetName + "!");
		}
		writeReference(ref, sheet, cls);
	}

	private void parseFunction(String name) {
		int[] fn = FUNCTION_TABLE.get(name.toUpperCase());
		if (fn == null) {
			throw error("unknown function " + name);
		}
		int count = 0;
		if (!accept(")")) {
			do {
				skipSpaces();
				if (text.startsWith(",", pos) || text.startsWith(")", pos)) {
					out.write(0x16);
				} else {
					parseArgument();
				}
				count++;
			} while (accept(","));
			if (!accept(")")) {
				throw error("')' expected");
			}
		}
		if (fn[1] >= 0) {
			if (count != fn[1]) {
				throw error(name + " takes " + fn[1] + " arguments");
			}
			out.write(0x41);
			put16(out, fn[0]);
		} else {
			out.write(0x42);
			out.write(count);
			put16(out, fn[0]);
		}
	}

	/** An argument: a plain reference keeps the reference class. */
	private void parseArgument() {
		int mark = out.size();
		parseComparison();
		toReferenceClass(mark);
	}

	/** Gives the reference class to a lone reference, area or name token starting at mark. */
	private void toReferenceClass(int mark) {
		byte[] tokens = out.toByteArray();
		int plain = tokens[mark] & 0x1F;
		if ((plain == 0x03 || plain == 0x04 || plain == 0x05 || plain == 0x1A || plain == 0x1B)
				&& tokens.length - mark == FormulaConverter.tokenLength(tokens, mark)) {
			tokens[mark] = (byte) (plain | REF);
			out.reset();
			out.write(tokens, 0, tokens.length);
		}
	}

	/**
	 * Reads an R1C1 reference or range at the position: { row1, col1, row2, col2, flags } with
	 * bit 0/1 row1/col1 relative and bit 2/3 row2/col2 relative, or null (position unchanged).
	 */
	private int[] readReference() {
		int[] first = readCell();
		if (first == null) {
			return null;
		}
		int[] result = { first[0], first[1], first[0], first[1], first[2] | first[2] << 2 };
		if (pos < text.length() && text.charAt(pos) == ':') {
			int save = pos++;
			int[] second = readCell();
			if (second == null || (first[3] != second[3])) {
				pos = save;
			} else {
				result[2] = second[0];
				result[3] = second[1];
				result[4] = first[2] | second[2] << 2;
			}
		}
		if (result[0] < 0) { // whole columns
			result[0] = 0;
			result[2] = 0xFFFF;
			result[4] &= ~5;
		}
		if (result[1] < 0) { // whole rows
			result[1] = 0;
			result[3] = 0xFF;
			result[4] &= ~10;
		}
		return result;
	}

	/**
	 * Reads R[n]C[m] and its forms: { row or -1, col or -1, relative flags, kind } where kind
	 * bit 0 is row given and bit 1 is column given.
	 */
	private int[] readCell() {
		int start = pos;
		int[] cell = { -1, -1, 0, 0 };
		if (pos < text.length() && Character.toUpperCase(text.charAt(pos)) == 'R') {
			pos++;
			cell[3] |= 1;
			cell[0] = readOffset(baseRow, 0xFFFF, cell, 1);
		}
		if (pos < text.length() && Character.toUpperCase(text.charAt(pos)) == 'C') {
			pos++;
			cell[3] |= 2;
			cell[1] = readOffset(baseCol, 0xFF, cell, 2);
		}
		if (cell[3] == 0 || cell[0] == -2 || cell[1] == -2
				|| (pos < text.length() && (isNameChar(text.charAt(pos)) || text.charAt(pos) == '('))) {
			pos = start;
			return null;
		}
		return cell;
	}

	/** Reads "[n]", "n" or nothing after R or C; -2 when the text is not a reference. */
	private int readOffset(int base, int mask, int[] cell, int relFlag) {
		if (pos < text.length() && text.charAt(pos) == '[') {
			int end = text.indexOf(']', pos);
			if (end < 0) {
				return -2;
			}
			try {
				int offset = Integer.parseInt(text.substring(pos + 1, end));
				pos = end + 1;
				cell[2] |= relFlag;
				return (base + offset) & mask;
			} catch (NumberFormatException e) {
				return -2;
			}
		}
		int start = pos;
		while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
			pos++;
		}
		if (start == pos) {
			cell[2] |= relFlag;
			return base;
		}
		int n = Integer.parseInt(text.substring(start, Math.min(pos, start + 7)));
		if (n < 1 || n - 1 > mask) {
			return -2;
		}
		return n - 1;
	}

	private void writeReference(int[] ref, int sheet, int cls) {
		boolean area = ref[0] != ref[2] || ref[1] != ref[3] || (ref[4] & 3) != ref[4] >> 2;
		boolean is3d = sheet >= 0;
		out.write((area ? (is3d ? 0x1B : 0x05) : (is3d ? 0x1A : 0x04)) + cls);
		if (is3d) {
			put16(out, externSheetIndex(sheet));
		}
		if (area) {
			put16(out, ref[0]);
			put16(out, ref[2]);
			put16(out, ref[1] | flags(ref[4] & 3));
			put16(out, ref[3] | flags(ref[4] >> 2));
		} else {
			put16(out, ref[0]);
			put16(out, ref[1] | flags(ref[4] & 3));
		}
	}

	/** BIFF8 column field flags: bit 15 row relative, bit 14 column relative. */
	private static int flags(int rel) {
		return ((rel & 1) != 0 ? 0x8000 : 0) | ((rel & 2) != 0 ? 0x4000 : 0);
	}

	private int sheetIndex(String name) {
		for (int i = 0; i < book.getSheetCount(); i++) {
			if (book.getSheet(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		throw error("unknown sheet " + name);
	}

	/** The 1-based index of a defined name; a book-scope name wins over sheet-scope ones. */
	private int nameIndex(String name) {
		DefinedName[] names = book.getNames();
		int found = -1;
		for (int i = 0; i < names.length; i++) {
			if (name.equalsIgnoreCase(names[i].getText())
					&& (found < 0 || names[i].isBookScope())) {
				found = i;
			}
		}
		if (found < 0) {
			throw error("unknown name " + name);
		}
		return found + 1;
	}

	private int externSheetIndex(int sheet) {
		return book.getExternSheets().getSheetIndex(sheet);
	}

	/** The book whose names and sheets the formulas refer to. */
	public Book getBook() {
		return book;
	}
}
