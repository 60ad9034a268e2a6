package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;

/**
 * ss:Alignment Element
 */
public class CellAlignment implements XmlConstant, XmlWriterConstant {

	/**
	 * Write <ss:Alignment> element
	 */
	public static void writeAlignment(XmlWriter writer, String tab, CellFormat format) {
		// The element is written self-closing, so the end tag call below with doExec false writes
		// nothing.
		writer.writeElement(tab, "Alignment", alignmentAttributes(format), false,
				true);
		writer.writeEndTag(tab, "Alignment", /* doExec */false);
	}

	/**
	 * Gets attributes of <ss:Alignment> element
	 */
	private static XmlAttribute[] alignmentAttributes(CellFormat format) {
		// Slots 3 and 6 are never filled. XmlWriter skips null slots, so attribute order follows
		// the slot index.
		XmlAttribute[] arr = new XmlAttribute[8];

		// ss:Vertical - the model's default (bottom, as a missing ss:Vertical reads) is not written
		if (format.getVerticalAlignment() != CellFormat.getDefault().getVerticalAlignment()) {
			arr[0] = new XmlAttribute("ss:Vertical", verticalAlignmentName(format
					.getVerticalAlignment()));
		}

		// ss:Horizontal - general alignment is not written
		if (format.getHorizontalAlignment() != FormatConstants.ALIGN_GENERAL) {
			arr[1] = new XmlAttribute("ss:Horizontal", horizontalAlignmentName(
					format.getHorizontalAlignment()));
		}

		// ss:Indent
		if (format.getIndent() != 0) {
			arr[2] = new XmlAttribute("ss:Indent", String.valueOf(format.getIndent()));
		}

		// ss:Rotate
		if (format.getRotation() != 0) {
			arr[4] = new XmlAttribute("ss:Rotate", String.valueOf(format.getRotation()));
		}

		// ss:ShrinkToFit
		if (format.isShrinkToFit()) {
			arr[5] = new XmlAttribute("ss:ShrinkToFit", "1");
		}

		// ss:WrapText
		if (format.isWrapText()) {
			arr[7] = new XmlAttribute("ss:WrapText", "1");
		}

		return arr;
	}

	/**
	 * Gets the value of ss:Vertical
	 */
	private static String verticalAlignmentName(int alignment) {
		// Codes not listed here fall back to "Center".
		switch (alignment) {
		case FormatConstants.VALIGN_TOP:
			return "Top";
		case FormatConstants.VALIGN_CENTER:
			return "Center";
		case FormatConstants.VALIGN_BOTTOM:
			return "Bottom";
		case FormatConstants.VALIGN_JUSTIFY:
			return "Justify";
		default:
			return "Center";
		}
	}

	/**
	 * Gets the value of ss:Horizontal
	 */
	private static String horizontalAlignmentName(int alignment) {
		// Codes not listed, including non-zero ones that pass the check above, fall back to
		// "Left".
		switch (alignment) {
		case FormatConstants.ALIGN_LEFT:
			return "Left";
		case FormatConstants.ALIGN_CENTER:
			return "Center";
		case FormatConstants.ALIGN_RIGHT:
			return "Right";
		case FormatConstants.ALIGN_FILL:
			return "Fill";
		case FormatConstants.ALIGN_JUSTIFY:
			return "Justify";
		case FormatConstants.ALIGN_CENTER_ACROSS:
			return "CenterAcrossSelection";
		default:
			return "Left";
		}
	}
}
