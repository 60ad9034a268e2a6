package com.tf.cvcalc.doc;

import com.tf.drawing.Shape;

/**
 * A shape that shows an embedded object: a chart or a form control.
 */
public class EmbeddedShape extends Shape {
	private Object content;

	public EmbeddedShape(Object content) {
		this.content = content;
	}

	/** The chart ({@code ChartDocument}) or {@code FormControl} shown. */
	public Object getContent() {
		return content;
	}
}
