package com.tf.cvcalc.doc;

/**
 * The filter of one auto filter column: up to two conditions joined by AND or OR, or a top 10 filter.
 */
public class FilterColumn {
	private FilterCondition firstCondition;
	private FilterCondition secondCondition;
	private boolean orJoin;
	private Top10Filter top10;

	/** Whether the column filters anything. */
	public boolean isActive() {
		return firstCondition != null || secondCondition != null || top10 != null;
	}

	public FilterCondition getFirstCondition() {
		return firstCondition;
	}

	public FilterCondition getSecondCondition() {
		return secondCondition;
	}

	public void setConditions(FilterCondition first, FilterCondition second, boolean orJoin) {
		firstCondition = first;
		secondCondition = second;
		this.orJoin = orJoin;
	}

	public boolean isOrJoin() {
		return orJoin;
	}

	public Top10Filter getTop10() {
		return top10;
	}

	public void setTop10(Top10Filter top10) {
		this.top10 = top10;
	}
}
