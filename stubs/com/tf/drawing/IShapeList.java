/* Replacement for the office suite's drawing library interface: an ordered list of shapes. */
package com.tf.drawing;

/**
 * Shapes in drawing order.
 */
public interface IShapeList {
	int getShapeCount();

	Shape getShape(int index);

	void add(Shape shape);
}
