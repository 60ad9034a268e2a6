/*
 * Writes the ss:Borders wrapper for one cell format, with one ss:Border child for each edge whose
 * style is non-zero. Each child is delegated to BorderXml.writeBorder with that edge's colour and
 * style, and is indented one space deeper than the wrapper. The wrapper itself is written even
 * when no edge qualifies.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;

/**
 * ss:Borders Element
 */
public class BordersXml implements XmlConstant, XmlWriterConstant {

	/**
	 * Write <ss:Borders> element
	 */
	public static void writeBorders(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book, CellFormat format) {
		// withChild true leaves the start tag open, and the writeEndTag call with doExec true
		// closes it, so the two calls must stay paired around the children.
		writer.writeElement(tab, "Borders", null, /* withChild */true,/* newLine */ true);

		// write sub borders
		writeBorderEdges(writer, tab + " ", book, format);

		writer.writeEndTag(tab, "Borders", true);
	}

	/**
	 * Write every <ss:Border> in <ss:Borders>
	 * 
	 */
	private static void writeBorderEdges(XmlWriter writer, String tab,
			com.tf.cvcalc.doc.Book book, CellFormat format) {
		// Edges are written in the order Top, Bottom, Left, Right, then diagonal. A style of 0
		// skips that edge.
		if (format.getTopBorderStyle() != 0) {
			BorderXml.writeBorder(writer, tab, "Top", book, format
					.getTopBorderColor(), format.getTopBorderStyle());
		}
		if (format.getBottomBorderStyle() != 0) {
			BorderXml.writeBorder(writer, tab, "Bottom", book, format
					.getBottomBorderColor(), format.getBottomBorderStyle());
		}
		if (format.getLeftBorderStyle() != 0) {
			BorderXml.writeBorder(writer, tab, "Left", book, format
					.getLeftBorderColor(), format.getLeftBorderStyle());
		}
		if (format.getRightBorderStyle() != 0) {
			BorderXml.writeBorder(writer, tab, "Right", book, format
					.getRightBorderColor(), format.getRightBorderStyle());
		}
		// Both diagonals share one style and colour. Diagonal type 1 gives DiagonalLeft and type 2
		// gives DiagonalRight, while any other type writes no diagonal even when a style is set.
		if (format.getDiagonalBorderStyle() != 0
				&& format.getDiagonalType() == 1) {
			BorderXml.writeBorder(writer, tab, "DiagonalLeft", book,
					format.getDiagonalBorderColor(), format.getDiagonalBorderStyle());
		}
		if (format.getDiagonalBorderStyle() != 0
				&& format.getDiagonalType() == 2) {
			BorderXml.writeBorder(writer, tab, "DiagonalRight", book,
					format.getDiagonalBorderColor(), format.getDiagonalBorderStyle());
		}
	}
}
