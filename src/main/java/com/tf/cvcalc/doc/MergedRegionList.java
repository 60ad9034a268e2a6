/*
 * Keeps a sheet's merged cell ranges in the order added; getRegion and getRange return the same
 * entry by index.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The merged cell regions of a sheet.
 */
public class MergedRegionList {
	private final List<CellRange> regions = new ArrayList<CellRange>();

	public int getCount() {
		return regions.size();
	}

	public CellRange getRegion(int index) {
		return regions.get(index);
	}

	public CellRange getRange(int index) {
		return getRegion(index);
	}

	/**
	 * Appends as given, with no check for null, duplicate or overlapping ranges.
	 */
	public void add(CellRange region) {
		regions.add(region);
	}
}
