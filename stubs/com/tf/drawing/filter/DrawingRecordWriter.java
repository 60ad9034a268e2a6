/* Replacement for the office suite's drawing library class: writes drawing records to a stream. */
package com.tf.drawing.filter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes a drawing record's bytes.
 */
public class DrawingRecordWriter {
	public void write(OutputStream out, DrawingRecord record) {
		try {
			out.write(record.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
