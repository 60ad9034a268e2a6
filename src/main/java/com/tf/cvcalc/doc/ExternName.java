package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexedItem;

/**
 * A name that a formula uses from another book, an add-in or a link (BIFF's EXTERNNAME), with
 * its own formula.
 */
public class ExternName implements IndexedItem {
	private final String name;
	private final short options;
	private final byte[] formula;

	/** A name with its formula (BIFF8 tokens, or null). */
	public ExternName(String name, short options, byte[] formula) {
		this.name = name;
		this.options = options;
		this.formula = formula;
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

	/** False: no reader makes a name that is linked to a sheet of the other book. */
	public boolean hasLinkedName() {
		return false;
	}

	public int getLinkIndex() {
		return 0;
	}

	public String getLinkedName() {
		return null;
	}
}
