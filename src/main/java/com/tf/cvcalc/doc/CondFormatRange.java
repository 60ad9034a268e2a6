package com.tf.cvcalc.doc;

/**
 * The cells a conditional format covers: one or more ranges and their bounding range.
 */
public class CondFormatRange {
	private final CellRange[] ranges;
	private boolean recalcNeeded;

	public CondFormatRange(CellRange[] ranges) {
		this.ranges = ranges;
	}

	public CellRange[] getRanges() {
		return ranges;
	}

	/** Whether the format must be recalculated on open (CONDFMT's first flag). */
	public boolean isRecalcNeeded() {
		return recalcNeeded;
	}

	public void setRecalcNeeded(boolean recalcNeeded) {
		this.recalcNeeded = recalcNeeded;
	}

	public int getFirstRow() {
		int v = Integer.MAX_VALUE;
		for (CellRange r : ranges)
			v = Math.min(v, r.getFirstRow());
		return v;
	}

	public int getLastRow() {
		int v = 0;
		for (CellRange r : ranges)
			v = Math.max(v, r.getLastRow());
		return v;
	}

	public int getFirstColumn() {
		int v = Integer.MAX_VALUE;
		for (CellRange r : ranges)
			v = Math.min(v, r.getFirstColumn());
		return v;
	}

	public int getLastColumn() {
		int v = 0;
		for (CellRange r : ranges)
			v = Math.max(v, r.getLastColumn());
		return v;
	}
}
