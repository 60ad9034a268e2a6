package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet's conditional formats, each a range with its rules.
 */
public class CondFormatList {
	private final List<CondFormat> formats = new ArrayList<>();

	public int getCount() {
		return formats.size();
	}

	public CondFormat getItem(int index) {
		return formats.get(index);
	}

	public void add(CondFormat format) {
		formats.add(format);
	}
}
