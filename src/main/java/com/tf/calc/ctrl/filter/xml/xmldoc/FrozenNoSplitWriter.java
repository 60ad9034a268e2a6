/*
 * Writes FrozenNoSplit as an empty element, with no attributes, at the given indent.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:FrozenNoSplit Element
 */
public class FrozenNoSplitWriter {
	/**
	 * Write <x:FrozenNoSplit>
	 */
	public static void write(XmlWriter writer, String tab) {
		writer.writeElement(tab, "FrozenNoSplit", null, false, true);
	}
}
