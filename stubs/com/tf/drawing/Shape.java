/* Replacement for the office suite's drawing library class: a shape of a sheet's drawing. */
package com.tf.drawing;

import java.util.HashMap;
import java.util.Map;

/**
 * A shape: its id, Escher shape type, cell anchor, text object and client properties.
 */
public class Shape {
	private long shapeId;
	private int shapeType;
	private int[] anchor;
	private Object textObject;
	private final Map<Object, Object> properties = new HashMap<>();

	public long getShapeId() {
		return shapeId;
	}

	public void setShapeId(long shapeId) {
		this.shapeId = shapeId;
	}

	/** The Escher shape type (instance of the shape atom), e.g. 202 text box, 201 host control. */
	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	/**
	 * The client anchor: column, x offset, row, y offset of the top left and the bottom right
	 * corner; for a shape in a group its child anchor: left, top, right, bottom; or null.
	 */
	public int[] getAnchor() {
		return anchor;
	}

	public void setAnchor(int[] anchor) {
		this.anchor = anchor;
	}

	/** The text the shape shows, or null. */
	public Object getTextObject() {
		return textObject;
	}

	public void setTextObject(Object textObject) {
		this.textObject = textObject;
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public void setProperty(Object key, Object value) {
		properties.put(key, value);
	}
}
