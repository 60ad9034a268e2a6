package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:TopRowVisible Element
 */
public class TopRowWriter {
	/**
	 * Write <x:TopRowVisible>, the first row shown (0-based)
	 */
	public static void write(XmlWriter writer, String tab, int row) {
		writer.writeTextElement(tab, "TopRowVisible", null, String.valueOf(row));
	}
}
