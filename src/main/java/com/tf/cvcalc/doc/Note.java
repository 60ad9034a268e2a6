package com.tf.cvcalc.doc;

import com.tf.drawing.Shape;

/**
 * A cell's comment: its cell, text, author, whether it is always shown, and the comment shape
 * (in the sheet's shapes) whose object id it carries.
 */
public class Note {
	private int row;
	private int column;
	private String text;
	private String author;
	private boolean visible;
	private Shape shape;

	public Note(int row, int column, String text) {
		this.row = row;
		this.column = column;
		this.text = text;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		if (shape != null && shape.getTextObject() instanceof TextObjectInfo)
			((TextObjectInfo) shape.getTextObject()).setText(text);
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** The id of the OBJ record of the comment's shape: the low ten bits of its shape id. */
	public int getObjectId() {
		return shape != null ? (int) (shape.getShapeId() & 0x3FF) : 0;
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}
}
