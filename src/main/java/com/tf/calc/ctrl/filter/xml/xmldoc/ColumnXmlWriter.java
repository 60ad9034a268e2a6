package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.util.UnitUtil;
import com.tf.cvcalc.doc.ColumnFormat;
import com.tf.cvcalc.doc.Sheet;

/**
 * ss:Column Element
 */
public class ColumnXmlWriter {
	/**
	 * Write <ss:Column> for the column colIdx (1-based) and the count columns after it that share
	 * its format; the index is written when withIndex is set (the column does not follow the
	 * previous one written)
	 */
	public static void writeColumn(XmlWriter writer, String tab, Sheet sheet, int colIdx, int count,
			ColumnFormat column, boolean withIndex) {
		XmlAttribute[] arr = new XmlAttribute[6];
		if (withIndex) {
			arr[0] = new XmlAttribute("ss:Index", String.valueOf(colIdx));
		}
		if (column.hasCustomFormat() && column.getFormatIndex() != 0) {
			arr[1] = new XmlAttribute("ss:StyleID", "s" + column.getFormatIndex());
		}
		if (column.isHidden()) {
			arr[2] = new XmlAttribute("ss:Hidden", "1");
		}
		arr[3] = new XmlAttribute("ss:AutoFitWidth", "0");
		// pixels to points, as the table's default width
		arr[4] = new XmlAttribute("ss:Width",
				String.valueOf(UnitUtil.toPoints((short) UnitUtil.convertColumnWidth(column.getWidth()))));
		if (count > 0) {
			arr[5] = new XmlAttribute("ss:Span", String.valueOf(count));
		}
		writer.writeElement(tab, "Column", arr, false, true);
	}
}
