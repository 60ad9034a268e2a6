package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.CellNumberFormat;
import com.tf.cvcalc.ctrl.filter.xml.ExcelXmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlFilterConstants;
import com.tf.cvcalc.doc.Book;

/*
 * Style Writer
 */
public class StyleWriter
		implements XmlFilterConstants, ExcelXmlConstants {
	/**
	 * 한개의 스타일을 쓴다.
	 */
	public static void writeStyle(XmlWriter writer, String indent, Book book, CellFormat format, int index) {
		// Only index 0 is the Default style. It writes every child element, while other indices
		// write a child only where the format differs from the values checked.
		boolean isDefault = (index == 0);

		// The element is opened with content and must be closed by the writeEndTag below. The
		// calls between fix the child order.
		writer.writeElement(indent, "Style", buildStyleAttributes(index, isDefault), true, true);

		// Base
		writeStyleBase(writer, indent + " ", format, isDefault);

		// Borders
		writeStyleBorders(writer, indent + " ", book, format, isDefault);

		// Font
		writeStyleFont(writer, indent + " ", book, format, isDefault);

		// Interiors
		writeStyleInterior(writer, indent + " ", book, format, isDefault);

		// Numeric Format
		writeStyleNumberFormat(writer, indent + " ", book, format, isDefault);

		// Protection
		writeStyleProtection(writer, indent + " ", book, format, isDefault);

		writer.writeEndTag(indent, "Style", true);
	}

	/**
	 * Style 의 속성을 생성한다.
	 */
	private static XmlAttribute[] buildStyleAttributes(int index, boolean isDefault) {
		XmlAttribute[] attrs = new XmlAttribute[2];

		// ID
		XmlAttribute idAttr = new XmlAttribute("ss:ID", "");
		if (isDefault) {
			idAttr.setValue("Default");
		} else {
			// IDs are "s" plus the list index; index 7 gives s7. TableWriter builds ss:StyleID the
			// same way, so both must stay in step.
			idAttr.setValue("s" + index);
		}
		attrs[0] = idAttr;

		// Name
		if (isDefault) {
			attrs[1] = new XmlAttribute("ss:Name", "Normal");
		}

		return attrs;
	}

	/**
	 * Style의 base 속성들을 쓴다. (현재는 alignment 만 있다.)
	 */
	private static void writeStyleBase(XmlWriter writer, String indent, CellFormat format, boolean isDefault) {
		if (isDefault) {
			CellAlignment.writeAlignment(writer, indent, format);
		}
		else {
			// Alignment is written only when some value differs from the constants compared here.
			// Any one difference writes the whole alignment.
			if (format.getHorizontalAlignment() != 524288 || format.getVerticalAlignment() != 0
					|| format.getRotation() != 0 || format.getIndent() != 0
					|| format.isWrapText() || format.isShrinkToFit()) {
				CellAlignment.writeAlignment(writer, indent, format);
			}
		}
	}

	/**
	 * Style의 borders를 쓴다.
	 */
	private static void writeStyleBorders(XmlWriter writer, String indent, Book book, CellFormat format,
			boolean isDefault) {
		if (isDefault) {
			BordersXml.writeBorders(writer, indent, book, format);
		}
		else {
			if (format.getLeftBorder() != 0 || format.getRightBorder() != 0
					|| format.getTopBorder() != 0 || format.getBottomBorder() != 0
					|| format.getDiagonalBorder() != 0) {
				BordersXml.writeBorders(writer, indent, book, format);
			}
		}
	}

	/**
	 * Font/Color/Strikethrough 속성을 기록한다.
	 */
	private static void writeStyleFont(XmlWriter writer, String indent, Book book, CellFormat format,
			boolean isDefault) {
		if (isDefault) {
			FontXmlWriter.writeFont(writer, indent, book, format);
		}
		else {
			// Check this format is same to Default Style
			if (format.getFontIndex() != CellFormat.getDefault().getFontIndex()) {
				FontXmlWriter.writeFont(writer, indent, book, format);
			}
		}
	}

	/**
	 * Interior 색상과 패턴을 기록한다.
	 */
	private static void writeStyleInterior(XmlWriter writer, String indent, Book book, CellFormat format,
			boolean isDefault) {
		if (isDefault) {
			InteriorWriter.writeInterior(writer, indent, book, format);
		}
		else {
			// Check this format is same to Default Style
			if (format.getFillForeground() != CellFormat.getDefault().getFillForeground()
					|| format.getFillPattern() != CellFormat.getDefault().getFillPattern()) {
				InteriorWriter.writeInterior(writer, indent, book, format);
			}
		}
	}

	/**
	 * Number Format 을 기록한다.
	 */
	private static void writeStyleNumberFormat(XmlWriter writer, String indent, Book book,
			CellFormat format, boolean isDefault) {
		if (isDefault) {
			NumberFormatXml.writeNumberFormat(writer, indent, book, format);
		}
		else {
			// A user-defined number format is written even when its index equals the default's
			// index; a General one, which a file may hold at a user index, is not.
			CellNumberFormat cFormat = book.getNumberFormatTable().getNumberFormat(format.getNumberFormatIndex());

			// Check this format is same to Default Style
			if ((format.getNumberFormatIndex() != CellFormat.getDefault().getNumberFormatIndex() || !cFormat.isBuiltIn())
					&& !cFormat.isGeneral()) {
				NumberFormatXml.writeNumberFormat(writer, indent, book, format);
			}
		}
	}

	/**
	 * Protection 을 기록한다.
	 */
	private static void writeStyleProtection(XmlWriter writer, String indent, Book book,
			CellFormat format, boolean isDefault) {
		// Only the Default style ever gets a Protection element.
		if (isDefault) {
			ProtectionXmlWriter.writeProtection(writer, indent);
		}
	}
}
