package com.tf.calc.ctrl.filter.xml.xmldoc;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.DateUtil;

import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.FormulaRange;
import com.tf.calc.doc.formula.FormulaWriter;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.util.Cell;
import com.tf.cvcalc.base.util.UnitUtil;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.MergedRegionList;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.RowFormat;
import com.tf.cvcalc.doc.Sheet;

/**
 * ss:Row Element with its ss:Cell Elements
 */
public class RowXmlWriter {
	/**
	 * Write <ss:Row> for the row rowIdx (1-based) and the count empty rows after it that share
	 * its format; the index is written when withIndex is set (the row does not follow the
	 * previous one written)
	 */
	public static void writeRow(XmlWriter writer, String tab, Sheet sheet, int rowIdx, int count, Row row,
			boolean withIndex) {
		int r = rowIdx - 1;
		TreeSet<Integer> columns = cellColumns(sheet, r, row);
		boolean withCells = !columns.isEmpty();
		writer.writeElement(tab, "Row", rowAttributes(row.getFormat(), withIndex ? rowIdx : 0,
				withCells ? 0 : count), withCells, true);
		if (withCells) {
			int next = 0;
			for (int c : columns) {
				next = writeCell(writer, tab + " ", sheet, row, r, c, c != next) + 1;
			}
			writer.writeEndTag(tab, "Row", true);
			// a span covers only rows without cells: the empty rows after this one get their own element
			if (count > 0) {
				writer.writeElement(tab, "Row", rowAttributes(row.getFormat(), 0, count - 1), false, true);
			}
		}
	}

	/** The columns of row r (0-based) that get a <ss:Cell>: cells with data or a format, notes, merges. */
	static TreeSet<Integer> cellColumns(Sheet sheet, int r, Row row) {
		TreeSet<Integer> columns = new TreeSet<Integer>();
		for (int c = row.getColumnRange().getFirst(); c <= row.getColumnRange().getLast(); c++) {
			if (row.getCell(c) != null && !sheet.isIgnored(r, c)) {
				columns.add(c);
			}
		}
		for (Note note : sheet.getNotes()) {
			if (note.getRow() == r) {
				columns.add(note.getColumn());
			}
		}
		MergedRegionList merges = sheet.getMergedRegions();
		for (int i = 0; i < merges.getCount(); i++) {
			CellRange m = merges.getRegion(i);
			if (m.getFirstRow() == r) {
				columns.add(m.getFirstColumn());
			}
			// cells a merged region covers are not written
			for (int c = m.getFirstColumn(); c <= m.getLastColumn(); c++) {
				if (m.contains(r, c) && (r != m.getFirstRow() || c != m.getFirstColumn())) {
					columns.remove(c);
				}
			}
		}
		return columns;
	}

	/** The attributes of a row: index (0 for none), span, height, style and visibility. */
	private static XmlAttribute[] rowAttributes(RowFormat format, int index, int span) {
		XmlAttribute[] arr = new XmlAttribute[6];
		if (index > 0) {
			arr[0] = new XmlAttribute("ss:Index", String.valueOf(index));
		}
		if (span > 0) {
			arr[1] = new XmlAttribute("ss:Span", String.valueOf(span));
		}
		if (format.isCustomHeight()) {
			arr[2] = new XmlAttribute("ss:AutoFitHeight", "0");
			arr[3] = new XmlAttribute("ss:Height", String.valueOf(UnitUtil.toPoints(format.getHeight())));
		}
		if (format.isHidden()) {
			arr[4] = new XmlAttribute("ss:Hidden", "1");
		}
		if (format.hasCustomFormat() && format.getFormatIndex() != 0) {
			arr[5] = new XmlAttribute("ss:StyleID", "s" + format.getFormatIndex());
		}
		return arr;
	}

	/**
	 * Write <ss:Cell> at row r, column c with its formula and <ss:Data>; returns the last column
	 * the cell covers
	 */
	private static int writeCell(XmlWriter writer, String tab, Sheet sheet, Row row, int r, int c, boolean withIndex) {
		Cell cell = row.getCell(c);
		XmlAttribute[] arr = new XmlAttribute[9];
		int last = c;
		if (withIndex) {
			arr[0] = new XmlAttribute("ss:Index", String.valueOf(c + 1));
		}
		MergedRegionList merges = sheet.getMergedRegions();
		for (int i = 0; i < merges.getCount(); i++) {
			CellRange m = merges.getRegion(i);
			if (m.getFirstRow() == r && m.getFirstColumn() == c) {
				last = m.getLastColumn();
				if (m.getLastColumn() > c) {
					arr[1] = new XmlAttribute("ss:MergeAcross", String.valueOf(m.getLastColumn() - c));
				}
				if (m.getLastRow() > r) {
					arr[2] = new XmlAttribute("ss:MergeDown", String.valueOf(m.getLastRow() - r));
				}
			}
		}
		if (cell != null && cell.getFormatIndex() != 0) {
			arr[3] = new XmlAttribute("ss:StyleID", "s" + cell.getFormatIndex());
		}
		if (cell != null && sheet.isFormulaCell(r, c)) {
			writeFormula(arr, sheet, (FormulaCell) cell, r, c);
		}
		Hyperlink link = sheet.getHyperlinks().find(r, c);
		if (link != null && link.getAddress() != null) {
			arr[6] = new XmlAttribute("ss:HRef", XmlUtil.escape(link.getAddress()));
			if (link.getTooltip() != null && link.getTooltip().length() > 0) {
				arr[7] = new XmlAttribute("ss:HRefScreenTip", XmlUtil.escape(link.getTooltip()));
			}
		}
		String type = null;
		String value = null;
		if (cell == null || sheet.isBlank(r, c)) {
			// no data
		}
		else if (sheet.isTextCell(r, c)) {
			value = sheet.getText(r, c);
			if (value != null && value.startsWith("'")) {
				// a leading apostrophe marks text that would read as a number
				value = value.substring(1);
			}
			type = value == null ? null : "String";
		}
		else if (sheet.isNumberCell(r, c)) {
			value = dateText(sheet.getBook(), cell.getFormatIndex(), sheet.getNumber(r, c));
			type = value != null ? "DateTime" : "Number";
			value = value != null ? value : FormulaWriter.toNumberText(sheet.getNumber(r, c));
		}
		else if (sheet.isBooleanCell(r, c)) {
			type = "Boolean";
			value = sheet.getBooleanValue(r, c) != 0 ? "1" : "0";
		}
		else if (sheet.isErrorCell(r, c)) {
			type = "Error";
			value = FormulaWriter.errorText(sheet.getErrorCode(r, c));
		}
		Note note = null;
		for (Note n : sheet.getNotes()) {
			note = n.getRow() == r && n.getColumn() == c ? n : note;
		}
		writer.writeElement(tab, "Cell", arr, type != null || note != null, true);
		if (type != null) {
			writer.writeTextElement(tab + " ", "Data", new XmlAttribute[] {new XmlAttribute("ss:Type", type)}, value);
		}
		if (note != null) {
			// the cell's note: <Comment ss:Author ss:ShowAlways><Data>text</Data></Comment>
			writer.writeElement(tab + " ", "Comment", new XmlAttribute[] {
					note.getAuthor() == null ? null : new XmlAttribute("ss:Author", XmlUtil.escape(note.getAuthor())),
					note.isVisible() ? new XmlAttribute("ss:ShowAlways", "1") : null}, true, true);
			writer.writeTextElement(tab + "  ", "Data", new XmlAttribute[0], note.getText());
			writer.writeEndTag(tab + " ", "Comment", true);
		}
		if (type != null || note != null) {
			writer.writeEndTag(tab, "Cell", true);
		}
		return last;
	}

	/**
	 * The number as DateTime text ({@code yyyy-MM-ddTHH:mm:ss.SSS} in the book's date system) when
	 * the cell's number format shows a date or time; null otherwise and for a number that no DateTime
	 * holds (negative, the 1900 system's 29 February, past the year 9999)
	 */
	private static String dateText(Book book, int formatIndex, double number) {
		CellFormat xf = book.getCellFormatList().getFormat(formatIndex);
		NumberFormat format = xf == null ? null : book.getFormatTable().getFormat(xf.getFormatIndex());
		if (format == null || !DateUtil.isADateFormat(xf.getFormatIndex(), format.getPattern(false))) {
			return null;
		}
		boolean date1904 = book.getSettings().isDate1904();
		long ms = Math.round(number * 86400000), days = Math.floorDiv(ms, 86400000L);
		// the 1900 system counts a 29 February 1900 (serial 60): serials before it are a day later
		LocalDateTime time = (date1904 ? LocalDate.of(1904, 1, 1) : LocalDate.of(1899, 12, days < 60 ? 31 : 30))
				.plusDays(days).atStartOfDay().plus(ms - days * 86400000L, ChronoUnit.MILLIS);
		return ms < 0 || !date1904 && days == 60 || time.getYear() > 9999 ? null
				: time.format(DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS"));
	}

	/**
	 * Sets ss:Formula, in R1C1 relative to the cell, and ss:ArrayRange at the first cell of an
	 * array formula; the other cells of an array formula get no formula
	 */
	private static void writeFormula(XmlAttribute[] arr, Sheet sheet, FormulaCell cell, int r, int c) {
		byte[] tokens = cell.getFormulaBytes();
		FormulaWriter formulas = ((CalcBook) sheet.getBook()).getFormulaSupport().getFormulaWriter();
		if (sheet instanceof CalcSheet) {
			FormulaRange array = ((CalcSheet) sheet).getArrayFormulas().find(r, c);
			if (array != null) {
				CellRange range = array.getRange();
				if (range.getFirstRow() != r || range.getFirstColumn() != c) {
					return;
				}
				tokens = array.getFormula();
				String text = "RC";
				if (range.getLastRow() > r || range.getLastColumn() > c) {
					text += ":R" + (range.getLastRow() > r ? "[" + (range.getLastRow() - r) + "]" : "")
							+ "C" + (range.getLastColumn() > c ? "[" + (range.getLastColumn() - c) + "]" : "");
				}
				arr[5] = new XmlAttribute("ss:ArrayRange", text);
			}
			else if (tokens != null && tokens.length > 0 && tokens[0] == 0x01) {
				// a reference to the shared formula, whose relative tokens hold offsets
				FormulaRange shared = ((CalcSheet) sheet).getSharedFormulas().find(r, c);
				tokens = shared == null ? null : shared.getFormula();
			}
		}
		String text = formulas.toText(tokens, true, sheet.getIndex(), r, c);
		if (text != null && text.length() > 0) {
			arr[4] = new XmlAttribute("ss:Formula", XmlUtil.escape(text));
		}
	}
}
