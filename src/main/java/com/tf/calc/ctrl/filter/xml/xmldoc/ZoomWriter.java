package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:Zoom Element
 */
public class ZoomWriter {
	/**
	 * Write <x:Zoom>, the zoom in percent
	 */
	public static void write(XmlWriter writer, String tab, int zoom) {
		writer.writeTextElement(tab, "Zoom", null, String.valueOf(zoom));
	}
}
