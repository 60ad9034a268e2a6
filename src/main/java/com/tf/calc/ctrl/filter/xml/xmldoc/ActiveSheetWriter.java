package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:Selected Element
 */
public class ActiveSheetWriter {
	/**
	 * Write <x:Selected>: the active sheet is a selected one
	 */
	public static void write(XmlWriter writer, String tab) {
		SelectedWriter.write(writer, tab, true);
	}
}
