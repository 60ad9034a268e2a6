/* Replacement for the office suite's drawing library class: the plain shape list. */
package com.tf.drawing;

import java.util.ArrayList;
import java.util.List;

/**
 * An IShapeList over an array list.
 */
public class ShapeList implements IShapeList {
	private final List<Shape> shapes = new ArrayList<>();

	public int getShapeCount() {
		return shapes.size();
	}

	public Shape getShape(int index) {
		return shapes.get(index);
	}

	public void add(Shape shape) {
		shapes.add(shape);
	}
}
