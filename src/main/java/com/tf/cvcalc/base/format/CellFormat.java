package com.tf.cvcalc.base.format;

/**
 * A cell format of the book's list: font and number format indexes, alignment, borders, fill and
 * protection. Colours are indexes in the book's {@link Palette}; alignments are the codes of
 * {@link FormatConstants}; border line styles and fill patterns are the document's codes.
 */
public class CellFormat implements Cloneable {
	private static final CellFormat DEFAULT = new CellFormat();

	private short fontIndex;
	private short formatIndex;
	private int horizontalAlignment = FormatConstants.ALIGN_GENERAL;
	private int verticalAlignment = FormatConstants.VALIGN_BOTTOM;
	private short rotation;
	private int indent;
	private int readingOrder;
	private boolean wrapText;
	private boolean shrinkToFit;
	private boolean mergeCell;
	private boolean locked = true;
	private boolean hidden;
	private boolean quotePrefix;
	/** Line styles and colours of the left, right, top, bottom and diagonal borders. */
	private byte[] borderStyles = new byte[5];
	private byte[] borderColors = new byte[5];
	private byte diagonalType;
	private byte fillPattern;
	private byte fillForeground = 56;
	private byte fillBackground = 57;

	private static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3, DIAGONAL = 4;

	/** The format of a cell that has none of its own. */
	public static CellFormat getDefault() {
		return DEFAULT;
	}

	@Override
	public CellFormat clone() {
		try {
			CellFormat f = (CellFormat) super.clone();
			f.borderStyles = borderStyles.clone();
			f.borderColors = borderColors.clone();
			return f;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public short getFontIndex() {
		return fontIndex;
	}

	public void setFontIndex(short fontIndex) {
		this.fontIndex = fontIndex;
	}

	/** The index of the number format in the book's table. */
	public short getFormatIndex() {
		return formatIndex;
	}

	public void setFormatIndex(short formatIndex) {
		this.formatIndex = formatIndex;
	}

	public short getNumberFormatIndex() {
		return getFormatIndex();
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	/** The text rotation in degrees: -90 to 90, or 255 for stacked text. */
	public short getRotation() {
		return rotation;
	}

	public void setRotation(short rotation) {
		this.rotation = rotation;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	/** The reading order: 0 by context, 8192 left to right, 268435456 right to left. */
	public int getReadingOrder() {
		return readingOrder;
	}

	public void setReadingOrder(int readingOrder) {
		this.readingOrder = readingOrder;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
	}

	public boolean isShrinkToFit() {
		return shrinkToFit;
	}

	public void setShrinkToFit(boolean shrinkToFit) {
		this.shrinkToFit = shrinkToFit;
	}

	public boolean isMergeCell() {
		return mergeCell;
	}

	public void setMergeCell(boolean mergeCell) {
		this.mergeCell = mergeCell;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean hasQuotePrefix() {
		return quotePrefix;
	}

	public void setQuotePrefix(boolean quotePrefix) {
		this.quotePrefix = quotePrefix;
	}

	public byte getLeftBorderStyle() {
		return borderStyles[LEFT];
	}

	public byte getRightBorderStyle() {
		return borderStyles[RIGHT];
	}

	public byte getTopBorderStyle() {
		return borderStyles[TOP];
	}

	public byte getBottomBorderStyle() {
		return borderStyles[BOTTOM];
	}

	public byte getDiagonalBorderStyle() {
		return borderStyles[DIAGONAL];
	}

	public byte getLeftBorder() {
		return getLeftBorderStyle();
	}

	public byte getRightBorder() {
		return getRightBorderStyle();
	}

	public byte getTopBorder() {
		return getTopBorderStyle();
	}

	public byte getBottomBorder() {
		return getBottomBorderStyle();
	}

	public byte getDiagonalBorder() {
		return getDiagonalBorderStyle();
	}

	public byte getLeftBorderColor() {
		return borderColors[LEFT];
	}

	public byte getRightBorderColor() {
		return borderColors[RIGHT];
	}

	public byte getTopBorderColor() {
		return borderColors[TOP];
	}

	public byte getBottomBorderColor() {
		return borderColors[BOTTOM];
	}

	public byte getDiagonalBorderColor() {
		return borderColors[DIAGONAL];
	}

	/**
	 * Sets the four edges' borders (and the diagonal one) from arrays in the order left, right,
	 * top, bottom, diagonal.
	 */
	public void setBorders(byte[] styles, byte[] colors) {
		System.arraycopy(styles, 0, borderStyles, 0, Math.min(styles.length, 5));
		System.arraycopy(colors, 0, borderColors, 0, Math.min(colors.length, 5));
	}

	public void setLeftBorder(byte style, byte color) {
		borderStyles[LEFT] = style;
		borderColors[LEFT] = color;
	}

	public void setRightBorder(byte style, byte color) {
		borderStyles[RIGHT] = style;
		borderColors[RIGHT] = color;
	}

	public void setTopBorder(byte style, byte color) {
		borderStyles[TOP] = style;
		borderColors[TOP] = color;
	}

	public void setBottomBorder(byte style, byte color) {
		borderStyles[BOTTOM] = style;
		borderColors[BOTTOM] = color;
	}

	public void setDiagonalBorder(byte style, byte color) {
		borderStyles[DIAGONAL] = style;
		borderColors[DIAGONAL] = color;
	}

	/** The diagonal lines: 0 none, 1 from the top left down, 2 from the bottom left up, 3 both. */
	public byte getDiagonalType() {
		return diagonalType;
	}

	public void setDiagonalType(byte diagonalType) {
		this.diagonalType = diagonalType;
	}

	/** The fill pattern: 0 none, 1 solid, others the document's pattern codes. */
	public byte getFillPattern() {
		return fillPattern;
	}

	public void setFillPattern(byte fillPattern) {
		this.fillPattern = fillPattern;
	}

	/** The pattern's colour (for a solid fill, the cell's); by default the system's (56, 57). */
	public byte getFillForeground() {
		return fillForeground;
	}

	public void setFillForeground(byte fillForeground) {
		this.fillForeground = fillForeground;
	}

	public byte getFillBackground() {
		return fillBackground;
	}

	public void setFillBackground(byte fillBackground) {
		this.fillBackground = fillBackground;
	}

	public byte getPatternForeground() {
		return getFillForeground();
	}

	public byte getPatternBackground() {
		return getFillBackground();
	}
}
