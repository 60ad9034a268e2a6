/* Replacement for the office suite's drawing library class: an object that carries a drawing record. */
package com.tf.drawing.filter;

/**
 * Holds one drawing record, e.g. the root of a drawing.
 */
public class DrawingRecordHolder {
	private DrawingRecord record;

	public DrawingRecordHolder(DrawingRecord record) {
		this.record = record;
	}

	public DrawingRecord getRecord() {
		return record;
	}
}
