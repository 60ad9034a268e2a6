package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexedItem;

/**
 * A name that a formula uses from another book, an add-in or a link (BIFF's EXTERNNAME): either
 * a name with its own formula, or a name of one sheet of the other book (a linked name, with the
 * sheet as its link index).
 */
public class ExternName implements IndexedItem {
	private final String name;
	private final short options;
	private final byte[] formula;
	private final int linkIndex;
	private final boolean linked;

	/** A name with its formula (BIFF8 tokens, or null). */
	public ExternName(String name, short options, byte[] formula) {
		this(name, options, formula, 0, false);
	}

	/** A name of sheet {@code linkIndex} of the other book. */
	public ExternName(String name, short options, int linkIndex) {
		this(name, options, null, linkIndex, true);
	}

	private ExternName(String name, short options, byte[] formula, int linkIndex, boolean linked) {
		this.name = name;
		this.options = options;
		this.formula = formula;
		this.linkIndex = linkIndex;
		this.linked = linked;
	}

	public String getName() {
		return name;
	}

	public short getOptions() {
		return options;
	}

	public byte[] getFormula() {
		return formula;
	}

	public boolean hasLinkedName() {
		return linked;
	}

	public int getLinkIndex() {
		return linkIndex;
	}

	public String getLinkedName() {
		return linked ? name : null;
	}
}
