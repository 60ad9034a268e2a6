package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:TopRowBottomPane Element
 */
public class PaneTopRowWriter {
	/**
	 * Write <x:TopRowBottomPane>, the first row of the bottom pane
	 */
	public static void write(XmlWriter writer, String tab, int row) {
		writer.writeTextElement(tab, "TopRowBottomPane", null, String.valueOf(row));
	}
}
