package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:SplitHorizontal Element
 */
public class RowSplitWriter {
	/**
	 * Write <x:SplitHorizontal>: frozen rows, or the split position in twips
	 */
	public static void write(XmlWriter writer, String tab, int position) {
		writer.writeTextElement(tab, "SplitHorizontal", null, String.valueOf(position));
	}
}
