package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * ss:Protection Element
 */
public class ProtectionXmlWriter {
	/**
	 * Write <ss:Protection/>: the Default style's cells are locked and their formulas shown,
	 * SpreadsheetML's defaults, so the element has no attributes.
	 */
	public static void writeProtection(XmlWriter writer, String tab) {
		writer.writeElement(tab, "Protection", null, false, true);
	}
}
