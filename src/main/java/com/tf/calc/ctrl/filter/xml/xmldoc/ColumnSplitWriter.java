package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:SplitVertical Element
 */
public class ColumnSplitWriter {
	/**
	 * Write <x:SplitVertical>: frozen columns, or the split position in twips
	 */
	public static void write(XmlWriter writer, String tab, int position) {
		writer.writeTextElement(tab, "SplitVertical", null, String.valueOf(position));
	}
}
