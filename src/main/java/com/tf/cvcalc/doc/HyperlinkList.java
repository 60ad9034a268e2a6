package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet's hyperlinks in the order they were added.
 */
public class HyperlinkList {
	private final List<Hyperlink> links = new ArrayList<>();

	public int getCount() {
		return links.size();
	}

	public Hyperlink get(int index) {
		return links.get(index);
	}

	public void add(Hyperlink link) {
		links.add(link);
	}

	/** The last added link whose range holds the cell, or null. */
	public Hyperlink find(int row, int column) {
		for (int i = links.size() - 1; i >= 0; i--)
			if (links.get(i).getRange().contains(row, column))
				return links.get(i);
		return null;
	}
}
