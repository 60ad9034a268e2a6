/*
 * Builds a sheet's Header element from its page setup. It writes the header margin and, if any
 * section has items, the header section text. The margin is cast to int before conversion, and the
 * flag passed is true for a setup that is not metric. Each item's text comes from
 * XmlFilterUtil.toHeaderFooterText using the sheet.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ExcelXmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlFilterConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlFilterUtil;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.HeaderFooterItem;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.Sheet;

/*
 * Page Header Writer
 */
public class PageHeader
		implements XmlFilterConstants, ExcelXmlConstants {
	public static void writeHeader(XmlWriter writer, String indent, Sheet sheet, PageSetup pageSetup) {
		writer.writeElement(indent, "Header", buildHeaderAttributes(sheet, pageSetup), false, true);
	}

	private static XmlAttribute[] buildHeaderAttributes(Sheet sheet, PageSetup pageSetup) {
		// Slot 0 holds the margin in every case. Slot 1 holds x:Data, which is left null for a
		// missing header or for all sections null or empty. For example, items only on the right
		// give data that begins &amp;R.
		XmlAttribute[] attrs = new XmlAttribute[2];

		// Margin
		attrs[0] = new XmlAttribute("x:Margin",
				String.valueOf(XmlFilterUtil.convertMargin((int) pageSetup.getHeaderMargin(), !pageSetup.isMetric())));

		// Header
		HeaderFooter header = pageSetup.getHeader();
		if (header != null) {
			StringBuffer sb = new StringBuffer();
			boolean useHF = false;
			HeaderFooterItem[] left = header.getLeft();
			// Sections are appended left, center, right, each after its code written as the text
			// &amp;L, &amp;C or &amp;R. An empty section adds nothing, not even its code.
			if (left != null && left.length > 0) {
				sb.append("&amp;L");
				for (int i = 0; i < left.length; i++) {
					sb.append(XmlFilterUtil.toHeaderFooterText(sheet, left[i]));
				}
				useHF = true;
			}
			HeaderFooterItem[] center = header.getCenter();
			if (center != null && center.length > 0) {
				sb.append("&amp;C");
				for (int i = 0; i < center.length; i++) {
					sb.append(XmlFilterUtil.toHeaderFooterText(sheet, center[i]));
				}
				useHF = true;
			}
			HeaderFooterItem[] right = header.getRight();
			if (right != null && right.length > 0) {
				sb.append("&amp;R");
				for (int i = 0; i < right.length; i++) {
					sb.append(XmlFilterUtil.toHeaderFooterText(sheet, right[i]));
				}
				useHF = true;
			}
			// Because useHF is set by a section having items, a section whose items give empty
			// text still writes its code with nothing after it.
			if (useHF) {
				attrs[1] = new XmlAttribute("x:Data", sb.toString());
			}
		}

		return attrs;
	}
}
