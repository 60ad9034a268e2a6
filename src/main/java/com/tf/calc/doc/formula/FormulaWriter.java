package com.tf.calc.doc.formula;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import com.tf.cvcalc.base.formula.ErrorValue;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.ExternName;
import com.tf.cvcalc.doc.ExternNameList;
import com.tf.cvcalc.doc.ExternSheet;
import com.tf.cvcalc.doc.SupBook;

/**
 * Renders a formula's BIFF8 tokens as text in R1C1 notation, the notation of SpreadsheetML 2003
 * (<code>=SUM(R[-2]C:R[-1]C)</code>, <code>=Sheet2!R1C1*2</code>).
 */
public class FormulaWriter {
	/**
	 * The built-in functions by BIFF function index: the name, then ":" and the argument count
	 * for functions with a fixed count; empty where the index names no sheet function. The parser reads it too.
	 */
	static final String[] FUNCTIONS = (
		"COUNT,IF,ISNA:1,ISERROR:1,SUM,AVERAGE,MIN,MAX,ROW,COLUMN,NA:0,NPV,STDEV,DOLLAR,FIXED,SIN:1," +
		"COS:1,TAN:1,ATAN:1,PI:0,SQRT:1,EXP:1,LN:1,LOG10:1,ABS:1,INT:1,SIGN:1,ROUND:2,LOOKUP,INDEX," +
		"REPT:2,MID:3,LEN:1,VALUE:1,TRUE:0,FALSE:0,AND,OR,NOT:1,MOD:2,DCOUNT:3,DSUM:3,DAVERAGE:3,DMIN:3," +
		"DMAX:3,DSTDEV:3,VAR,DVAR:3,TEXT:2,LINEST,TREND,LOGEST,GROWTH,,,,PV,FV,NPER,PMT,RATE,MIRR:3,IRR," +
		"RAND:0,MATCH,DATE:3,TIME:3,DAY:1,MONTH:1,YEAR:1,WEEKDAY,HOUR:1,MINUTE:1,SECOND:1,NOW:0,AREAS:1," +
		"ROWS:1,COLUMNS:1,OFFSET,,,,SEARCH,TRANSPOSE:1,,,TYPE:1,,,,,,,,,,,ATAN2:2,ASIN:1,ACOS:1,CHOOSE," +
		"HLOOKUP,VLOOKUP,,,ISREF:1,,,,LOG,,CHAR:1,LOWER:1,UPPER:1,PROPER:1,LEFT,RIGHT,EXACT:2,TRIM:1," +
		"REPLACE:4,SUBSTITUTE,CODE:1,,,FIND,CELL,ISERR:1,ISTEXT:1,ISNUMBER:1,ISBLANK:1,T:1,N:1,,,,,,,,," +
		"DATEVALUE:1,TIMEVALUE:1,SLN:3,SYD:4,DDB,,,,INDIRECT,,,,,,,,,,,,,,CLEAN:1,MDETERM:1,MINVERSE:1," +
		"MMULT:2,,IPMT,PPMT,COUNTA,,,,,,,,,,,,,,PRODUCT,FACT:1,,,,,DPRODUCT:3,ISNONTEXT:1,,,STDEVP,VARP," +
		"DSTDEVP:3,DVARP:3,TRUNC,ISLOGICAL:1,DCOUNTA:3,,,,,USDOLLAR,FINDB,SEARCHB,REPLACEB:4,LEFTB," +
		"RIGHTB,MIDB:3,LENB:1,ROUNDUP:2,ROUNDDOWN:2,ASC:1,DBCS:1,RANK,,,ADDRESS,DAYS360,TODAY:0,VDB,,,,," +
		"MEDIAN,SUMPRODUCT,SINH:1,COSH:1,TANH:1,ASINH:1,ACOSH:1,ATANH:1,DGET:3,,,,,,,,,INFO:1,,,DB,,,,," +
		"FREQUENCY:2,,,,,,,,,ERROR.TYPE:1,,,,,,,,AVEDEV,BETADIST,GAMMALN:1,BETAINV,BINOMDIST:4,CHIDIST:2," +
		"CHIINV:2,COMBIN:2,CONFIDENCE:3,CRITBINOM:3,EVEN:1,EXPONDIST:3,FDIST:3,FINV:3,FISHER:1," +
		"FISHERINV:1,FLOOR:2,GAMMADIST:4,GAMMAINV:3,CEILING:2,HYPGEOMDIST:4,LOGNORMDIST:3,LOGINV:3," +
		"NEGBINOMDIST:3,NORMDIST:4,NORMSDIST:1,NORMINV:3,NORMSINV:1,STANDARDIZE:3,ODD:1,PERMUT:2," +
		"POISSON:3,TDIST:3,WEIBULL:4,SUMXMY2:2,SUMX2MY2:2,SUMX2PY2:2,CHITEST:2,CORREL:2,COVAR:2," +
		"FORECAST:3,FTEST:2,INTERCEPT:2,PEARSON:2,RSQ:2,STEYX:2,SLOPE:2,TTEST:4,PROB,DEVSQ,GEOMEAN," +
		"HARMEAN,SUMSQ,KURT,SKEW,ZTEST,LARGE:2,SMALL:2,QUARTILE:2,PERCENTILE:2,PERCENTRANK,MODE," +
		"TRIMMEAN:2,TINV:2,,,,CONCATENATE,POWER:2,,,,,RADIANS:1,DEGREES:1,SUBTOTAL,SUMIF,COUNTIF:2," +
		"COUNTBLANK:1,,,ISPMT:4,DATEDIF:3,DATESTRING:1,NUMBERSTRING:2,ROMAN,,,,GETPIVOTDATA,HYPERLINK," +
		"PHONETIC:1,AVERAGEA,MAXA,MINA,STDEVPA,VARPA,STDEVA,VARA").split(",", -1);

	/** Binary operators of tokens 0x03 to 0x11. */
	private static final String[] OPERATORS = {"+", "-", "*", "/", "^", "&", "<", "<=", "=", ">=", ">", "<>", " ", ",", ":"};

	/** Their precedence: comparison 1, & 2, + - 3, * / 4, ^ 5, (% 6, sign 7), union 8, intersection 9, range 10. */
	private static final int[] PRECEDENCE = {3, 3, 4, 4, 5, 2, 1, 1, 1, 1, 1, 1, 9, 8, 10};

	/** Precedence of an operand that needs no parentheses. */
	private static final int ATOM = 20;

	private final Book book;

	public FormulaWriter(Book book) {
		this.book = book;
	}

	/**
	 * Returns the text of a formula at a cell; relative references are written relative to it.
	 *
	 * @param tokens the BIFF8 tokens, without length prefix
	 * @param equals true to start the text with "="
	 * @param sheet the sheet index of the formula, -1 for a book name (its references name their sheets)
	 * @param row the row of the cell
	 * @param col the column of the cell
	 * @return the text, "" for no tokens, or null when the tokens hold one that has no text here
	 */
	public String toText(byte[] tokens, boolean equals, int sheet, int row, int col) {
		if (tokens == null || tokens.length == 0) {
			return "";
		}
		ArrayList<String> texts = new ArrayList<String>();
		ArrayList<Integer> precs = new ArrayList<Integer>();
		int p = 0;
		try {
			while (p < tokens.length) {
				int id = tokens[p++] & 0xFF;
				int ptg = id < 0x20 ? id : (id & 0x1F) | 0x20;
				String text;
				int prec = ATOM;
				if (ptg >= 0x03 && ptg <= 0x11) {
					prec = PRECEDENCE[ptg - 3];
					String right = operand(texts, precs, prec + 1);
					String left = operand(texts, precs, prec);
					text = left + OPERATORS[ptg - 3] + right;
				}
				else switch (ptg) {
				case 0x12:
				case 0x13:
					prec = 7;
					text = (ptg == 0x12 ? "+" : "-") + operand(texts, precs, prec);
					break;
				case 0x14:
					prec = 6;
					text = operand(texts, precs, prec) + "%";
					break;
				case 0x15:
					text = "(" + pop(texts, precs) + ")";
					break;
				case 0x16:
					text = "";
					break;
				case 0x17: {
					String s = readString(tokens, p, true);
					p += 2 + ((tokens[p + 1] & 1) + 1) * s.length();
					text = quoted(s);
					break;
				}
				case 0x19: {
					int flags = tokens[p] & 0xFF;
					int data = u16(tokens, p + 1);
					p += 3;
					if ((flags & 0x04) != 0) {
						p += 2 * (data + 1);
					}
					if ((flags & 0x10) == 0) {
						continue;
					}
					text = "SUM(" + argument(texts, precs) + ")";
					break;
				}
				case 0x1C:
					text = errorText(tokens[p++]);
					break;
				case 0x1D:
					text = tokens[p++] != 0 ? "TRUE" : "FALSE";
					break;
				case 0x1E:
					text = String.valueOf(u16(tokens, p));
					p += 2;
					break;
				case 0x1F:
					text = toNumberText(Double.longBitsToDouble(u64(tokens, p)));
					p += 8;
					break;
				case 0x20: {
					// the constants follow the token: columns - 1, rows - 1, then the values row by row
					p += 7;
					int cols = (tokens[p] & 0xFF) + 1;
					int rows = u16(tokens, p + 1) + 1;
					p += 3;
					StringBuilder sb = new StringBuilder("{");
					for (int i = 0; i < cols * rows; i++) {
						sb.append(i == 0 ? "" : i % cols == 0 ? ";" : ",");
						int type = tokens[p];
						if (type == 0x02) {
							String s = readString(tokens, p + 1, false);
							sb.append(quoted(s));
							p += 4 + ((tokens[p + 3] & 1) + 1) * s.length();
							continue;
						}
						if (type == 0x01) {
							sb.append(toNumberText(Double.longBitsToDouble(u64(tokens, p + 1))));
						}
						else if (type == 0x04) {
							sb.append(tokens[p + 1] != 0 ? "TRUE" : "FALSE");
						}
						else if (type == 0x10) {
							sb.append(errorText(tokens[p + 1]));
						}
						p += 9;
					}
					text = sb.append('}').toString();
					break;
				}
				case 0x21:
				case 0x22: {
					int count = ptg == 0x22 ? tokens[p++] & 0x7F : -1;
					int index = u16(tokens, p) & 0x7FFF;
					p += 2;
					String name = index < FUNCTIONS.length ? FUNCTIONS[index] : "";
					if (count < 0) {
						int colon = name.indexOf(':');
						if (colon < 0) {
							return null;
						}
						count = Integer.parseInt(name.substring(colon + 1));
					}
					String[] args = new String[count];
					for (int i = count - 1; i >= 0; i--) {
						args[i] = argument(texts, precs);
					}
					int first = 0;
					if (index == 255 && count > 0) {
						// an add-in or macro function: its name comes first, as a name token
						name = args[0];
						first = 1;
					}
					else if (name.length() == 0) {
						return null;
					}
					else if (name.indexOf(':') > 0) {
						name = name.substring(0, name.indexOf(':'));
					}
					StringBuilder sb = new StringBuilder(name).append('(');
					for (int i = first; i < count; i++) {
						sb.append(i > first ? "," : "").append(args[i]);
					}
					text = sb.append(')').toString();
					break;
				}
				case 0x23:
					text = book.getName(u16(tokens, p) - 1).getText();
					p += 4;
					break;
				case 0x24:
				case 0x2C:
					text = cell(u16(tokens, p), u16(tokens, p + 2), row, col, ptg == 0x2C);
					p += 4;
					break;
				case 0x25:
				case 0x2D:
					text = area(tokens, p, row, col, ptg == 0x2D);
					p += 8;
					break;
				case 0x26:
				case 0x27:
				case 0x28:
					p += 6;
					continue;
				case 0x29:
					p += 2;
					continue;
				case 0x2A:
				case 0x2B:
					p += ptg == 0x2A ? 4 : 8;
					text = "#REF!";
					break;
				case 0x39:
					text = externName(u16(tokens, p), u16(tokens, p + 2));
					p += 6;
					break;
				case 0x3A:
				case 0x3C:
					text = sheetPrefix(u16(tokens, p))
							+ (ptg == 0x3A ? cell(u16(tokens, p + 2), u16(tokens, p + 4), row, col, false) : "#REF!");
					p += 6;
					break;
				case 0x3B:
				case 0x3D:
					text = sheetPrefix(u16(tokens, p)) + (ptg == 0x3B ? area(tokens, p + 2, row, col, false) : "#REF!");
					p += 10;
					break;
				default:
					return null;
				}
				texts.add(text);
				precs.add(prec);
			}
		}
		catch (RuntimeException e) {
			// a token cut short, a missing operand or a name or sheet the book does not hold
			return null;
		}
		if (texts.size() != 1) {
			return null;
		}
		return (equals ? "=" : "") + texts.get(0);
	}

	/** The text of an error code, as cells and error tokens hold it. */
	public static String errorText(int code) {
		ErrorValue error = ErrorValue.fromCode(code & 0xFF);
		return error != null ? error.toString() : "#N/A";
	}

	/** A number as formulas and SpreadsheetML data write it: 3, 0.25, 1.5E+300. */
	public static String toNumberText(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return String.valueOf((long) d);
		}
		String s = Double.toString(d);
		if (Math.abs(d) >= 1e-5 && Math.abs(d) < 1e15) {
			return new BigDecimal(s).stripTrailingZeros().toPlainString();
		}
		return s.replace(".0E", "E").replace("E", s.contains("E-") ? "E" : "E+");
	}

	/** A BIFF8 string of a string token (1-byte count) or constant (2-byte count) at pos. */
	public static String readString(byte[] t, int pos, boolean token) {
		int count = token ? t[pos] & 0xFF : u16(t, pos);
		int flags = t[pos + (token ? 1 : 2)];
		int start = pos + (token ? 2 : 3);
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append((flags & 1) != 0 ? (char) u16(t, start + 2 * i) : (char) (t[start + i] & 0xFF));
		}
		return sb.toString();
	}

	/** Writes a BIFF8 string: its count (1 byte, or 2 when wide), option flags, Latin-1 or UTF-16 characters. */
	public static void writeString(ByteArrayOutputStream out, String s, boolean wide) {
		boolean compressed = s.chars().allMatch(c -> c < 0x100);
		out.write(s.length());
		if (wide) {
			out.write(s.length() >> 8);
		}
		out.write(compressed ? 0 : 1);
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i));
			if (!compressed) {
				out.write(s.charAt(i) >> 8);
			}
		}
	}

	public static void put16(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}

	private static String quoted(String s) {
		return '"' + s.replace("\"", "\"\"") + '"';
	}

	public static int u16(byte[] b, int p) {
		return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8);
	}

	private static long u64(byte[] b, int p) {
		long bits = 0;
		for (int i = 7; i >= 0; i--) {
			bits = (bits << 8) | (b[p + i] & 0xFF);
		}
		return bits;
	}

	/** Pops an operand, in parentheses when its operator binds less than minPrecedence. */
	private static String operand(ArrayList<String> texts, ArrayList<Integer> precs, int minPrecedence) {
		boolean paren = precs.get(precs.size() - 1) < minPrecedence;
		String text = pop(texts, precs);
		return paren ? "(" + text + ")" : text;
	}

	/** Pops a function argument; a union gets parentheses, its comma being the argument separator. */
	private static String argument(ArrayList<String> texts, ArrayList<Integer> precs) {
		boolean union = precs.get(precs.size() - 1) == 8;
		String text = pop(texts, precs);
		return union ? "(" + text + ")" : text;
	}

	private static String pop(ArrayList<String> texts, ArrayList<Integer> precs) {
		precs.remove(precs.size() - 1);
		return texts.remove(texts.size() - 1);
	}

	/**
	 * A cell reference: the row, then the column field with its low 14 bits (8 in a relative
	 * offset) and the relative flags (bit 14 column, bit 15 row).
	 */
	private static String cell(int r, int c, int row, int col, boolean offsets) {
		return rowPart(r, (c & 0x8000) != 0, row, offsets) + colPart(c, col, offsets);
	}

	private static String rowPart(int r, boolean relative, int row, boolean offsets) {
		if (!relative) {
			return "R" + (r + 1);
		}
		int d = offsets ? (short) r : r - row;
		return d == 0 ? "R" : "R[" + d + "]";
	}

	private static String colPart(int c, int col, boolean offsets) {
		if ((c & 0x4000) == 0) {
			return "C" + ((c & 0x3FFF) + 1);
		}
		int d = offsets ? (byte) c : (c & 0x3FFF) - col;
		return d == 0 ? "C" : "C[" + d + "]";
	}

	/** An area of rows first, last, columns first, last; whole columns and rows are written as C1:C2 and R1:R2. */
	private static String area(byte[] b, int p, int row, int col, boolean offsets) {
		int r1 = u16(b, p), r2 = u16(b, p + 2), c1 = u16(b, p + 4), c2 = u16(b, p + 6);
		String first, last;
		if (r1 == 0 && r2 == 0xFFFF && !offsets) {
			first = colPart(c1, col, false);
			last = colPart(c2, col, false);
		}
		else if ((c1 & 0x3FFF) == 0 && (c2 & 0xFF) == 0xFF && !offsets) {
			first = rowPart(r1, (c1 & 0x8000) != 0, row, false);
			last = rowPart(r2, (c2 & 0x8000) != 0, row, false);
		}
		else {
			return cell(r1, c1, row, col, offsets) + ":" + cell(r2, c2, row, col, offsets);
		}
		return first.equals(last) ? first : first + ":" + last;
	}

	/** The "Sheet!" of a reference through the book's extern sheet entry ixti. */
	private String sheetPrefix(int ixti) {
		ExternSheet entry = (ExternSheet) book.getExternSheets().getItem(ixti);
		SupBook supBook = (SupBook) book.getSupBooks().getItem(entry.getSupBookIndex());
		int first = entry.getFirstSheet();
		int last = entry.getLastSheet();
		if (first >= 0xFFFE || first < 0) {
			return "#REF!";
		}
		String name;
		if (supBook.isSelf()) {
			name = book.getSheet(first).getName() + (last != first ? ":" + book.getSheet(last).getName() : "");
		}
		else {
			name = "[" + supBook.getUrl().getText() + "]" + supBook.getSheetNames()[first];
		}
		boolean plain = name.matches("[A-Za-z_\\u0080-\\uFFFF][\\w.\\u0080-\\uFFFF]*")
				&& !name.matches("(?i)[A-Z]{1,3}\\d+|R\\d*C?\\d*|C\\d*");
		return (plain ? name : "'" + name.replace("'", "''") + "'") + "!";
	}

	/** An extern name: an add-in function's name, or a name of this book or of another one. */
	private String externName(int ixti, int index) {
		ExternSheet entry = (ExternSheet) book.getExternSheets().getItem(ixti);
		SupBook supBook = (SupBook) book.getSupBooks().getItem(entry.getSupBookIndex());
		if (supBook.isSelf()) {
			return book.getName(index - 1).getText();
		}
		ExternNameList names = supBook.isAddIn() ? book.getAddInNames()
				: supBook.isInternal() ? book.getInternalNames() : supBook.getExternNames();
		String name = ((ExternName) names.getItem(index - 1)).getName();
		return supBook.isAddIn() ? name : "'[" + supBook.getUrl().getText() + "]'!" + name;
	}
}
