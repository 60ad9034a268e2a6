/* Replacement for the office suite's drawing library class: a group of shapes. */
package com.tf.drawing;

/**
 * A shape that holds other shapes.
 */
public class GroupShape extends Shape {
	private final IShapeList children = new ShapeList();

	public IShapeList getChildren() {
		return children;
	}

	/** The OBJ record's object type: 0, a group. */
	public int getObjectType() {
		return 0;
	}
}
