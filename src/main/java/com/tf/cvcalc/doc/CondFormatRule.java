package com.tf.cvcalc.doc;

/**
 * One rule of a conditional format, as BIFF8's CF record holds it: a type (1 compare the cell
 * value, 2 a formula), an operator (1 between, 2 not between, 3 equal, 4 not equal, 5 greater,
 * 6 less, 7 greater or equal, 8 less or equal), one or two formulas (BIFF8 tokens) and the
 * format it applies: a font, border and pattern block, each present when the option flags say so.
 */
public class CondFormatRule {
	/** Option flag bits that tell a font, border or pattern block is present. */
	public static final int FONT_BLOCK = 0x04000000, BORDER_BLOCK = 0x10000000, PATTERN_BLOCK = 0x20000000;

	private final int type;
	private final int operator;
	private final byte[] firstFormula;
	private final byte[] secondFormula;
	private int optionFlags = 0x003FFC00;
	private int fontHeight = -1, fontOptions, fontWeight = 400, escapement, underline, fontColor = -1;
	private int fontModifiedFlags = 0x9A, escapementModified = 1, underlineModified = 1;
	private int borderLineStyles, borderColors;
	private int patternFlags, patternColors;

	/** @param secondFormula the second operand of between and not between, else null */
	public CondFormatRule(int type, int operator, byte[] firstFormula, byte[] secondFormula) {
		this.type = type;
		this.operator = operator;
		this.firstFormula = firstFormula == null ? new byte[0] : firstFormula;
		this.secondFormula = secondFormula;
	}

	public int getType() {
		return type;
	}

	public int getOperator() {
		return operator;
	}

	public byte[] getFirstFormula() {
		return firstFormula;
	}

	public byte[] getSecondFormula() {
		return secondFormula;
	}

	public int getOptionFlags() {
		return optionFlags;
	}

	public void setOptionFlags(int optionFlags) {
		this.optionFlags = optionFlags;
	}

	public boolean hasFontBlock() {
		return (optionFlags & FONT_BLOCK) != 0;
	}

	public boolean hasBorderBlock() {
		return (optionFlags & BORDER_BLOCK) != 0;
	}

	public boolean hasPatternBlock() {
		return (optionFlags & PATTERN_BLOCK) != 0;
	}

	/**
	 * Sets the font block as the CF record holds it and marks it present.
	 * @param height in twips, -1 unchanged
	 * @param options bit 1 italic, bit 7 strikeout
	 * @param modifiedFlags bit 1 style (italic, weight), bit 7 strikeout: 0 when the rule changes it
	 * @param escapementModified 0 when the rule changes the escapement
	 * @param underlineModified 0 when the rule changes the underline
	 */
	public void setFontBlock(int height, int options, int weight, int escapement, int underline, int color,
			int modifiedFlags, int escapementModified, int underlineModified) {
		fontHeight = height;
		fontOptions = options;
		fontWeight = weight;
		this.escapement = escapement;
		this.underline = underline;
		fontColor = color;
		fontModifiedFlags = modifiedFlags;
		this.escapementModified = escapementModified;
		this.underlineModified = underlineModified;
		optionFlags |= FONT_BLOCK;
	}

	public int getFontHeight() {
		return fontHeight;
	}

	public int getFontOptions() {
		return fontOptions;
	}

	public boolean hasFontWeight() {
		return (fontModifiedFlags & 0x02) == 0;
	}

	public int getFontWeight() {
		return fontWeight;
	}

	public boolean hasEscapement() {
		return escapementModified == 0;
	}

	public int getEscapement() {
		return escapement;
	}

	public boolean hasUnderline() {
		return underlineModified == 0;
	}

	public int getUnderline() {
		return underline;
	}

	/** Palette index, -1 unchanged. */
	public int getFontColor() {
		return fontColor;
	}

	public int getFontModifiedFlags() {
		return fontModifiedFlags;
	}

	public int getEscapementModified() {
		return escapementModified;
	}

	public int getUnderlineModified() {
		return underlineModified;
	}

	/**
	 * Sets the border block and marks it present.
	 * @param lineStyles 4 bits each: left, right, top, bottom
	 * @param colors 7 bits each: left, right, top, bottom palette index
	 */
	public void setBorderBlock(int lineStyles, int colors) {
		borderLineStyles = lineStyles;
		borderColors = colors;
		optionFlags |= BORDER_BLOCK;
	}

	public int getBorderLineStyles() {
		return borderLineStyles;
	}

	public int getBorderColors() {
		return borderColors;
	}

	/**
	 * Sets the pattern block and marks it present.
	 * @param flags the fill pattern in bits 10-15
	 * @param colors 7 bits each: pattern colour, background colour
	 */
	public void setPatternBlock(int flags, int colors) {
		patternFlags = flags;
		patternColors = colors;
		optionFlags |= PATTERN_BLOCK;
	}

	public boolean hasPatternStyle() {
		return (optionFlags & 0x00010000) == 0;
	}

	public int getPatternFlags() {
		return patternFlags;
	}

	public int getPatternColors() {
		return patternColors;
	}
}
