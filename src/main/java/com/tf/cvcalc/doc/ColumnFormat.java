package com.tf.cvcalc.doc;

/**
 * The format of a column; widths are in pixels.
 */
public class ColumnFormat extends LineFormat {
	private int width = ColumnList.DEFAULT_WIDTH;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
