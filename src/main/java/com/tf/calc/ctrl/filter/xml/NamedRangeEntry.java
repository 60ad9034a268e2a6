package com.tf.calc.ctrl.filter.xml;

/**
 * A named range as read, created after all sheets are loaded.
 */
class NamedRangeEntry {
	int sheet;
	String name;
	String refersTo;
	boolean hidden;
	boolean workbookScope;

	NamedRangeEntry(int sheet, String name, String refersTo, boolean hidden, boolean workbookScope) {
		this.sheet = sheet;
		this.name = name;
		this.refersTo = refersTo;
		this.hidden = hidden;
		this.workbookScope = workbookScope;
	}
}
