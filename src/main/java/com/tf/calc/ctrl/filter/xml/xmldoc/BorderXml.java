/*
 * Builds and writes one self-closing ss:Border element for a single cell edge. writeBorder takes
 * its attributes from borderAttributes, which fills a fixed four-slot array from the edge
 * position, the line style code and the colour index. Slots that stay unset remain null, and
 * XmlWriter.writeElement skips null slots when it writes.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;

/**
 * ss:Border Element
 */
public class BorderXml implements XmlConstant, XmlWriterConstant {

	/**
	 * Write <ss:Border> element
	 */
	public static void writeBorder(XmlWriter writer, String tab,
			String position, com.tf.cvcalc.doc.Book book,
			byte colorIndex, byte lineStyle) {
		// Passing withChild false makes writeElement close the tag with "/>", so the element is
		// complete after this call.
		writer.writeElement(tab, "Border", borderAttributes(
				position, book, colorIndex,
				lineStyle), /* withChild */false, /* newLine */true);
		// With doExec false, writeEndTag returns without writing anything, so no end tag follows
		// the self-closed element.
		writer
				.writeEndTag(tab, "Border",/* doExec */false);
	}

	/**
	 * Gets attributes of <ss:Border> element
	 */
	private static XmlAttribute[] borderAttributes(
			String position, com.tf.cvcalc.doc.Book book,
			byte colorIndex, byte lineStyle) {
		// The slots are 0 position, 1 line style, 2 weight and 3 colour, and this slot order fixes
		// the attribute order in the output.
		XmlAttribute[] arr = new XmlAttribute[4];

		// ss:Position
		arr[0] = new XmlAttribute("ss:Position", position);

		// ss:LineStyle and ss:Weight
		switch (lineStyle) {

			case 0:
				arr[1] = lineStyleAttribute("None");
				break;
			case 1:
				arr[1] = lineStyleAttribute("Continuous");
				arr[2] = weightAttribute("1");
				break;
			case 2:
				arr[1] = lineStyleAttribute("Continuous");
				arr[2] = weightAttribute("2");
				break;
			case 3:
				arr[1] = lineStyleAttribute("Continuous");
				arr[2] = weightAttribute("3");
				break;
			case 10:
				arr[1] = lineStyleAttribute("Double");
				arr[2] = weightAttribute("3");
				break;
			case 17:
				arr[1] = lineStyleAttribute("Dot");
				arr[2] = weightAttribute("1");
				break;
			// Code 25 sets only ss:LineStyle, so the element carries no ss:Weight.
			case 25:
				arr[1] = lineStyleAttribute("Continuous");
				break;
			case 33:
				arr[1] = lineStyleAttribute("Dash");
				arr[2] = weightAttribute("1");
				break;
			case 42:
				arr[1] = lineStyleAttribute("Dash");
				arr[2] = weightAttribute("2");
				break;
			case 49:
				arr[1] = lineStyleAttribute("DashDot");
				arr[2] = weightAttribute("1");
				break;
			case 50:
				arr[1] = lineStyleAttribute("DashDot");
				arr[2] = weightAttribute("2");
				break;
			case 57:
				arr[1] = lineStyleAttribute("DashDotDot");
				arr[2] = weightAttribute("1");
				break;
			case 58:
				arr[1] = lineStyleAttribute("DashDotDot");
				arr[2] = weightAttribute("2");
				break;
			case 66:
				arr[1] = lineStyleAttribute("SlantDashDot");
				arr[2] = weightAttribute("2");
				break;
			// Codes not listed here leave slots 1 and 2 null, so the element carries only
			// ss:Position and possibly ss:Color.
			default:
				break;
		}

		// Colour index 0 writes no ss:Color. Any other index is turned into a colour string
		// through the book and escaped for the quoted attribute value.
		if (colorIndex != 0) {
			arr[3] = new XmlAttribute("ss:Color", XmlUtil.escape(XmlUtil
					.getColorString(book, colorIndex)));
		}

		return arr;
	}

	/**
	 * Write LineStyle attribute
	 */
	private static XmlAttribute lineStyleAttribute(String value) {
		return new XmlAttribute("ss:LineStyle", value);
	}

	/**
	 * Write weight attribute
	 */
	private static XmlAttribute weightAttribute(String value) {
		return new XmlAttribute("ss:Weight", value);
	}
}
