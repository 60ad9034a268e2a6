package com.tf.cvcalc.doc;

import com.tf.calc.doc.EmbeddedSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeList;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaError;

/**
 * A sheet of a book: rows of cells, column formats, merged regions, selection and view state, and
 * the sheet's parts (page setup, protection, notes, hyperlinks, conditional formats, auto filter,
 * shapes). Row heights are in twips, column widths in pixels.
 */
public class Sheet {
	/** Index of the default cell format. */
	public static final short DEFAULT_FORMAT_INDEX = 0;

	/** The window flags a new sheet has: gridlines, headings, zeros, default gridline colour, outline. */
	private static final int DEFAULT_WINDOW_FLAGS = 0x00B6;

	private final Book book;
	private final int index;
	private String name;
	private int sheetType;
	private int hiddenState;
	private int styleIndex;
	private final TreeMap<Integer, Row> rows = new TreeMap<Integer, Row>();
	private final ColumnInfoTable columns = new ColumnInfoTable();
	private final MergedRegionList mergedRegions = new MergedRegionList();
	private final Selection selection = new Selection();
	private final WsBool wsBool = new WsBool();
	private short defaultRowHeight = RowFormat.DEFAULT_HEIGHT;
	private boolean rowHeightUnsynced;
	private boolean defaultRowHidden;
	private int windowFlags = DEFAULT_WINDOW_FLAGS;
	private int topRow;
	private int leftColumn;
	private int paneTopRow;
	private int paneLeftColumn;
	private int columnSplit;
	private int rowSplit;
	private int zoom = 100;
	private int viewMode = 3;
	private int gridlineColor = 56;
	private final PageSetup pageSetup = new PageSetup();
	private final SheetProtection protection = new SheetProtection();
	private final HyperlinkList hyperlinks = new HyperlinkList();
	private final CondFormatList condFormats = new CondFormatList();
	private final List<Note> notes = new ArrayList<Note>();
	private AutoFilter autoFilter;
	private final IShapeList shapes = new ShapeList();
	private Sheet embeddedSheet;
	private DataFormatter formatter;

	public Sheet(Book book, int index) {
		this.book = book;
		this.index = index;
		this.name = "Sheet" + (index + 1);
	}

	public Book getBook() {
		return book;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 0 worksheet, 2 chart sheet. */
	public int getSheetType() {
		return sheetType;
	}

	public void setSheetType(int sheetType) {
		this.sheetType = sheetType;
	}

	/** 0 visible, 32 hidden, 48 very hidden. */
	public int getHiddenState() {
		return hiddenState;
	}

	public void setHiddenState(int hiddenState) {
		this.hiddenState = hiddenState;
	}

	/** The sheet's label; no sheet of the model carries one. */
	public String getSheetLabel() {
		return null;
	}

	/** The tab colour as an RGB value; no sheet of the model carries one: -1. */
	public int getTabColor() {
		return -1;
	}

	/** Index of the cell format of the sheet's table, 0 for the default. */
	public int getStyleIndex() {
		return styleIndex;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	// rows and cells

	/** The row, or null when it has neither cells nor a format. */
	public Row getRow(int row) {
		return rows.get(row);
	}

	/** The row, created when missing. */
	public Row addRow(int row) {
		Row r = rows.get(row);
		if (r == null) {
			r = new Row();
			rows.put(row, r);
		}
		return r;
	}

	/** The first row, 0 for an empty sheet. */
	public int getFirstRow() {
		return rows.isEmpty() ? 0 : rows.firstKey();
	}

	/** The last row, -1 for an empty sheet. */
	public int getLastRow() {
		return rows.isEmpty() ? -1 : rows.lastKey();
	}

	/** The last column holding a cell, -1 when none does. */
	public int getLastColumn() {
		return getLastColumn(0, Integer.MAX_VALUE - 1);
	}

	/** The first column holding a cell in the rows from first to last, 0 when none does. */
	public int getFirstColumn(int first, int last) {
		int column = Integer.MAX_VALUE;
		for (Row row : rows.subMap(first, last + 1).values()) {
			if (!row.isEmpty()) {
				column = Math.min(column, row.getColumnRange().getFirst());
			}
		}
		return column == Integer.MAX_VALUE ? 0 : column;
	}

	/** The last column holding a cell in the rows from first to last, -1 when none does. */
	public int getLastColumn(int first, int last) {
		int column = -1;
		for (Row row : rows.subMap(first, last + 1).values()) {
			column = Math.max(column, row.getColumnRange().getLast());
		}
		return column;
	}

	/** The cell, or null. */
	public Cell getCell(int row, int column) {
		Row r = rows.get(row);
		return r == null ? null : r.get(column);
	}

	/** Puts the cell in its place, replacing any cell there. */
	public void setCell(Cell cell) {
		addRow(cell.getRow()).put(cell);
	}

	private void setCell(int row, int column, short type, double value, short styleIndex) {
		Cell cell = new Cell(row, column, styleIndex, type);
		cell.setValue(value);
		setCell(cell);
	}

	public void setBlankCell(int row, int column, short styleIndex) {
		setCell(row, column, Cell.BLANK, 0, styleIndex);
	}

	public void setNumberCell(int row, int column, double value, short styleIndex) {
		setCell(row, column, Cell.NUMBER, value, styleIndex);
	}

	/** A text cell; the text goes to the book's shared string table. */
	public void setTextCell(int row, int column, String text, short styleIndex) {
		setSstCell(row, column, book.getSharedStrings().add(text), styleIndex);
	}

	/** A text cell holding the shared string with the index. */
	public void setSstCell(int row, int column, int sstIndex, short styleIndex) {
		setCell(row, column, Cell.TEXT, sstIndex, styleIndex);
	}

	public void setBooleanCell(int row, int column, boolean value, short styleIndex) {
		setCell(row, column, Cell.BOOLEAN, value ? 1 : 0, styleIndex);
	}

	/** An error cell with the BIFF error code (0x07 #DIV/0!, 0x2A #N/A...). */
	public void setErrorCell(int row, int column, byte code, short styleIndex) {
		setCell(row, column, Cell.ERROR, code & 0xFF, styleIndex);
	}

	/** A formula cell with its result as the FORMULA record's value field holds it. */
	public void setFormulaCell(int row, int column, byte[] formula, double result, byte flags, short styleIndex) {
		newFormulaCell(row, column, formula, flags, styleIndex).setResultBits(Double.doubleToRawLongBits(result));
	}

	/** A formula cell with a string result; a null result leaves it without one. */
	public void setFormulaStringCell(int row, int column, byte[] formula, String result, byte flags,
			short styleIndex) {
		newFormulaCell(row, column, formula, flags, styleIndex).setStringResult(result);
	}

	private FormulaCell newFormulaCell(int row, int column, byte[] formula, byte flags, short styleIndex) {
		FormulaCell cell = new FormulaCell(index, row, column, styleIndex, formula, flags);
		setCell(cell);
		return cell;
	}

	private short typeOf(int row, int column) {
		Cell cell = getCell(row, column);
		return cell == null ? -1 : cell.getValueType();
	}

	/** True for a blank cell; a formula cell is never blank. */
	public boolean isBlank(int row, int column) {
		return typeOf(row, column) == Cell.BLANK && !isFormulaCell(row, column);
	}

	/** True where nothing needs writing: no cell, or a blank cell of the default format. */
	public boolean isIgnored(int row, int column) {
		Cell cell = getCell(row, column);
		return cell == null || cell.getType() == Cell.BLANK && cell.getStyleIndex() == DEFAULT_FORMAT_INDEX;
	}

	public boolean isFormulaCell(int row, int column) {
		Cell cell = getCell(row, column);
		return cell != null && cell.getType() == Cell.FORMULA;
	}

	/** True for a text cell and a formula cell with a string result; the same holds below. */
	public boolean isTextCell(int row, int column) {
		return typeOf(row, column) == Cell.TEXT;
	}

	public boolean isNumberCell(int row, int column) {
		return typeOf(row, column) == Cell.NUMBER;
	}

	public boolean isBooleanCell(int row, int column) {
		return typeOf(row, column) == Cell.BOOLEAN;
	}

	public boolean isErrorCell(int row, int column) {
		return typeOf(row, column) == Cell.ERROR;
	}

	/** The number, or 0. */
	public double getNumber(int row, int column) {
		return isNumberCell(row, column) ? getCell(row, column).getValue() : 0;
	}

	public byte getBooleanValue(int row, int column) {
		return isBooleanCell(row, column) ? (byte) getCell(row, column).getValue() : 0;
	}

	public byte getErrorCode(int row, int column) {
		return isErrorCell(row, column) ? (byte) getCell(row, column).getValue() : 0;
	}

	/** The shared string index of a text cell, -1 for other cells. */
	public int getSstIndex(int row, int column) {
		Cell cell = getCell(row, column);
		return cell != null && cell.getType() == Cell.TEXT ? (int) cell.getValue() : -1;
	}

	/** The text of a text cell or a formula's string result, or null. */
	public String getText(int row, int column) {
		Cell cell = getCell(row, column);
		if (cell instanceof FormulaCell) {
			return ((FormulaCell) cell).getStringResult();
		}
		int sst = getSstIndex(row, column);
		return sst < 0 ? null : book.getSharedStrings().get(sst).getText();
	}

	/** The font runs of a text cell, or null for plain text. */
	public TextRun[] getTextRuns(int row, int column) {
		int sst = getSstIndex(row, column);
		return sst < 0 ? null : book.getSharedStrings().get(sst).getRuns();
	}

	/** The cell format of the cell, else of its row, else of its column, else the default. */
	public short getCellFormatIndex(int row, int column) {
		Cell cell = getCell(row, column);
		if (cell != null) {
			return cell.getStyleIndex();
		}
		Row r = rows.get(row);
		if (r != null && r.getFormat().hasCustomFormat()) {
			return r.getFormat().getFormatIndex();
		}
		ColumnFormat c = columns.getColumn(column);
		return c != null ? c.getFormatIndex() : DEFAULT_FORMAT_INDEX;
	}

	/**
	 * The text the cell shows: a number through its number format, TRUE or FALSE, an error's name;
	 * a formula shows its result.
	 */
	public char[] getCellChars(int row, int column) {
		String text;
		switch (typeOf(row, column)) {
		case Cell.TEXT:
			text = getText(row, column);
			break;
		case Cell.NUMBER:
			text = formatNumber(getNumber(row, column), getCellFormatIndex(row, column));
			break;
		case Cell.BOOLEAN:
			text = getBooleanValue(row, column) != 0 ? "TRUE" : "FALSE";
			break;
		case Cell.ERROR:
			text = FormulaError.forInt(getErrorCode(row, column)).getString();
			break;
		default:
			text = "";
		}
		return text.toCharArray();
	}

	private String formatNumber(double value, short formatIndex) {
		CellFormat xf = book.getCellFormats().getFormat(formatIndex);
		short numberFormat = xf == null ? 0 : xf.getFormatIndex();
		NumberFormat format = book.getNumberFormats().getFormat(numberFormat);
		if (format == null || format.isGeneral()) {
			return formatGeneral(value);
		}
		String pattern = format.getPattern(true);
		if (formatter == null) {
			formatter = new DataFormatter();
		}
		return formatter.formatRawCellContents(value, numberFormat, pattern, book.getSettings().isDate1904());
	}

	/**
	 * A number in the General format: at most 11 characters, in scientific notation with up to
	 * five decimals when it does not fit or is below 0.0001.
	 */
	static String formatGeneral(double value) {
		double abs = Math.abs(value);
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
			return value == 0 ? "0" : String.valueOf(value);
		}
		if (abs >= 1e-4 && abs < 99999999999.5) {
			int digits = abs < 1 ? 1 : (int) Math.floor(Math.log10(abs)) + 1;
			BigDecimal plain = BigDecimal.valueOf(value)
					.setScale(Math.max(0, 10 - digits - (value < 0 ? 1 : 0)), RoundingMode.HALF_UP);
			return plain.stripTrailingZeros().toPlainString();
		}
		String text = String.format(Locale.ROOT, "%.5E", value);
		int e = text.indexOf('E');
		String mantissa = text.substring(0, e).replaceAll("\\.?0+$", "");
		return mantissa + text.substring(e);
	}

	// columns, merged regions, outline

	public ColumnInfoTable getColumnInfos() {
		return columns;
	}

	public ColumnList getColumns() {
		return getColumnInfos();
	}

	public MergedRegionList getMergedRegions() {
		return mergedRegions;
	}

	public MergedRegionList getMergedCells() {
		return getMergedRegions();
	}

	/** The outline gutters, from the deepest row and column outline levels. */
	public Guts getGuts() {
		int rowLevel = 0;
		for (Row row : rows.values()) {
			rowLevel = Math.max(rowLevel, row.getFormat().getOutlineLevel());
		}
		int columnLevel = 0;
		for (int c = 0; c < 256; c++) {
			ColumnFormat format = columns.getColumn(c);
			columnLevel = Math.max(columnLevel, format == null ? 0 : format.getOutlineLevel());
		}
		return new Guts(rowLevel, columnLevel);
	}

	public WsBool getWsBool() {
		return wsBool;
	}

	/** Height in twips of rows that set none. */
	public short getDefaultRowHeight() {
		return defaultRowHeight;
	}

	public void setDefaultRowHeight(short defaultRowHeight) {
		this.defaultRowHeight = defaultRowHeight;
	}

	/** True when rows that set no height do not take the default height. */
	public boolean isRowHeightUnsynced() {
		return rowHeightUnsynced;
	}

	public void setRowHeightUnsynced(boolean rowHeightUnsynced) {
		this.rowHeightUnsynced = rowHeightUnsynced;
	}

	public boolean isDefaultRowHidden() {
		return defaultRowHidden;
	}

	public void setDefaultRowHidden(boolean defaultRowHidden) {
		this.defaultRowHidden = defaultRowHidden;
	}

	// selection and view

	public Selection getSelection() {
		return selection;
	}

	/** The active cell. */
	public RangeReference getActiveRange() {
		int row = selection.getActiveRow();
		int column = selection.getActiveColumn();
		return new RangeReference(index, new CellRange(row, row, column, column));
	}

	/**
	 * The window options as the bits of the WINDOW2 record: 0x001 formulas shown, 0x002
	 * gridlines, 0x004 headings, 0x008 frozen panes, 0x010 zeros, 0x020 default gridline colour,
	 * 0x040 right to left, 0x080 outline symbols, 0x100 frozen without split, 0x200 selected,
	 * 0x400 shown in the window, 0x800 page break preview.
	 */
	public void setWindowFlags(int windowFlags) {
		this.windowFlags = windowFlags;
	}

	/** Sets or clears one of the window option bits. */
	public void setWindowFlag(int bit, boolean on) {
		windowFlags = on ? windowFlags | bit : windowFlags & ~bit;
	}

	private boolean flag(int bit) {
		return (windowFlags & bit) != 0;
	}

	public boolean isShowFormulas() {
		return flag(0x001);
	}

	public boolean isFormulasShown() {
		return isShowFormulas();
	}

	public boolean isShowGridlines() {
		return flag(0x002);
	}

	public boolean isGridlinesShown() {
		return isShowGridlines();
	}

	public boolean isShowHeaders() {
		return flag(0x004);
	}

	public boolean isHeadingsShown() {
		return isShowHeaders();
	}

	public boolean isFrozen() {
		return flag(0x008);
	}

	public boolean isShowZeros() {
		return flag(0x010);
	}

	public boolean isZerosShown() {
		return isShowZeros();
	}

	public boolean isDefaultGridColor() {
		return flag(0x020);
	}

	public boolean isRightToLeft() {
		return flag(0x040);
	}

	public boolean isShowOutline() {
		return flag(0x080);
	}

	public boolean isOutlineShown() {
		return isShowOutline();
	}

	public boolean isFrozenWithoutSplit() {
		return flag(0x100);
	}

	public boolean isFrozenNoSplit() {
		return isFrozenWithoutSplit();
	}

	public boolean isSelected() {
		return flag(0x200);
	}

	public boolean isPaged() {
		return flag(0x400);
	}

	public boolean isPageBreakPreview() {
		return flag(0x800);
	}

	/** True when the window is split into panes that are not frozen. */
	public boolean isSplit() {
		return !isFrozen() && (columnSplit != 0 || rowSplit != 0);
	}

	/** The first visible row of the top pane. */
	public int getTopRow() {
		return topRow;
	}

	/** The first visible column of the left pane. */
	public int getLeftColumn() {
		return leftColumn;
	}

	public void setTopLeft(int topRow, int leftColumn) {
		this.topRow = topRow;
		this.leftColumn = leftColumn;
	}

	/** The first visible row of the bottom pane. */
	public int getPaneTopRow() {
		return paneTopRow;
	}

	/** The first visible column of the right pane. */
	public int getPaneLeftColumn() {
		return paneLeftColumn;
	}

	/**
	 * Sets the panes: the split positions (columns and rows when frozen, twips otherwise; 0 for
	 * no split) and the first row and column of the bottom and right panes.
	 */
	public void setPanes(int columnSplit, int rowSplit, int paneTopRow, int paneLeftColumn) {
		this.columnSplit = columnSplit;
		this.rowSplit = rowSplit;
		this.paneTopRow = paneTopRow;
		this.paneLeftColumn = paneLeftColumn;
	}

	public int getColumnSplit() {
		return columnSplit;
	}

	public int getHorizontalSplit() {
		return getColumnSplit();
	}

	public int getRowSplit() {
		return rowSplit;
	}

	public int getVerticalSplit() {
		return getRowSplit();
	}

	/** The zoom in percent. */
	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/** The zoom as a reduced fraction: width over height. */
	public Dimension getZoomRatio() {
		int a = zoom, b = 100;
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		return a == 0 ? new Dimension(1, 1) : new Dimension(zoom / a, 100 / a);
	}

	/** 1 page break preview, 2 page layout, 3 normal. */
	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	/** The gridline colour as an index of the book's palette; 56 is the automatic colour. */
	public int getGridlineColor() {
		return gridlineColor;
	}

	public int getGridlineColorIndex() {
		return getGridlineColor();
	}

	/** Sets the gridline colour, clearing the default gridline colour flag. */
	public void setGridlineColor(int gridlineColor) {
		this.gridlineColor = gridlineColor;
		setWindowFlag(0x020, false);
	}

	// parts

	public PageSetup getPageSetup() {
		return pageSetup;
	}

	public SheetProtection getProtection() {
		return protection;
	}

	public HyperlinkList getHyperlinks() {
		return hyperlinks;
	}

	public CondFormatList getCondFormats() {
		return condFormats;
	}

	public List<Note> getNotes() {
		return notes;
	}

	/** The auto filter, or null. */
	public AutoFilter getAutoFilter() {
		return autoFilter;
	}

	public void setAutoFilter(AutoFilter autoFilter) {
		this.autoFilter = autoFilter;
	}

	public IShapeList getShapes() {
		return shapes;
	}

	/** The drawing page of a chart sheet, made on first use; null for other sheets. */
	public Sheet getEmbeddedSheet() {
		if (embeddedSheet == null && sheetType == 2) {
			embeddedSheet = new EmbeddedSheet(book, index);
		}
		return embeddedSheet;
	}
}
