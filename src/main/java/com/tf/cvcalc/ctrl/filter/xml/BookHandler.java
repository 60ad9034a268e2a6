/*
 * Loading is driven by SAX callbacks. startElement pushes each element's local name on a path
 * stack and acts on attributes, characters gathers text, and endElement acts on that text, using
 * the parent name to send DocumentProperties, ExcelWorkbook and worksheet option elements to their
 * readers. Style state lasts from a Style's start to its end, and cell state from a Cell's start
 * to endCell, while row, col and nextColumn track the positions that a missing Index attribute
 * implies. Formulas that fail to parse are queued and retried in endDocument; then the
 * finishParsing hook runs, and the array formula ranges gathered from the cells are spread over
 * their cells.
 */
package com.tf.cvcalc.ctrl.filter.xml;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.formula.FormulaParser;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.Font;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.BookInfo;
import com.tf.cvcalc.doc.Cell;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.util.ShapeUtil;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.RowFormat;
import com.tf.cvcalc.doc.Sheet;

/**
 * SAX handler that loads an XML Spreadsheet 2003 document into a book: styles, names,
 * worksheets with their columns, rows and cells, and the worksheet options. Formulas and names
 * are parsed where they are met; subclasses may defer them.
 */
public class BookHandler extends DefaultHandler {
	/**
	 * Entry i of H_ALIGN pairs with entry i of H_CODES, and V_ALIGN pairs with V_CODES the same
	 * way. Names are matched without regard to case by find.
	 */
	private static final String[] H_ALIGN = { "Left", "Center", "Right", "Fill", "Justify", "CenterAcrossSelection" };
	private static final int[] H_CODES = { FormatConstants.ALIGN_LEFT, FormatConstants.ALIGN_CENTER,
			FormatConstants.ALIGN_RIGHT, FormatConstants.ALIGN_FILL, FormatConstants.ALIGN_JUSTIFY,
			FormatConstants.ALIGN_CENTER_ACROSS };
	private static final String[] V_ALIGN = { "Top", "Center", "Bottom", "Justify" };
	private static final int[] V_CODES = { FormatConstants.VALIGN_TOP, FormatConstants.VALIGN_CENTER,
			FormatConstants.VALIGN_BOTTOM, FormatConstants.VALIGN_JUSTIFY };
	/** Border line styles: "LineStyle Weight" and the document's codes. */
	private static final String[] BORDERS = { "None", "Continuous", "Continuous 1", "Continuous 2", "Continuous 3",
			"Double", "Dot", "Dash", "Dash 1", "Dash 2", "DashDot", "DashDot 1", "DashDot 2", "DashDotDot",
			"DashDotDot 1", "DashDotDot 2", "SlantDashDot" };
	/**
	 * Runs parallel to BORDERS: the code at index i belongs to the name at index i, and several
	 * names share one code.
	 */
	private static final byte[] BORDER_CODES = { 0, 25, 1, 2, 3, 10, 17, 33, 33, 42, 49, 49, 50, 57, 57, 58, 66 };
	/** Fill patterns and the document's codes. */
	private static final String[] PATTERNS = { "None", "Solid", "Gray50", "ThinReverseDiagStripe", "ThinVertStripe",
			"ThinHorzCross", "Gray0625", "ThinDiagStripe", "ThinHorzStripe", "Gray125", "Gray75",
			"ReverseDiagStripe", "DiagCross", "Gray25", "DiagStripe", "ThinDiagCross", "VertStripe",
			"ThickDiagCross", "HorzStripe" };
	/**
	 * Runs parallel to PATTERNS by index; "None" at index 0 maps to 0, and the Interior case
	 * applies colours only for an index above 0.
	 */
	private static final byte[] PATTERN_CODES = { 0, 1, 3, 4, 5, 9, 10, 12, 13, 18, 19, 20, 25, 26, 28, 34, 37, 40, 45 };
	/** The number formats that SpreadsheetML names, and their patterns. */
	private static final String[] NAMED_FORMATS = { "General Number", "General", "Fixed", "0.00", "Standard",
			"#,##0.00", "Percent", "0.00%", "Scientific", "0.00E+00", "Short Date", "m/d/yy", "Medium Date",
			"d-mmm-yy", "Short Time", "h:mm", "Medium Time", "h:mm AM/PM", "Long Time", "h:mm:ss", "General Date",
			"m/d/yy h:mm", "Currency", "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)", "Yes/No", "\"Yes\";\"Yes\";\"No\"",
			"True/False", "\"True\";\"True\";\"False\"", "On/Off", "\"On\";\"On\";\"Off\"" };

	/** The book being loaded. */
	protected Book book;

	/** The sheet being loaded, and its index (-1 outside any worksheet). */
	protected Sheet currentSheet;
	/**
	 * Set to the new sheet's index when a Worksheet starts and reset to -1 when it ends.
	 * NamedRange uses it as the name's sheet, so a name outside any worksheet gets -1.
	 */
	protected int currentSheetIndex = -1;

	/** True to load the document properties too. */
	protected boolean loadDoc;

	/**
	 * Created lazily by getFormulaParser and reused for every formula, array range and name in the
	 * document.
	 */
	private FormulaParser formulaParser;
	/**
	 * Maps each Style ID to its index in the book's cell format list. "Default" always maps to 0,
	 * and styleIndex falls back to 0 for an ID that is missing or unknown.
	 */
	private final Map<String, Integer> styleIds = new HashMap<>();
	/**
	 * Local names of the open elements, outermost first. endElement reads the parent from it
	 * before popping the element that ends.
	 */
	private final List<String> path = new ArrayList<>();
	/**
	 * Cleared at every element start, so at an element's end it holds only the text after its last
	 * child started. For a leaf element, that is all of its own text.
	 */
	private final StringBuilder text = new StringBuilder();

	/* the style being read */
	private CellFormat style;
	private Font font;
	/**
	 * True while the style being read has the ID "Default", which endStyle writes over format 0
	 * and font 0 instead of adding.
	 */
	private boolean defaultStyle;

	/* position in the table */
	private int row;
	/**
	 * The current cell's column. readRow sets it to -1 so that a first Cell with no Index lands on
	 * column 0.
	 */
	private int col;
	/**
	 * The column after the last one a Column element covered, used when the next Column has no
	 * Index.
	 */
	private int nextColumn;

	/**
	 * The Span of the current Row. When the Row ends it is added to row, so a Row with no Index
	 * follows the last row the span covered.
	 */
	private int rowSpan;

	/* the cell being read */
	private short cellStyle;
	private String formula;
	private String arrayRange;
	private String dataType;
	private final StringBuilder data = new StringBuilder();
	/**
	 * True between a Data start and end outside comments. Text of nested rich-text elements is
	 * also gathered into data.
	 */
	private boolean inData;
	/**
	 * While true, startElement ignores elements and endElement only watches for the Comment's end,
	 * so a comment's Data never sets a cell's data.
	 */
	private boolean inComment;
	private Note note;
	private final StringBuilder comment = new StringBuilder();
	private int mergeAcross;
	private int mergeDown;
	private String href;
	private String tooltip;

	/* the panes: row and column split, first row and column of the other panes */
	private int[] panes;
	/**
	 * Reset to 3 for each worksheet. ActiveRow and ActiveCol are applied only inside the Pane
	 * whose Number equals this value when they are read.
	 */
	private int activePane = 3;
	/**
	 * The Number of the Pane being read. It carries over to a later Pane that has no Number.
	 */
	private int paneNumber;

	/** Formulas to parse again at the end: text, sheet, row, column. */
	private final List<Object[]> retries = new ArrayList<>();

	/** Array formulas read: sheet, first and last row, first and last column. */
	private final List<int[]> arrays = new ArrayList<>();

	/**
	 * loadDoc decides whether DocumentProperties children are copied into the book's document
	 * properties.
	 */
	public BookHandler(Book book, boolean loadDoc) {
		this.book = book;
		this.loadDoc = loadDoc;
	}

	/**
	 * Creates a sheet of the book at an index.
	 */
	protected Sheet createSheet(int index) {
		return new Sheet(book, index);
	}

	/**
	 * Creates a cell of a type of {@link Cell}.
	 */
	protected Cell createCell(int r, int c, short xfi, short type) {
		return new Cell(r, c, xfi, type);
	}

	/**
	 * Handles a cell's formula; the cell already holds the cached value. This one parses it at
	 * once; a formula that fails (it may name a sheet that comes later) is tried again at the end
	 * of the document, and one that fails then leaves the cached value.
	 *
	 * @return true when the formula was applied now
	 */
	protected boolean addDeferredFormula(String formula, int sheet, int row, int col) {
		// The cell must already be on the sheet: endCell stores it before calling here, and
		// parseFormula reads it back by row and column.
		boolean applied = parseFormula(formula, sheet, row, col);
		if (!applied) {
			retries.add(new Object[] { formula, sheet, row, col });
		}
		return applied;
	}

	private boolean parseFormula(String formula, int sheet, int row, int col) {
		// Any RuntimeException from parsing or applying counts as a failure, which leaves the cell
		// with its value and no formula.
		Sheet target = book.getSheet(sheet);
		try {
			applyFormula(target, target.getCell(row, col),
					getFormulaParser().parse(formula, row, col, true, false, FormulaParser.CONVERT_OPTION_XML));
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	/**
	 * Puts a formula cell with the tokens where the value cell is, keeping the value as the
	 * formula's cached result and the cell's style.
	 */
	protected void applyFormula(Sheet sheet, Cell value, byte[] tokens) {
		int r = value.getRow();
		int c = value.getCol();
		short type = value.getType();
		if (type == Cell.TEXT) {
			// For a text cell the value is an index into the shared strings, so the cached result
			// is that string's text.
			String result = book.getSharedStrings().get((int) value.getValue()).getText();
			sheet.setFormulaStringCell(r, c, tokens, result, (byte) 0, value.getStyleIndex());
		} else {
			// the FORMULA record's result field: a number, or a boolean, error or no result
			long kind = type == Cell.BOOLEAN ? 1 : type == Cell.ERROR ? 2 : 3;
			// Other types are packed into a double's bits: the top 16 bits are all ones, the value
			// sits from bit 16 up, and kind fills the low bits. A TRUE boolean, with value 1 and
			// kind 1, gives the bits 0xFFFF000000010001.
			double result = type == Cell.NUMBER ? value.getValue()
					: Double.longBitsToDouble(0xFFFF000000000000L | (long) value.getValue() << 16 | kind);
			sheet.setFormulaCell(r, c, tokens, result, (byte) 0, value.getStyleIndex());
		}
	}

	/**
	 * Handles a NamedCell element of a cell; the names themselves come from NamedRange.
	 */
	protected void parseNamedCell(Attributes attr) throws SAXException {
	}

	/**
	 * Handles a NamedRange element: adds the name to the book at once.
	 */
	protected void parseNamedRange(Attributes attributes) throws SAXException {
		// Read by exact qualified name, so the attributes must use the ss prefix, unlike the attr
		// lookups that ignore prefixes.
		String name = attributes.getValue("ss:Name");
		String refersTo = attributes.getValue("ss:RefersTo");
		if (name == null || refersTo == null) {
			throw new SAXException("Invalid NamedRange");
		}
		// The reference is parsed relative to row 0 and column 0. A parse failure is not caught
		// here and reaches the SAX parser.
		byte[] tokens = getFormulaParser().parse(refersTo, 0, 0, true, false, FormulaParser.CONVERT_OPTION_XML);
		// A name met inside a Worksheet is tied to that sheet's index; one met outside any
		// worksheet gets -1.
		DefinedName definedName = new DefinedName(name, tokens, currentSheetIndex, (short) 0);
		definedName.setHidden("1".equals(attributes.getValue("ss:Hidden")));
		book.addName(definedName);
	}

	/**
	 * Called at the end of the document.
	 */
	public void finishParsing() throws SAXException {
	}

	/**
	 * The settings that ExcelWorkbook fills.
	 */
	protected BookInfo getSettings() {
		return book.getSettings();
	}

	/**
	 * Lazy, so the parser is only built once a formula, array range or name needs it.
	 */
	protected FormulaParser getFormulaParser() {
		if (formulaParser == null) {
			formulaParser = new FormulaParser(book);
		}
		return formulaParser;
	}

	public void endDocument() throws SAXException {
		// By now every sheet exists, so formulas that named a later sheet can resolve. A second
		// failure is dropped and the cached value stays.
		for (Object[] r : retries) {
			parseFormula((String) r[0], (Integer) r[1], (Integer) r[2], (Integer) r[3]);
		}
		// The hook runs after the retries so that a subclass sees every formula that could be
		// parsed.
		finishParsing();
		// Runs last because it needs the range's first cell to be a FormulaCell. A formula that
		// only parsed on retry would otherwise be missed.
		applyArrayFormulas();
	}

	/** Keeps the range of the array formula at the cell, given relative to it in R1C1. */
	private void addArrayRange() {
		byte[] t;
		try {
			t = getFormulaParser().parse(arrayRange, row, col, true, false, FormulaParser.CONVERT_OPTION_XML);
		} catch (RuntimeException e) {
			return;
		}
		// Reads the first token of the parsed range: low five bits of 0x05 are read as an area,
		// with two rows then two columns, and 0x04 as a single reference. Any other result records
		// nothing.
		boolean area = (t[0] & 0x1F) == 0x05;
		if (area || (t[0] & 0x1F) == 0x04) {
			// Rows are 16-bit little-endian: bytes 1 and 2 give the first row, and for an area
			// bytes 3 and 4 give the last. Columns come from the low byte at 5 and 7 for an area,
			// or at 3 for a single reference.
			int r1 = (t[1] & 0xFF) | (t[2] & 0xFF) << 8;
			int r2 = area ? (t[3] & 0xFF) | (t[4] & 0xFF) << 8 : r1;
			int c1 = t[area ? 5 : 3] & 0xFF;
			int c2 = t[area ? 7 : 3] & 0xFF;
			arrays.add(new int[] { currentSheetIndex, r1, r2, c1, c2 });
		}
	}

	/**
	 * Gives the sheets their array formulas: the first cell's formula goes to the sheet's table
	 * and to every cell of the range, whose values stay as cached results.
	 */
	private void applyArrayFormulas() {
		for (int[] a : arrays) {
			// Each entry is {sheet, first row, last row, first column, last column}, as
			// addArrayRange built it.
			Sheet sheet = book.getSheet(a[0]);
			Cell first = sheet.getCell(a[1], a[3]);
			// Ranges whose first cell never got a formula, or sheets that cannot hold array
			// formulas, are skipped.
			if (!(first instanceof FormulaCell) || !(sheet instanceof CalcSheet)) {
				continue;
			}
			byte[] tokens = ((FormulaCell) first).getFormulaBytes();
			((CalcSheet) sheet).getArrayFormulas().add(new ArrayFormula(new CellRange(a[1], a[2], a[3], a[4]), tokens));
			for (int r = a[1]; r <= a[2]; r++) {
				for (int c = a[3]; c <= a[4]; c++) {
					Cell cell = sheet.getCell(r, c);
					if (cell != first) {
						// Each other cell keeps its value as the cached result. A cell missing
						// from the range is made as a style-0 blank first.
						applyFormula(sheet, cell != null ? cell : createCell(r, c, (short) 0, Cell.BLANK), tokens);
					}
				}
			}
		}
	}

	private static String local(String qName) {
		// With no colon, indexOf gives -1, so the whole name is kept: "ss:Row" and "Row" both give
		// "Row".
		return qName.substring(qName.indexOf(':') + 1);
	}

	/** An attribute by its local name, with or without a prefix. */
	private static String attr(Attributes a, String name) {
		// The first attribute whose local name matches wins, whatever its prefix or namespace.
		for (int i = 0; i < a.getLength(); i++) {
			if (local(a.getQName(i)).equals(name)) {
				return a.getValue(i);
			}
		}
		return null;
	}

	private static int intAttr(Attributes a, String name, int def) {
		String v = attr(a, name);
		// Parsed as a double and rounded, so "2.6" gives 3; text that is not a number throws
		// NumberFormatException.
		return v == null ? def : (int) Math.round(Double.parseDouble(v));
	}

	private static double doubleAttr(Attributes a, String name, double def) {
		String v = attr(a, name);
		return v == null ? def : Double.parseDouble(v);
	}

	/** A length in inches as whole twips. */
	private static double twips(Attributes a, String name, double def) {
		String v = attr(a, name);
		// Inches times 1440, rounded: a Margin of 0.75 gives 1080.
		return v == null ? def : Math.round(Double.parseDouble(v) * 1440);
	}

	private static boolean flagAttr(Attributes a, String name) {
		String v = attr(a, name);
		// Only "1" or "true" in any case counts as set; an absent attribute gives false.
		return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
	}

	private String parent() {
		// The path still holds the current element, so the parent is the second to last entry, or
		// "" at the root.
		return path.size() > 1 ? path.get(path.size() - 2) : "";
	}

	private short styleIndex(Attributes a) {
		String id = attr(a, "StyleID");
		// No StyleID, or an ID that no Style declared, falls back to format 0.
		Integer index = id == null ? null : styleIds.get(id);
		return index == null ? 0 : index.shortValue();
	}

	private byte color(String rgb) {
		// Needs '#' and at least six hex digits; -1 tells callers to leave the colour as it is.
		if (rgb == null || !rgb.startsWith("#") || rgb.length() < 7) {
			return -1;
		}
		// Only the first six hex digits are used: "#FF0000" gives 0xFF0000, which is mapped to the
		// nearest palette entry.
		return (byte) book.getPalette().getNearestIndex(Integer.parseInt(rgb.substring(1, 7), 16));
	}

	private static int find(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			// Case is ignored, and a null name matches nothing, so a missing attribute gives -1.
			if (names[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
		String name = local(qName);
		// Pushed before the inComment check, so the path stays balanced with endElement's pop even
		// inside comments.
		path.add(name);
		text.setLength(0);
		// Inside a Comment, its rich-text children must not be taken as Font, Data or other
		// elements.
		if (inComment) {
			return;
		}
		switch (name) {
		case "Style":
			startStyle(a);
			break;
		case "Alignment":
			if (style != null) {
				int h = find(H_ALIGN, attr(a, "Horizontal"));
				int v = find(V_ALIGN, attr(a, "Vertical"));
				// "Automatic" sets general alignment; an unknown or absent value leaves the
				// inherited alignment.
				if (h >= 0 || "Automatic".equals(attr(a, "Horizontal"))) {
					style.setHorizontalAlignment(h >= 0 ? H_CODES[h] : FormatConstants.ALIGN_GENERAL);
				}
				if (v >= 0) {
					style.setVerticalAlignment(V_CODES[v]);
				}
				// Each of these keeps the inherited value when its attribute is absent.
				style.setIndent(intAttr(a, "Indent", style.getIndent()));
				style.setRotation((short) intAttr(a, "Rotate", style.getRotation()));
				style.setShrinkToFit(attr(a, "ShrinkToFit") != null ? flagAttr(a, "ShrinkToFit") : style.isShrinkToFit());
				style.setWrapText(attr(a, "WrapText") != null ? flagAttr(a, "WrapText") : style.isWrapText());
			}
			break;
		case "Border":
			if (style != null) {
				readBorder(a);
			}
			break;
		case "Font":
			if (style != null) {
				readFont(a);
			}
			break;
		case "Interior":
			if (style != null) {
				byte fill = color(attr(a, "Color"));
				byte pattern = color(attr(a, "PatternColor"));
				int p = find(PATTERNS, attr(a, "Pattern"));
				// A missing or unknown Pattern gives code 0. Colours are set only for a found
				// pattern other than "None".
				style.setFillPattern(p >= 0 ? PATTERN_CODES[p] : 0);
				// the colours of no pattern do not show: they stay as they are
				if (fill >= 0 && p > 0) {
					style.setFillForeground(fill);
				}
				if (pattern >= 0 && p > 0) {
					style.setFillBackground(pattern);
				}
			}
			break;
		case "NumberFormat":
			if (style != null) {
				String format = attr(a, "Format");
				int named = find(NAMED_FORMATS, format);
				// NAMED_FORMATS alternates name and pattern, so a match at an even index is a name
				// and is swapped for the pattern after it. "Percent", at index 6, becomes "0.00%",
				// while a pattern matched at an odd index stays as it is.
				if (named >= 0 && named % 2 == 0) {
					format = NAMED_FORMATS[named + 1];
				}
				// An absent Format means "General"; the format string is turned into its index in
				// the book's number formats.
				style.setFormatIndex((short) book.getNumberFormats().getIndex(format == null ? "General" : format));
			}
			break;
		case "Protection":
			if (style != null) {
				// Cells stay locked unless Protected is present and not set.
				style.setLocked(attr(a, "Protected") == null || flagAttr(a, "Protected"));
				style.setHidden(flagAttr(a, "HideFormula"));
			}
			break;
		case "NamedRange":
			parseNamedRange(a);
			break;
		case "NamedCell":
			parseNamedCell(a);
			break;
		case "Worksheet":
			// The new sheet's index is the sheet count before it is added.
			currentSheetIndex = book.getSheetCount();
			currentSheet = createSheet(currentSheetIndex);
			String sheetName = attr(a, "Name");
			if (sheetName != null) {
				currentSheet.setName(sheetName);
			}
			currentSheet.getProtection().setProtected(flagAttr(a, "Protected"));
			book.addSheet(currentSheet);
			// Per-sheet position and pane state is reset here so that nothing carries over from
			// the previous worksheet.
			row = -1;
			nextColumn = 0;
			activePane = 3;
			panes = new int[4];
			break;
		case "Table":
			if (attr(a, "DefaultColumnWidth") != null) {
				// DefaultColumnWidth is divided by 0.75 and rounded: 48 gives 64. DefaultRowHeight
				// is multiplied by 20, so 15 gives 300.
				currentSheet.getColumns().setDefaultWidth((int) Math.round(doubleAttr(a, "DefaultColumnWidth", 0) / 0.75));
			}
			if (attr(a, "DefaultRowHeight") != null) {
				currentSheet.setDefaultRowHeight((short) Math.round(doubleAttr(a, "DefaultRowHeight", 0) * 20));
			}
			currentSheet.setStyleIndex(styleIndex(a));
			break;
		case "Column":
			readColumn(a);
			break;
		case "Row":
			readRow(a);
			break;
		case "Cell":
			// Index is 1-based. With no Index, col+2-1 moves one column on: the first cell after
			// readRow's -1 lands on 0.
			col = intAttr(a, "Index", col + 2) - 1;
			cellStyle = styleIndex(a);
			formula = attr(a, "Formula");
			arrayRange = attr(a, "ArrayRange");
			mergeAcross = intAttr(a, "MergeAcross", 0);
			mergeDown = intAttr(a, "MergeDown", 0);
			href = attr(a, "HRef");
			tooltip = attr(a, "HRefScreenTip");
			// Cleared so that a Cell with no Data ends as a blank cell.
			dataType = null;
			data.setLength(0);
			break;
		case "Data":
			dataType = attr(a, "Type");
			inData = true;
			break;
		case "Comment":
			inComment = true;
			// the cell's note: its text is all the text inside the comment's Data
			note = new Note(row, col, "");
			// The note takes the current cell's row and column, since the Comment is a child of
			// the Cell.
			note.setAuthor(attr(a, "Author"));
			note.setVisible(flagAttr(a, "ShowAlways"));
			comment.setLength(0);
			break;
		case "Layout":
			PageSetup setup = currentSheet.getPageSetup();
			setup.setLandscape("Landscape".equals(attr(a, "Orientation")));
			setup.setHorizontallyCentered(flagAttr(a, "CenterHorizontal"));
			setup.setVerticallyCentered(flagAttr(a, "CenterVertical"));
			setup.setStartPage(intAttr(a, "StartPageNumber", setup.getStartPage()));
			break;
		case "Header":
		case "Footer":
			setup = currentSheet.getPageSetup();
			// -1 marks an absent Margin, so the page setup's margin is kept.
			double margin = twips(a, "Margin", -1);
			HeaderFooter hf = HeaderFooter.parse(attr(a, "Data"));
			if (name.equals("Header")) {
				setup.setHeader(hf);
				if (margin >= 0) {
					setup.setHeaderMargin(margin);
				}
			} else {
				setup.setFooter(hf);
				if (margin >= 0) {
					setup.setFooterMargin(margin);
				}
			}
			break;
		case "PageMargins":
			setup = currentSheet.getPageSetup();
			// Each margin keeps its current value when its attribute is absent.
			setup.setTopMargin(twips(a, "Top", setup.getTopMargin()));
			setup.setBottomMargin(twips(a, "Bottom", setup.getBottomMargin()));
			setup.setLeftMargin(twips(a, "Left", setup.getLeftMargin()));
			setup.setRightMargin(twips(a, "Right", setup.getRightMargin()));
			break;
		}
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
		// data also receives text from elements nested in Data, because inData stays true until
		// Data ends.
		if (inData) {
			data.append(ch, start, length);
		}
		// Text lying directly inside Comment, such as whitespace between children, is skipped;
		// only text of its descendants is kept.
		if (inComment && !path.get(path.size() - 1).equals("Comment")) {
			comment.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = local(qName);
		// Trimmed once here, so every reader of element text gets it without surrounding
		// whitespace.
		String value = text.toString().trim();
		// Taken before the pop, while the ending element is still on the path.
		String parent = parent();
		path.remove(path.size() - 1);
		// Every end inside a comment returns early. At the Comment's own end the gathered text
		// becomes the note's text and the note is added to the sheet.
		if (inComment) {
			inComment = !name.equals("Comment");
			if (!inComment) {
				note.setText(comment.toString());
				ShapeUtil.addNote(currentSheet, note);
			}
			return;
		}
		// DocumentProperties children are always consumed here, and stored under their local name
		// only when loadDoc is set.
		if (parent.equals("DocumentProperties")) {
			if (loadDoc) {
				book.getDocumentProperties().setProperty(name, value);
			}
			return;
		}
		// Workbook options are read as they end, so options that come after the Worksheets have no
		// effect on cells already read, such as Date1904 on DateTime values.
		if (parent.equals("ExcelWorkbook")) {
			readWorkbookOption(name, value);
			return;
		}
		switch (name) {
		case "Style":
			endStyle();
			break;
		case "Data":
			inData = false;
			break;
		case "Cell":
			endCell();
			break;
		case "Row":
			row += rowSpan;
			break;
		case "Worksheet":
			currentSheet.setPanes(panes[1], panes[0], panes[2], panes[3]);
			currentSheet = null;
			currentSheetIndex = -1;
			break;
		default:
			// Other leaf elements inside a worksheet, such as WorksheetOptions, Print and Pane
			// children, go to readOption by name; names it does not know are ignored.
			if (currentSheet != null && parent.length() > 0) {
				readOption(name, parent, value);
			}
			break;
		}
	}

	/** An element of ExcelWorkbook with its text. */
	private void readWorkbookOption(String name, String value) {
		BookInfo settings = getSettings();
		switch (name) {
		case "ActiveSheet":
			// A value that is not an integer throws NumberFormatException, which reaches the SAX
			// parser.
			book.setActiveSheetIndex(Integer.parseInt(value));
			break;
		case "FirstVisibleSheet":
			book.setFirstVisibleTab(Integer.parseInt(value));
			break;
		case "WindowHeight":
			// Each Window element changes one of the four window values and keeps the other three.
			settings.setWindow(settings.getWindowX(), settings.getWindowY(), settings.getWindowWidth(), Integer.parseInt(value));
			break;
		case "WindowWidth":
			settings.setWindow(settings.getWindowX(), settings.getWindowY(), Integer.parseInt(value), settings.getWindowHeight());
			break;
		case "WindowTopX":
			settings.setWindow(Integer.parseInt(value), settings.getWindowY(), settings.getWindowWidth(), settings.getWindowHeight());
			break;
		case "WindowTopY":
			settings.setWindow(settings.getWindowX(), Integer.parseInt(value), settings.getWindowWidth(), settings.getWindowHeight());
			break;
		case "Date1904":
			// The element's presence alone selects the 1904 system; its text is not read.
			settings.setDate1904(true);
			break;
		case "ProtectStructure":
			book.setProtected(value.equalsIgnoreCase("True"));
			break;
		case "ProtectWindows":
			book.setWindowProtected(value.equalsIgnoreCase("True"));
			break;
		}
	}

	private void startStyle(Attributes a) {
		String id = attr(a, "ID");
		defaultStyle = "Default".equals(id);
		// With no Parent attribute, String.valueOf gives "null", which finds no index, so format 0
		// is the base. A style read before "Default" therefore clones format 0 as it was before.
		Integer parentIndex = styleIds.get(String.valueOf(attr(a, "Parent")));
		// Cloned so that changes do not reach the parent format.
		style = book.getCellFormatList().getFormat(parentIndex == null ? 0 : parentIndex).clone();
		Font base = book.getFontTable().getFont(style.getFontIndex());
		// A fresh Font copies the base font's fields, so readFont's changes do not alter the font
		// table entry.
		font = new Font(base.getName(), base.getHeight());
		font.setColor(base.getColor());
		font.setBold(base.isBold());
		font.setItalic(base.isItalic());
		font.setStrikeout(base.isStrikeout());
		font.setSuperscript(base.isSuperscript());
		font.setSubscript(base.isSubscript());
		font.setUnderline(base.getUnderline());
		// A non-default style's index is the format list's count at this point; endStyle adds the
		// style to that list.
		styleIds.put(id, defaultStyle ? 0 : book.getCellFormatList().getCount());
	}

	private void endStyle() {
		if (defaultStyle) {
			// Format 0 and font 0 are overwritten, so styles read afterwards without a Parent
			// inherit from them.
			book.getFontTable().set(0, font);
			style.setFontIndex((short) 0);
			book.getCellFormatList().set(0, style);
		} else {
			// The style refers to the font through the font table's index for that font.
			style.setFontIndex(book.getFontTable().getIndex(font));
			book.getCellFormatList().add(style);
		}
		style = null;
	}

	private void readFont(Attributes a) {
		if (attr(a, "FontName") != null) {
			font.setName(attr(a, "FontName"));
		}
		// An absent Size keeps the base font's height; a fractional Size is rounded.
		font.setHeight(intAttr(a, "Size", font.getHeight()));
		byte c = color(attr(a, "Color"));
		if (c >= 0) {
			font.setColor(c);
		}
		font.setBold(attr(a, "Bold") != null ? flagAttr(a, "Bold") : font.isBold());
		font.setItalic(attr(a, "Italic") != null ? flagAttr(a, "Italic") : font.isItalic());
		font.setStrikeout(attr(a, "StrikeThrough") != null ? flagAttr(a, "StrikeThrough") : font.isStrikeout());
		String underline = attr(a, "Underline");
		// Prefix tests let variants such as "SingleAccounting" count as single; any other value
		// clears the underline.
		if (underline != null) {
			font.setUnderline(underline.startsWith("Single") ? Font.UNDERLINE_SINGLE
					: underline.startsWith("Double") ? Font.UNDERLINE_DOUBLE : Font.UNDERLINE_NONE);
		}
		String position = attr(a, "VerticalAlign");
		if (position != null) {
			font.setSuperscript(position.equals("Superscript"));
			font.setSubscript(position.equals("Subscript"));
		}
	}

	private void readBorder(Attributes a) {
		String weight = attr(a, "Weight");
		// First tries "LineStyle Weight" as one key: "Dash" with weight 2 gives "Dash 2". An
		// absent Weight, or a weight of "0", uses the line style alone.
		int i = find(BORDERS, attr(a, "LineStyle") + (weight == null || weight.equals("0") ? "" : " " + weight));
		if (i < 0) {
			// A weight that BORDERS does not list falls back to the plain style, so "Double 3"
			// finds "Double"; a style found by neither lookup becomes 0.
			i = find(BORDERS, attr(a, "LineStyle"));
		}
		byte lineStyle = i < 0 ? 0 : BORDER_CODES[i];
		byte c = color(attr(a, "Color"));
		// A missing or malformed Color gives colour 0 here, unlike fonts and fills, which keep
		// their colour.
		c = c < 0 ? 0 : c;
		switch (String.valueOf(attr(a, "Position"))) {
		case "Left":
			style.setLeftBorder(lineStyle, c);
			break;
		case "Right":
			style.setRightBorder(lineStyle, c);
			break;
		case "Top":
			style.setTopBorder(lineStyle, c);
			break;
		case "Bottom":
			style.setBottomBorder(lineStyle, c);
			break;
		case "DiagonalLeft":
		case "DiagonalRight":
			style.setDiagonalBorder(lineStyle, c);
			// The diagonal type is ORed: DiagonalLeft adds 1 and DiagonalRight adds 2, so both
			// borders give 3. An absent Position matches no case.
			style.setDiagonalType((byte) (style.getDiagonalType() | (attr(a, "Position").endsWith("Left") ? 1 : 2)));
			break;
		}
	}

	private void readColumn(Attributes a) {
		// Index is 1-based, and a missing one continues after the last covered column.
		int first = intAttr(a, "Index", nextColumn + 1) - 1;
		// Span counts the extra columns: an Index of 3 with a Span of 2 covers columns 2 to 4.
		int last = first + intAttr(a, "Span", 0);
		ColumnInfo info = new ColumnInfo(first, last);
		// Width goes through the same division by 0.75 as DefaultColumnWidth; with no Width, the
		// column takes the sheet's default width.
		info.setWidth(attr(a, "Width") != null ? (int) Math.round(doubleAttr(a, "Width", 0) / 0.75)
				: currentSheet.getColumns().getDefaultWidth());
		info.setHidden(flagAttr(a, "Hidden"));
		if (attr(a, "StyleID") != null) {
			info.setFormatIndex(styleIndex(a));
		}
		currentSheet.getColumns().add(info);
		// After Index 3 and Span 2 this is 5, so a following Column with no Index starts at column
		// 5.
		nextColumn = last + 1;
	}

	private void readRow(Attributes a) {
		// row starts at -1 per sheet, so a first Row with no Index is row 0. Otherwise it is the
		// row after the last one the previous Row spanned.
		row = intAttr(a, "Index", row + 2) - 1;
		rowSpan = intAttr(a, "Span", 0);
		col = -1;
		// Every row of the span gets the same height, hidden flag and style. With Index 3 and Span
		// 2, rows 2 to 4 are added and the Row's end leaves row at 4.
		for (int r = row; r <= row + rowSpan; r++) {
			RowFormat format = currentSheet.addRow(r).getFormat();
			if (attr(a, "Height") != null) {
				format.setHeight((short) Math.round(doubleAttr(a, "Height", 0) * 20));
			}
			format.setHidden(flagAttr(a, "Hidden"));
			if (attr(a, "StyleID") != null) {
				format.setFormatIndex(styleIndex(a));
			}
		}
	}

	private void endCell() {
		String value = data.toString();
		short type;
		double number = 0;
		// The Data Type decides the cell type; any type not tested here, such as String, is stored
		// as shared text with its whitespace kept.
		if (dataType == null) {
			type = Cell.BLANK;
		} else if (dataType.equals("Number")) {
			type = Cell.NUMBER;
			number = Double.parseDouble(value.trim());
		} else if (dataType.equals("DateTime")) {
			type = Cell.NUMBER;
			number = toSerial(value.trim());
		} else if (dataType.equals("Boolean")) {
			type = Cell.BOOLEAN;
			// Only "1" or "TRUE" in any case counts as true.
			number = value.trim().equals("1") || value.trim().equalsIgnoreCase("TRUE") ? 1 : 0;
		} else if (dataType.equals("Error")) {
			type = Cell.ERROR;
			int code = FormulaParser.errorCode(value.trim(), 0);
			// An error text the parser does not know falls back to the code 0x0F.
			number = code < 0 ? 0x0F : code;
		} else {
			type = Cell.TEXT;
			// For text, the cell's value is the shared-string index that applyFormula later reads
			// back.
			number = book.getSharedStrings().add(value);
		}
		Cell cell = createCell(row, col, cellStyle, type);
		cell.setValue(number);
		// A cell with a formula is stored even when it is blank, because parseFormula fetches it
		// from the sheet.
		if (type != Cell.BLANK || cellStyle != 0 || formula != null) {
			// a blank cell of the default style is no cell: the element may only move the column on
			currentSheet.setCell(cell);
		}
		// A formula is handled after the cell is stored, and only a cell with a formula can carry
		// an ArrayRange.
		if (formula != null) {
			addDeferredFormula(formula, currentSheetIndex, row, col);
			if (arrayRange != null) {
				addArrayRange();
			}
		}
		// One range serves for both the merge and the hyperlink, so a link on a merged cell covers
		// the whole merged area.
		CellRange range = new CellRange(row, row + mergeDown, col, col + mergeAcross);
		if (mergeAcross > 0 || mergeDown > 0) {
			currentSheet.getMergedRegions().add(range);
		}
		if (href != null) {
			Hyperlink link = new Hyperlink(range);
			link.setAddress(href);
			link.setTooltip(tooltip);
			currentSheet.getHyperlinks().add(link);
		}
		// The next cell with no Index starts after the merge: a cell at column 2 with MergeAcross
		// 2 leaves col at 4, so the next one lands on 5.
		col += mergeAcross;
	}

	/** A SpreadsheetML date and time as a serial number of the book's date system. */
	private double toSerial(String value) {
		int t = value.indexOf('T');
		boolean date1904 = getSettings().isDate1904();
		// The 1900 system counts from 30 December 1899, and 1904 counts from its own first day.
		LocalDate epoch = date1904 ? LocalDate.of(1904, 1, 1) : LocalDate.of(1899, 12, 30);
		long days = ChronoUnit.DAYS.between(epoch, LocalDate.parse(t < 0 ? value : value.substring(0, t)));
		// Dates before the first of March are moved back a day: the first of January 1900 is 2
		// days after the epoch and becomes serial 1, while the first of March 1900 is 61 days
		// after and stays 61.
		if (!date1904 && days < 61) {
			days--; // the 1900 system counts a 29 February 1900
		}
		// hours may pass 23 (elapsed time) and seconds may carry more digits than milliseconds
		String[] hms = t < 0 ? new String[0] : value.substring(t + 1).split(":");
		// Each part of "hh:mm:ss" is scaled to milliseconds and rounded, so "12:30:00" gives
		// 45,000,000 ms, which is 0.5208 of a day.
		long ms = 0;
		for (int i = 0; i < hms.length && i < 3; i++) {
			// For seconds, a second '.' and everything after it are dropped, so only the first
			// fraction is parsed.
			ms += Math.round(Double.parseDouble(i < 2 ? hms[i] : hms[i].replaceAll("(\\.\\d*)\\..*", "$1"))
					* (i == 0 ? 3600000 : i == 1 ? 60000 : 1000));
		}
		// The day count plus the fraction of a day; a value with no 'T' has no time part.
		return days + ms / 86400e3;
	}

	/** An element of WorksheetOptions (or of its Print and Pane children) with its text. */
	private void readOption(String name, String parent, String value) {
		Sheet sheet = currentSheet;
		PageSetup setup = sheet.getPageSetup();
		switch (name) {
		case "Selected":
			// Presence-only elements like this one set their window flag whatever their text.
			sheet.setWindowFlag(0x200, true);
			break;
		case "Visible":
			// "SheetHidden" and "SheetVeryHidden" each map to their own state; any other text
			// makes the sheet visible.
			sheet.setHiddenState(value.equals("SheetHidden") ? 32 : value.equals("SheetVeryHidden") ? 48 : 0);
			break;
		case "Zoom":
			sheet.setZoom(Integer.parseInt(value));
			break;
		case "FreezePanes":
			sheet.setWindowFlag(0x008, true);
			break;
		case "FrozenNoSplit":
			sheet.setWindowFlag(0x100, true);
			break;
		case "TopRowVisible":
			sheet.setTopLeft(Integer.parseInt(value), sheet.getLeftColumn());
			break;
		case "LeftColumnVisible":
			sheet.setTopLeft(sheet.getTopRow(), Integer.parseInt(value));
			break;
		case "SplitHorizontal":
			// These values stay in panes until the Worksheet ends, where setPanes gets
			// SplitVertical before SplitHorizontal.
			panes[0] = Integer.parseInt(value);
			break;
		case "SplitVertical":
			panes[1] = Integer.parseInt(value);
			break;
		case "TopRowBottomPane":
			panes[2] = Integer.parseInt(value);
			break;
		case "LeftColumnRightPane":
			panes[3] = Integer.parseInt(value);
			break;
		case "ActivePane":
			activePane = Integer.parseInt(value);
			break;
		case "Number":
			paneNumber = Integer.parseInt(value);
			break;
		case "ActiveRow":
			// Number must come before ActiveRow and ActiveCol within its Pane, and ActivePane
			// before the Panes, or the default of 3 is compared.
			if (paneNumber == activePane) {
				sheet.getSelection().setActiveCell(Integer.parseInt(value), sheet.getSelection().getActiveColumn());
			}
			break;
		case "ActiveCol":
			if (paneNumber == activePane) {
				sheet.getSelection().setActiveCell(sheet.getSelection().getActiveRow(), Integer.parseInt(value));
			}
			break;
		case "GridlineColorIndex":
			sheet.setGridlineColor(Integer.parseInt(value));
			break;
		case "DoNotDisplayGridlines":
			// The DoNotDisplay elements clear their flags, while the other presence elements set
			// theirs.
			sheet.setWindowFlag(0x002, false);
			break;
		case "DisplayFormulas":
			sheet.setWindowFlag(0x001, true);
			break;
		case "DoNotDisplayZeros":
			sheet.setWindowFlag(0x010, false);
			break;
		case "DoNotDisplayHeadings":
			sheet.setWindowFlag(0x004, false);
			break;
		case "DoNotDisplayOutline":
			sheet.setWindowFlag(0x080, false);
			break;
		case "ShowPageBreakZoom":
			sheet.setViewMode(1);
			sheet.setWindowFlag(0x800, true);
			break;
		case "DisplayRightToLeft":
			sheet.setWindowFlag(0x040, true);
			break;
		case "FitToPage":
			setup.setFitToPage(true);
			break;
		case "PaperSizeIndex":
			setup.setPaperSize(Integer.parseInt(value));
			break;
		case "Scale":
			setup.setScale(Integer.parseInt(value));
			break;
		case "FitWidth":
			setup.setFitWidth(Integer.parseInt(value));
			break;
		case "FitHeight":
			setup.setFitHeight(Integer.parseInt(value));
			break;
		case "HorizontalResolution":
			setup.setHorizontalResolution(Integer.parseInt(value));
			break;
		case "VerticalResolution":
			setup.setVerticalResolution(Integer.parseInt(value));
			break;
		case "NumberofCopies":
			setup.setCopies(Integer.parseInt(value));
			break;
		case "ValidPrinterInfo":
			setup.setPrintSettings(true);
			break;
		case "Gridlines":
			setup.setPrintGridlines(true);
			break;
		case "RowColHeadings":
			setup.setPrintHeadings(true);
			break;
		case "BlackAndWhite":
			setup.setBlackAndWhite(true);
			break;
		case "DraftQuality":
			setup.setDraft(true);
			break;
		case "LeftToRight":
			setup.setLeftToRight(true);
			break;
		}
	}
}
