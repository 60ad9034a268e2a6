/*
 * Writes a cell format's fill as an empty Interior element with no children.
 * buildInteriorAttributes collects the color, pattern and pattern color. patternName turns the
 * format's numeric fill pattern into the name that is written. writeInterior opens the element and
 * ends it straight away.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.common.debug.Debug;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.ctrl.filter.xml.ExcelXmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlFilterConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlFilterUtil;
import com.tf.cvcalc.doc.Book;

/*
 * Interior Writer
 */
public class InteriorWriter
		implements XmlFilterConstants, ExcelXmlConstants {
	public static void writeInterior(XmlWriter writer, String indent, Book book, CellFormat format) {
		writer.writeElement(indent, "Interior", buildInteriorAttributes(book, format), false, true);
		writer.writeEndTag(indent, "Interior", false);
	}

	private static XmlAttribute[] buildInteriorAttributes(Book book, CellFormat format) {
		// Slots are fixed by position. Slot 0 is the color and is always set. Slot 1 is the
		// pattern and stays null when the pattern is 0. Slot 2 is the pattern color and stays null
		// when the pattern is 1. So pattern 0 writes the color and the pattern color, pattern 1
		// writes the color and Solid, and pattern 3 writes all three, with Gray50.
		XmlAttribute[] attrs = new XmlAttribute[3];

		attrs[0] = new XmlAttribute("ss:Color",
				XmlFilterUtil.toColorString(XmlFilterUtil.getFillColor(book, format)));

		if (format.getFillPattern() != 0) {
			attrs[1] = new XmlAttribute("ss:Pattern", patternName(format.getFillPattern()));
		}

		if (format.getFillPattern() != 1) {
			attrs[2] = new XmlAttribute("ss:PatternColor",
					XmlFilterUtil.toColorString(XmlFilterUtil.getColor(book, format.getFillBackground())));
		}

		return attrs;
	}

	private static String patternName(byte pattern) {
		String patternStr = "None";
		switch (pattern) {
			case 0:
				patternStr = "None";
				break;
			case 1:
				patternStr = "Solid";
				break;
			case 3:
				patternStr = "Gray50";
				break;
			case 4:
				patternStr = "ThinReverseDiagStripe";
				break;
			case 5:
				patternStr = "ThinVertStripe";
				break;
			case 9:
				patternStr = "ThinHorzCross";
				break;
			case 10:
				patternStr = "Gray0625";
				break;
			case 12:
				patternStr = "ThinDiagStripe";
				break;
			case 13:
				patternStr = "ThinHorzStripe";
				break;
			case 18:
				patternStr = "Gray125";
				break;
			case 19:
				patternStr = "Gray75";
				break;
			case 20:
				patternStr = "ReverseDiagStripe";
				break;
			case 25:
				patternStr = "DiagCross";
				break;
			case 26:
				patternStr = "Gray25";
				break;
			case 28:
				patternStr = "DiagStripe";
				break;
			case 34:
				patternStr = "ThinDiagCross";
				break;
			case 37:
				patternStr = "VertStripe";
				break;
			case 40:
				patternStr = "ThickDiagCross";
				break;
			case 45:
				patternStr = "HorzStripe";
				break;
			// A code with no case, such as 2, keeps None. Only with Debug.ENABLED is the code
			// printed with a stack trace, and nothing is thrown.
			default:
				if (Debug.ENABLED) {
					System.out.println("Unknown Pattern Type : " + pattern);
					Thread.dumpStack();
				}
		}

		return patternStr;
	}
}
