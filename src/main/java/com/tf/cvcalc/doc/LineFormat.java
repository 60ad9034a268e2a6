package com.tf.cvcalc.doc;

/**
 * The format of a whole row or column: outline, visibility and cell format.
 */
public class LineFormat {
	private int outlineLevel;
	private boolean collapsed;
	private boolean hidden;
	private short formatIndex;
	private boolean customFormat;

	public int getOutlineLevel() {
		return outlineLevel;
	}

	public void setOutlineLevel(int outlineLevel) {
		this.outlineLevel = outlineLevel;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Index of the cell format the line gives its empty cells; 0 is the default. */
	public short getFormatIndex() {
		return formatIndex;
	}

	/** Sets the line's own cell format. */
	public void setFormatIndex(short formatIndex) {
		this.formatIndex = formatIndex;
		this.customFormat = true;
	}

	/** True when the line carries its own cell format. */
	public boolean hasCustomFormat() {
		return customFormat;
	}

	protected void copyTo(LineFormat other) {
		other.outlineLevel = outlineLevel;
		other.collapsed = collapsed;
		other.hidden = hidden;
		other.formatIndex = formatIndex;
		other.customFormat = customFormat;
	}
}
