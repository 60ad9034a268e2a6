/*
 * Writes the Print element from the sheet's page setup: PaperSizeIndex always, other values only
 * when they differ from their defaults, and flags as empty elements when set. Children sit one
 * space deeper than the Print tag, which the final writeEndTag closes.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.Sheet;

/**
 * x:Print Element
 */
public class PrintXmlWriter {
	/**
	 * Write <x:Print>: paper, scale or fit, resolution, copies and the print options
	 */
	public static void writePrint(XmlWriter writer, String tab, Sheet sheet) {
		PageSetup ps = sheet.getPageSetup();
		String t = tab + " ";
		writer.writeElement(tab, "Print", null, true, true);
		// ValidPrinterInfo is an empty marker, written only when the setup holds printer settings.
		if (ps.hasPrintSettings()) {
			writer.writeElement(t, "ValidPrinterInfo", null, false, true);
		}
		if (ps.isFitToPage()) {
			// 1 page, the default, is left out; 0 pages means "automatic"
			if (ps.getFitWidth() != 1) {
				writer.writeTextElement(t, "FitWidth", null, String.valueOf(ps.getFitWidth()));
			}
			if (ps.getFitHeight() != 1) {
				writer.writeTextElement(t, "FitHeight", null, String.valueOf(ps.getFitHeight()));
			}
		}
		writer.writeTextElement(t, "PaperSizeIndex", null, String.valueOf(ps.getPaperSize()));
		if (ps.getScale() != 100) {
			writer.writeTextElement(t, "Scale", null, String.valueOf(ps.getScale()));
		}
		// A resolution of 0 or below counts as unset and is skipped.
		if (ps.getHorizontalResolution() > 0) {
			writer.writeTextElement(t, "HorizontalResolution", null, String.valueOf(ps.getHorizontalResolution()));
		}
		if (ps.getVerticalResolution() > 0) {
			writer.writeTextElement(t, "VerticalResolution", null, String.valueOf(ps.getVerticalResolution()));
		}
		// One copy, or a count of 0 or less, writes no NumberofCopies.
		if (ps.getCopies() > 1) {
			writer.writeTextElement(t, "NumberofCopies", null, String.valueOf(ps.getCopies()));
		}
		// Each print option from here on is an empty marker element, written only when its flag is
		// set.
		if (ps.isLeftToRight()) {
			writer.writeElement(t, "LeftToRight", null, false, true);
		}
		if (ps.isBlackAndWhite()) {
			writer.writeElement(t, "BlackAndWhite", null, false, true);
		}
		if (ps.isDraft()) {
			writer.writeElement(t, "DraftQuality", null, false, true);
		}
		if (ps.isPrintGridlines()) {
			writer.writeElement(t, "Gridlines", null, false, true);
		}
		if (ps.isPrintHeadings()) {
			writer.writeElement(t, "RowColHeadings", null, false, true);
		}
		writer.writeEndTag(tab, "Print", true);
	}
}
