/*
 * Builds a sheet's Footer element from its page setup. The element carries the footer margin and,
 * when any section has items, the section text. The margin is cast to int and converted, with the
 * flag set when the setup is not metric. Each item is turned into text against the sheet by
 * XmlFilterUtil.toHeaderFooterText.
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
 * Page Footer Writer
 */
public class PageFooter
		implements XmlFilterConstants, ExcelXmlConstants {
	public static void writeFooter(XmlWriter writer, String indent, Sheet sheet, PageSetup pageSetup) {
		writer.writeElement(indent, "Footer", buildFooterAttributes(sheet, pageSetup), false, true);
	}

	private static XmlAttribute[] buildFooterAttributes(Sheet sheet, PageSetup pageSetup) {
		// Slot 0, the margin, is always set. Slot 1, x:Data, stays null when there is no footer or
		// when all three sections are null or empty. A footer with items only in the center gives
		// data starting with &amp;C.
		XmlAttribute[] attrs = new XmlAttribute[2];

		// Margin
		attrs[0] = new XmlAttribute("x:Margin",
				String.valueOf(XmlFilterUtil.convertMargin((int) pageSetup.getFooterMargin(), !pageSetup.isMetric())));

		// Footer
		HeaderFooter footer = pageSetup.getFooter();
		if (footer != null) {
			StringBuffer sb = new StringBuffer();
			boolean useHF = false;
			HeaderFooterItem[] left = footer.getLeft();
			// Sections are appended left, center, right, each after its code written as the text
			// &amp;L, &amp;C or &amp;R. An empty section adds nothing, not even its code.
			if (left != null && left.length > 0) {
				sb.append("&amp;L");
				for (int i = 0; i < left.length; i++) {
					sb.append(XmlFilterUtil.toHeaderFooterText(sheet, left[i]));
				}
				useHF = true;
			}
			HeaderFooterItem[] center = footer.getCenter();
			if (center != null && center.length > 0) {
				sb.append("&amp;C");
				for (int i = 0; i < center.length; i++) {
					sb.append(XmlFilterUtil.toHeaderFooterText(sheet, center[i]));
				}
				useHF = true;
			}
			HeaderFooterItem[] right = footer.getRight();
			if (right != null && right.length > 0) {
				sb.append("&amp;R");
				for (int i = 0; i < right.length; i++) {
					sb.append(XmlFilterUtil.toHeaderFooterText(sheet, right[i]));
				}
				useHF = true;
			}
			// The flag, not the buffer's length, decides whether data is written. So a section
			// whose items all turn into empty text still writes its code alone.
			if (useHF) {
				attrs[1] = new XmlAttribute("x:Data", sb.toString());
			}
		}

		return attrs;
	}
}
