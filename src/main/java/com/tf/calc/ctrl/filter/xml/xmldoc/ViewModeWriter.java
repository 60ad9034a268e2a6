package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * x:ShowPageBreakZoom Element
 */
public class ViewModeWriter {
	/**
	 * Write the view mode: <x:ShowPageBreakZoom/> for page break preview (1); SpreadsheetML
	 * 2003 has no page layout view (2), and the normal view (3) needs no element
	 */
	public static void write(XmlWriter writer, String tab, int viewMode) {
		if (viewMode == 1) {
			writer.writeElement(tab, "ShowPageBreakZoom", null, false, true);
		}
	}
}
