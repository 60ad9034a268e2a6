/*
 * Writes an empty FreezePanes element, with no attributes, at the given indentation.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:FreezePanes Element
 */
public class FreezePanesWriter {
	/**
	 * Write <x:FreezePanes>
	 */
	public static void write(XmlWriter writer, String tab) {
		writer.writeElement(tab, "FreezePanes", null, false, true);
	}
}
