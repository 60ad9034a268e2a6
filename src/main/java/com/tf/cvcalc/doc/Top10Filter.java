package com.tf.cvcalc.doc;

/**
 * A top 10 auto filter: the top or bottom count items or percent.
 */
public class Top10Filter {
	private final boolean top;
	private final boolean percent;
	private final int count;

	public Top10Filter(boolean top, boolean percent, int count) {
		this.top = top;
		this.percent = percent;
		this.count = count;
	}

	public boolean isTop() {
		return top;
	}

	public boolean isPercent() {
		return percent;
	}

	/** 1 to 500. */
	public int getCount() {
		return count;
	}
}
