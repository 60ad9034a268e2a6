package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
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
		if (format.getHorizontalAlignment() != 0) {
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
		case 0:
			return "Top";
		case 524288:
			return "Center";
		case 1048576:
			return "Bottom";
		case 1572864:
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
		case 8388608:
			return "Left";
		case 16777216:
			return "Center";
		case 25165824:
			return "Right";
		case 33554432:
			return "Fill";
		case 41943040:
			return "Justify";
		case 50331648:
			return "CenterAcrossSelection";
		default:
			return "Left";
		}
	}
}
