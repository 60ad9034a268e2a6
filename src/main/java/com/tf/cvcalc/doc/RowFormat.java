package com.tf.cvcalc.doc;

/**
 * The format of a row; heights are in twips.
 */
public class RowFormat extends LineFormat {
	/** Height of a row that sets none: 12.75 points. */
	static final short DEFAULT_HEIGHT = 255;

	private short height = DEFAULT_HEIGHT;
	private boolean customHeight;

	public short getHeight() {
		return height;
	}

	/** The height as stored, 0 for a row of zero height. */
	public short getRawHeight() {
		return getHeight();
	}

	/** Sets the row's own height. */
	public void setHeight(short height) {
		this.height = height;
		this.customHeight = true;
	}

	public boolean isCustomHeight() {
		return customHeight;
	}

	public boolean isFormatted() {
		return hasCustomFormat();
	}

	/** Sets the height that the row's content gave it, not one of its own. */
	public void setFittedHeight(short height) {
		this.height = height;
	}
}
