package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:LeftColumnVisible Element
 */
public class LeftColumnWriter {
	/**
	 * Write <x:LeftColumnVisible>, the first column shown (0-based)
	 */
	public static void write(XmlWriter writer, String tab, int column) {
		writer.writeTextElement(tab, "LeftColumnVisible", null, String.valueOf(column));
	}
}
