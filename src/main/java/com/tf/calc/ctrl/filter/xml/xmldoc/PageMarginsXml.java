package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;
import com.tf.cvcalc.doc.PageSetup;

/**
 * The X:PageMargins Element
 */
public class PageMarginsXml implements XmlWriterConstant, XmlConstant {

	/**
	 * Write <X:PageMargins>
	 */
	public static void writePageMargins(XmlWriter writer, String tab,
			PageSetup pageSetup) {
		writer.writeElement(tab, "PageMargins",
				pageMarginAttributes(pageSetup),/* withChildren */false,/*
																		 * newLine
																		 */
		true);
	}

	/**
	 * Return attributes of <X:PageMargins>
	 */
	private static XmlAttribute[] pageMarginAttributes(PageSetup pageSetup) {
		// All four margins are always written, in the order Bottom, Left, Right, Top.
		XmlAttribute[] arr = new XmlAttribute[4];
		// The (int) cast drops any fractional part before conversion. The second argument is true
		// for inches, as in PageHeader and PageFooter.
		arr[0] = new XmlAttribute("x:Bottom", String.valueOf(XmlUtil
				.convertMargin((int) pageSetup.getBottomMargin(),
						!pageSetup.isMetric())));
		arr[1] = new XmlAttribute("x:Left", String.valueOf(XmlUtil
				.convertMargin((int) pageSetup.getLeftMargin(),
						!pageSetup.isMetric())));
		arr[2] = new XmlAttribute("x:Right", String.valueOf(XmlUtil
				.convertMargin((int) pageSetup.getRightMargin(),
						!pageSetup.isMetric())));
		arr[3] = new XmlAttribute("x:Top", String.valueOf(XmlUtil
				.convertMargin((int) pageSetup.getTopMargin(),
						!pageSetup.isMetric())));
		return arr;
	}
}
