package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:RowBreaks Element
 */
public class RowBreaksWriter {
	/**
	 * Write <x:RowBreaks>, an empty element, when hasBreaks is set
	 */
	public static void write(XmlWriter writer, String tab, boolean hasBreaks) {
		if (hasBreaks) {
			writer.writeElement(tab, "RowBreaks", null, false, true);
		}
	}
}
