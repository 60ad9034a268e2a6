package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected ranges of a sheet and its active cell. A new selection holds the cell A1.
 */
public class Selection {
	private int activeRow;
	private int activeColumn;
	private int activeRangeIndex;
	private final List<CellRange> ranges = new ArrayList<CellRange>();

	public Selection() {
		ranges.add(new CellRange(0, 0, 0, 0));
	}

	public int getActiveRow() {
		return activeRow;
	}

	public int getActiveColumn() {
		return activeColumn;
	}

	public void setActiveCell(int row, int column) {
		activeRow = row;
		activeColumn = column;
	}

	public int getActiveRangeIndex() {
		return activeRangeIndex;
	}

	public void setActiveRangeIndex(int activeRangeIndex) {
		this.activeRangeIndex = activeRangeIndex;
	}

	public int getRangeCount() {
		return ranges.size();
	}

	public CellRange getRange(int index) {
		return ranges.get(index);
	}

	/** Replaces the selected ranges. */
	public void setRanges(CellRange[] selected) {
		ranges.clear();
		for (CellRange range : selected) {
			ranges.add(range);
		}
	}
}
