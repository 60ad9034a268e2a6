package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.RangeReference;
import com.tf.cvcalc.doc.Sheet;

/**
 * X:WorksheetOptions Element
 */
public class WorksheetOptionsXml implements XmlWriterConstant {

	/**
	 * Write <x:WorksheetOptions>
	 */
	public static void writeWorksheetOptions(XmlWriter writer, String tab,
			Sheet sheet) {
		// The default xmlns puts the unprefixed child elements in the excel namespace.
		writer.writeElement(tab, "WorksheetOptions", optionsNamespaces(),
				/* withChild */true, /* newLine */true);

		// write child elements
		writePageSetup(writer, tab + " ", sheet);
		// The call order below fixes the element order in the output.
		writePrint(writer, tab + " ", sheet);
		writeSelected(writer, tab + " ", sheet.isSelected()); 
		writeZoom(writer, tab + " ", sheet);
		writeActiveSheet(writer, tab + " ", sheet);
		writeFreezeFlags(writer, tab + " ", sheet);
		writeTopRowLeftColumn(writer, tab + " ", sheet); 
		writeRowSplit(writer, tab + " ", sheet); 
		writeColumnSplit(writer, tab + " ", sheet); 
		writePaneSettings(writer, tab + " ", sheet); 
		writeWorksheetView(writer, tab + " ", sheet);
		writePanes(writer, tab + " ", sheet);
		writeRowBreaks(writer, tab + " ", sheet);
		writeColumnBreaks(writer, tab + " ", sheet);
		writeGridlineOptions(writer, tab + " ", sheet);

		writer.writeEndTag(tab, "WorksheetOptions", /* doExec */true);
	}

	/**
	 * Return the namespace of X:WorksheetOptions
	 */
	private static XmlAttribute[] optionsNamespaces() {
		XmlAttribute[] attrs = new XmlAttribute[1];
		attrs[0] = new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
		return attrs;
	}

	/**
	 * Write <X:PageSetup> and <X:FitToPage>
	 */
	private static void writePageSetup(XmlWriter writer, String tab,
			Sheet sheet) {
		PageSetup pageSetup = sheet.getPageSetup();
		PageSetupWriter.writePageSetup(writer, tab, sheet, pageSetup);
		// FitToPage follows the page setup output and is self-closing.
		if (pageSetup.isFitToPage()) {
			writeEmptyElement(writer, tab, "FitToPage");
		}
	}

	/**
	 * Write <X:Print>
	 */
	private static void writePrint(XmlWriter writer, String tab,
			Sheet sheet) {
		PageSetup pageSetup = sheet.getPageSetup();

		// Print is written only when the paper size differs from PageSetup.DEFAULT_PAPER_SIZE, the
		// scale is not 100, or fit to page is on.
		if (pageSetup.getPaperSize() != PageSetup.DEFAULT_PAPER_SIZE.getValue()
				|| pageSetup.getScale() != 100
				|| pageSetup.isFitToPage()) {
			PrintXmlWriter.writePrint(writer, tab, sheet);
		}
	}

	/*
	 * Write the selected flag
	 */
	private static void writeSelected(XmlWriter writer, String tab, boolean selected) {
		// Nothing is written for an unselected sheet.
		if (selected) {
			SelectedWriter.write(writer, tab, selected);
		}
	}

	/**
	 * Write <X:Zoom>
	 */
	private static void writeZoom(XmlWriter writer, String tab, Sheet sheet) {
		// A zoom of 100 is left out.
		if (sheet.getZoom() != 100) {
			ZoomWriter.write(writer, tab, sheet.getZoom());
		}
	}

	/*
	 * Write the active sheet flag
	 */
	private static void writeActiveSheet(XmlWriter writer, String tab, Sheet sheet) {
		// Only the sheet whose index equals the book's active sheet index is flagged, as selected;
		// a selected sheet has the flag already.
		if (sheet.getBook().getActiveSheetIndex() == sheet.getIndex() && !sheet.isSelected()) {
			ActiveSheetWriter.write(writer, tab);
		}
	}

	/**
	 * Write the freeze flags
	 */
	private static void writeFreezeFlags(XmlWriter writer, String tab, Sheet sheet) {

		if (sheet.isFrozen()) {
			FreezePanesWriter.write(writer, tab);
		}

		if (sheet.isFrozenNoSplit()) {
			FrozenNoSplitWriter.write(writer, tab);
		}
	}

	/*
	 * Write the top row and left column
	 */
	private static void writeTopRowLeftColumn(XmlWriter writer, String tab, Sheet sheet) {
		if (sheet.getTopRow() != 0) {
			TopRowWriter.write(writer, tab, sheet.getTopRow());
		}

		if (sheet.getLeftColumn() != 0) {
			LeftColumnWriter.write(writer, tab, sheet.getLeftColumn());
		}
	}

	/*
	 * Write the row split position
	 */
	private static void writeRowSplit(XmlWriter writer, String tab, Sheet sheet) {
		int splitPos = sheet.getRowSplit();
		if (splitPos != 0) {
			// A zero position writes nothing. Only a split sheet's position goes through
			// XmlUtil.convertSplit; otherwise the raw value is written.
			if (sheet.isSplit()) {
				splitPos = (int) XmlUtil.convertSplit(splitPos);
			}

			RowSplitWriter.write(writer, tab, splitPos);
		}
	}

	/*
	 * Write the column split position
	 */
	private static void writeColumnSplit(XmlWriter writer, String tab, Sheet sheet) {
		int splitPos = sheet.getColumnSplit();
		if (splitPos != 0) {
			// Follows the same conversion rule as writeRowSplit.
			if (sheet.isSplit()) {
				splitPos = (int) XmlUtil.convertSplit(splitPos);
			}
			ColumnSplitWriter.write(writer, tab, splitPos);
		}
	}

	/**
	 * Pane Information
	 */
	private static void writePaneSettings(XmlWriter writer, String tab, Sheet sheet) {
		// only written when the sheet is frozen or split
		if (sheet.isFrozen() || sheet.isSplit()) {
			// Zero values are omitted, and neither value is written unless the sheet is frozen or
			// split.
			if (sheet.getPaneTopRow() != 0) {
				PaneTopRowWriter.write(writer, tab, sheet.getPaneTopRow());
			}

			if (sheet.getPaneLeftColumn() != 0) {
				PaneLeftColumnWriter.write(writer, tab, sheet.getPaneLeftColumn());
			}
		}
	}

	/*
	 * Write the view mode
	 */
	private static void writeWorksheetView(XmlWriter writer, String tab, Sheet sheet) {
		// View mode 3 is not written.
		if (sheet.getViewMode() != 3) {
			ViewModeWriter.write(writer, tab, sheet.getViewMode());
		}
	}

	/*
	 * Write <Pane>s
	 */
	private static void writePanes(XmlWriter writer, String tab, Sheet sheet) {
		// getActiveRange must not return null, since its row and column are read below.
		RangeReference activeRange = sheet.getActiveRange();

		// panes are written when the sheet is split or frozen or the active cell is not the first one
		if (sheet.isSplit() || sheet.isFrozen() || activeRange.getRow() != 0
				|| activeRange.getColumn() != 0) {
			PanesXmlWriter.writePanes(writer, tab, sheet);
		}
	}

	/*
	 * Write the row breaks
	 */
	private static void writeRowBreaks(XmlWriter writer, String tab, Sheet sheet) {
		// Always passes false, whatever breaks the sheet holds.
		RowBreaksWriter.write(writer, tab, false);
	}

	/**
	 * Write the column breaks
	 */
	private static void writeColumnBreaks(XmlWriter writer, String tab, Sheet sheet) {
		// Always passes false, as writeRowBreaks does.
		ColumnBreaksWriter.write(writer, tab, false);
	}

	/**
	 * Write gridline options
	 * 
	 * see X:GridlineColorIndex
	 */
	private static void writeGridlineOptions(XmlWriter writer, String tab,
			Sheet sheet) {

		// X:GridlineColorIndex
		if (sheet.getGridlineColorIndex() != 56) {
			// Any index except 56 is written as text, e.g. index 12 gives
			// <GridlineColorIndex>12</GridlineColorIndex>.
			writeValueElement(writer, tab, "GridlineColorIndex", String.valueOf(sheet.getGridlineColorIndex()));
		}

		// DoNotDisplayGridlines
		if (!sheet.isGridlinesShown()) {
			writeEmptyElement(writer, tab, "DoNotDisplayGridlines");
		}

		// DisplayFormulas
		if (sheet.isFormulasShown()) {
			writeEmptyElement(writer, tab, "DisplayFormulas");
		}

		// DoNotDisplayZeros
		if (!sheet.isZerosShown()) {
			writeEmptyElement(writer, tab, "DoNotDisplayZeros");
		}

		// DoNotDisplayHeadings
		if (!sheet.isHeadingsShown()) {
			writeEmptyElement(writer, tab, "DoNotDisplayHeadings");
		}

		// DoNotDisplayOutline
		if (!sheet.isOutlineShown()) {
			writeEmptyElement(writer, tab, "DoNotDisplayOutline");
		}
	}

	/**
	 * Write an empty element
	 */
	private static void writeEmptyElement(XmlWriter writer, String tab, String name) {
		// Writes no attributes and is self-closing, e.g. <FitToPage/>.
		writer.writeElement(tab, name, null, false, true);
	}

	/**
	 * Write a value type element
	 */
	private static void writeValueElement(XmlWriter writer, String tab, String name, String value) {
		// The value is escaped inside writeTextElementLine.
		writer.writeTextElement(tab, name, null, value);
	}
}
