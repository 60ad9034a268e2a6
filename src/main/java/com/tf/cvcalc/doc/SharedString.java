package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.util.IndexedItem;

/**
 * A string of the book's shared string table.
 */
public class SharedString extends RichText implements IndexedItem {
	public SharedString(String text, FormatRun[] runs) {
		super(text, runs);
	}
}
