package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:ColumnBreaks Element
 */
public class ColumnBreaksWriter {
	/**
	 * Write <x:ColumnBreaks>, an empty element, when hasBreaks is set
	 */
	public static void write(XmlWriter writer, String tab, boolean hasBreaks) {
		if (hasBreaks) {
			writer.writeElement(tab, "ColumnBreaks", null, false, true);
		}
	}
}
