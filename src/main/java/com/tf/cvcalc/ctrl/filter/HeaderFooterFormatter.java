package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.Sheet;

/**
 * Gives a sheet's page header or footer as the text of a HEADER or FOOTER record ("&L...&C...&R...").
 */
public class HeaderFooterFormatter {
	private final Sheet sheet;
	private final int kind;
	private final boolean full;

	/**
	 * @param kind 0 for the header, 1 for the footer
	 * @param full false to cut the text to the 255 characters a record holds
	 */
	public HeaderFooterFormatter(Sheet sheet, int kind, boolean full) {
		this.sheet = sheet;
		this.kind = kind;
		this.full = full;
	}

	/** The header or footer code text, or null when there is none. */
	public String format() {
		HeaderFooter hf = kind == 0 ? sheet.getPageSetup().getHeader() : sheet.getPageSetup().getFooter();
		if (hf.isEmpty()) {
			return null;
		}
		String text = hf.toString();
		return full || text.length() <= 255 ? text : text.substring(0, 255);
	}
}
