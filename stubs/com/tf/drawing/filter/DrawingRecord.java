/* Replacement for the office suite's drawing library class: a record of a drawing stream. */
package com.tf.drawing.filter;

/**
 * A drawing record that can give its bytes.
 */
public abstract class DrawingRecord {
	public abstract int getRecordId();

	/** The record as written in the file. */
	public abstract byte[] toByteArray();
}
