package com.tf.cvcalc.base.util;

/**
 * An inclusive range of indexes; an empty range has a last index below its first.
 */
public final class IndexRange {
	private final int first;
	private final int last;

	public IndexRange(int first, int last) {
		this.first = first;
		this.last = last;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}
}
