package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:LeftColumnRightPane Element
 */
public class PaneLeftColumnWriter {
	/**
	 * Write <x:LeftColumnRightPane>, the first column of the right pane
	 */
	public static void write(XmlWriter writer, String tab, int column) {
		writer.writeTextElement(tab, "LeftColumnRightPane", null, String.valueOf(column));
	}
}
