/*
 * Writes an x:Layout element carrying the centring and orientation flags of a page setup. When
 * none of the three flags is set, the element is skipped entirely.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;
import com.tf.cvcalc.doc.PageSetup;

/**
 * x:Layout Element
 */
public class PageLayout implements XmlWriterConstant, XmlConstant {

	/**
	 * Write <x:Layout>
	 */
	public static void writeLayout(XmlWriter writer, String tab, PageSetup pageSetup) {
		XmlAttribute[] arr = layoutAttributes(pageSetup);
		// Each slot is null when its flag is off, so this test checks whether any attribute would
		// be written. The element self-closes, so it needs no end tag.
		if (arr[0] != null || arr[1] != null || arr[2] != null)
			writer.writeElement(tab, "Layout", arr, false, true);
	}

	/**
	 * Gets attributes of <x:Layout>
	 */
	private static XmlAttribute[] layoutAttributes(PageSetup pageSetup) {
		XmlAttribute[] arr = new XmlAttribute[3];

		if (pageSetup.isHorizontallyCentered() == true) {
			arr[0] = new XmlAttribute("x:CenterHorizontal", "1");
		}

		if (pageSetup.isVerticallyCentered() == true) {
			arr[1] = new XmlAttribute("x:CenterVertical", "1");
		}

		// Portrait pages write no x:Orientation.
		if (pageSetup.isLandscape() == true) {
			arr[2] = new XmlAttribute("x:Orientation", "Landscape");
		}

		return arr;
	}
}
