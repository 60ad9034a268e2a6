package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:Selected Element
 */
public class SelectedWriter {
	/**
	 * Write <x:Selected>, an empty element, when selected is set
	 */
	public static void write(XmlWriter writer, String tab, boolean selected) {
		if (selected) {
			writer.writeElement(tab, "Selected", null, false, true);
		}
	}
}
