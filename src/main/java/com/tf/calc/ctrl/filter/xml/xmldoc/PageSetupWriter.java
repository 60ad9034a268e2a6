/*
 * Writes the PageSetup element around four children in a fixed order (Layout, Header, Footer,
 * PageMargins), each indented one space deeper than the tag.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.Sheet;

/**
 * x:PageSetup Element
 */
public class PageSetupWriter {
	/**
	 * Write <x:PageSetup>: Layout, Header, Footer and PageMargins
	 */
	public static void writePageSetup(XmlWriter writer, String tab, Sheet sheet, PageSetup pageSetup) {
		// The fourth argument true opens the tag for content, so the matching writeEndTag at the
		// same indent must close it.
		writer.writeElement(tab, "PageSetup", null, true, true);
		PageLayout.writeLayout(writer, tab + " ", pageSetup);
		PageHeader.writeHeader(writer, tab + " ", sheet, pageSetup);
		PageFooter.writeFooter(writer, tab + " ", sheet, pageSetup);
		PageMarginsXml.writePageMargins(writer, tab + " ", pageSetup);
		writer.writeEndTag(tab, "PageSetup", true);
	}
}
