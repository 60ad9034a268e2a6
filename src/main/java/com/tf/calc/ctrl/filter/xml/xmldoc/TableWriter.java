package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.util.UnitUtil;
import com.tf.cvcalc.ctrl.filter.xml.ExcelXmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlFilterConstants;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnFormat;
import com.tf.cvcalc.doc.ColumnList;
import com.tf.cvcalc.doc.LineFormat;
import com.tf.cvcalc.doc.MergedRegionList;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.RowFormat;
import com.tf.cvcalc.doc.Sheet;

/*
 * Table Writer
 */
public class TableWriter
		implements XmlFilterConstants, ExcelXmlConstants {
	/**
	 * Table 을 쓴다.
	 */
	public static void writeTable(XmlWriter writer, String indent, Sheet sheet) {
		writer.writeElement(indent, "Table", buildTableAttributes(sheet), true, true);

		// Columns
		writeColumns(writer, indent + " ", sheet);

		// Rows
		writeRows(writer, indent + " ", sheet);

		writer.writeEndTag(indent, "Table", true);
	}

	/**
	 * Table 의 속성을 생성한다.
	 */
	private static XmlAttribute[] buildTableAttributes(Sheet sheet) {
		// Slots 4 and 5 are never set here and stay null.
		XmlAttribute[] attrs = new XmlAttribute[9];

		// DefaultColumnWidth
		ColumnList columns = sheet.getColumns();

		// The width is cast to short before conversion to points. It is written only when it is
		// not 48 points.
		double defaultColWidth = UnitUtil.toPoints((short) UnitUtil.convertColumnWidth(columns.getDefaultWidth()));

		if (defaultColWidth != 48.0) {
			attrs[0] = new XmlAttribute("ss:DefaultColumnWidth", String.valueOf(defaultColWidth));
		}

		// DefaultRowHeight
		double defaultRowHeight = UnitUtil.toPoints(sheet.getDefaultRowHeight());

		if (defaultRowHeight != 12.75) {
			attrs[1] = new XmlAttribute("ss:DefaultRowHeight", String.valueOf(defaultRowHeight));
		}

		// ExpandedColumnCount -- [1~256]
		int expColumnCount = Math.max(Math.max(sheet.getLastColumn(), columns.getLastColumn()), 0) + 1;
		// Counts are 1-based: a last column index of 9 gives 10, an empty sheet 1. Formatted
		// columns count, as they are written.
		if (expColumnCount > 256) {
			expColumnCount = 256;
		}
		int expRowCount = Math.max(sheet.getLastRow(), 0) + 1;
		if (expRowCount > 65536) {
			expRowCount = 65536;
		}

		// need to check the merge area given because it may have greater
		// value than other cells.
		MergedRegionList mergeAreas = sheet.getMergedRegions();

		// Merged regions can reach past the last used cell, so the counts grow to cover them.
		if (mergeAreas != null) {
			for (int i = 0; i < mergeAreas.getCount(); i++) {
				CellRange range = mergeAreas.getRegion(i);
				if (expColumnCount < range.getLastColumn() + 1) {
					expColumnCount = range.getLastColumn() + 1;
				}
				if (expRowCount < range.getLastRow() + 1) {
					expRowCount = range.getLastRow() + 1;
				}
			}
		}

		// a note's cell is written even without data
		for (Note note : sheet.getNotes()) {
			expColumnCount = Math.max(expColumnCount, note.getColumn() + 1);
		}

		attrs[2] = new XmlAttribute("ss:ExpandedColumnCount", String.valueOf(expColumnCount));

		// ExpandedRowCount -- [1~65,536]
		attrs[3] = new XmlAttribute("ss:ExpandedRowCount", String.valueOf(expRowCount));

		// Style ID
		if (sheet.getStyleIndex() != 0) {
			// Style index 0 is the Default style, so no StyleID is written for it.
			attrs[6] = new XmlAttribute("ss:StyleID", "s" + sheet.getStyleIndex());
		}

		// If using Excel Specific Attributes
		attrs[7] = new XmlAttribute("x:FullColumns", "1");
		attrs[8] = new XmlAttribute("x:FullRows", "1");

		return attrs;
	}

	/**
	 * Column 들을 쓴다.
	 */
	private static void writeColumns(XmlWriter writer, String indent, Sheet sheet) {
		ColumnList columns = sheet.getColumns();

		// check for letting the same cells aggregate
		int prevIdx = 0;

		int last = columns.getLastColumn();
		if (last > 255) {
			last = 255;
		}

		for (int cc = columns.getFirstColumn(); cc <= last; cc++) {
			// init
			ColumnFormat column = columns.getColumn(cc);

			if (column == null) {
				continue;
			}

			boolean withIndex = false;

			// Count similar columns
			int count = 0;
			int col = cc + 1;

			// count is the number of extra columns in the run; if columns 3 to 5 match, count is
			// 2. A null column ends the run.
			while (col <= last) {
				ColumnFormat nextColumn = columns.getColumn(col);
				if (nextColumn == null || !isSameFormat(column, nextColumn)) {
					break;
				}
				count++;
				col++;
			}

			// Columns with default width, not hidden and at outline level 0 are not written.
			if (column.getWidth() != sheet.getColumns().getDefaultWidth() || column.isHidden()
					|| column.getOutlineLevel() != 0) {
				// Check column#
				int colIdx = cc + 1;
				// prevIdx holds the first column of the last written run, so after a run with
				// count above 0 the next written column always gets withIndex true.
				if (colIdx - prevIdx == 1) {
					withIndex = false;
				}
				else {
					withIndex = true;
				}

				// Write column
				ColumnXmlWriter.writeColumn(writer, indent, sheet, colIdx, count, column, withIndex);

				// Previous column
				prevIdx = cc + 1;
			}

			// The run is skipped whether or not it was written; the loop increment then moves to
			// the first column after it.
			cc += count;
		}
	}

	/**
	 * Row 을 쓴다.
	 */
	private static void writeRows(XmlWriter writer, String indent, Sheet sheet) {
		// check for letting the same cells aggregate
		int prevIdx = 0;

		int last = sheet.getLastRow();
		if (last > 65535) {
			last = 65535;
		}

		for (int rr = sheet.getFirstRow(); rr <= last; rr++) {
			// init
			Row row = sheet.getRow(rr);

			if (row == null) {
				continue;
			}

			boolean withIndex = false;

			// Count similar rows
			int count = 0;
			int rowNum = rr + 1;

			while (rowNum <= last) {
				Row nextRow = sheet.getRow(rowNum);
				// Only empty rows can join a run, although the run's first row may hold cells.
				if (nextRow == null || !nextRow.isEmpty()
						|| !isSameFormat(row.getFormat(), nextRow.getFormat())) {
					break;
				}
				count++;
				rowNum++;
			}

			boolean notes = false;
			for (Note note : sheet.getNotes()) {
				notes |= note.getRow() == rr;
			}
			if (!RowXmlWriter.cellColumns(sheet, rr, row).isEmpty() || notes || row.getFormat().getOutlineLevel() != 0
					|| row.getFormat().getFormatIndex() != Sheet.DEFAULT_FORMAT_INDEX
					|| row.getFormat().isCustomHeight() || row.getFormat().isHidden()) {
				// Check row#
				int rowIdx = rr + 1;
				if (rowIdx - prevIdx == 1) {
					withIndex = false;
				}
				else {
					withIndex = true;
				}

				// Write row
				RowXmlWriter.writeRow(writer, indent, sheet, rowIdx, count, row, withIndex);

				// Last row written, the run included
				prevIdx = rr + 1 + count;
			}

			rr += count;
		}
	}

	/**
	 * 두개의 포맷이 같은지 검사한다.
	 */
	private static boolean isSameFormat(LineFormat f1, LineFormat f2) {
		// Columns must also have equal width, rows equal height.
		boolean retVal = false;

		// Styles screening
		if (f1.getOutlineLevel() == f2.getOutlineLevel() && f1.isCollapsed() == f2.isCollapsed()
				&& f1.getFormatIndex() == f2.getFormatIndex() && f1.isHidden() == f2.isHidden()
				&& f1.hasCustomFormat() == f2.hasCustomFormat()) {
			retVal = true;
		}

		if (f1 instanceof RowFormat && f2 instanceof RowFormat) {
			// Styles screening
			RowFormat rf1 = (RowFormat) f1;
			RowFormat rf2 = (RowFormat) f2;

			if (rf1.getHeight() != rf2.getHeight()) {
				retVal = false;
			}
		}
		if (f1 instanceof ColumnFormat && f2 instanceof ColumnFormat
				&& ((ColumnFormat) f1).getWidth() != ((ColumnFormat) f2).getWidth()) {
			retVal = false;
		}

		return retVal;
	}
}
