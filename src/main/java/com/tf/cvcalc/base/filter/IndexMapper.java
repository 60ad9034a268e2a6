package com.tf.cvcalc.base.filter;

import com.tf.cvcalc.base.format.FormatConstants;

/**
 * Tables that turn the document's codes into BIFF's. Each table lists document codes in BIFF
 * order, so the position of a document code is its BIFF value, and {@code table[biff]} turns a
 * BIFF value back into the document's code.
 */
public class IndexMapper {

	/**
	 * Border line styles: none, thin, medium, dashed, dotted, thick, double, hair, medium dashed,
	 * dash-dot, medium dash-dot, dash-dot-dot, medium dash-dot-dot, slanted dash-dot.
	 */
	public static final int[] borderStyleTable = {
		0, 1, 2, 33, 17, 3, 10, 25, 42, 49, 50, 57, 58, 66
	};

	/**
	 * Fill patterns: none, solid, 50% gray, 75% gray, 25% gray, horizontal, vertical, reverse
	 * diagonal, diagonal, diagonal cross, thick diagonal cross, thin horizontal, thin vertical,
	 * thin reverse diagonal, thin diagonal, thin horizontal cross, thin diagonal cross, 12.5% gray,
	 * 6.25% gray.
	 */
	public static final int[] fillPatternTable = {
		0, 1, 3, 19, 26, 45, 37, 20, 28, 25, 40, 13, 5, 4, 12, 9, 34, 18, 10
	};

	/**
	 * Horizontal alignments: general, left, center, right, fill, justify, center across selection.
	 */
	public static final int[] horizontalAlignmentTable = {
		FormatConstants.ALIGN_GENERAL, FormatConstants.ALIGN_LEFT, FormatConstants.ALIGN_CENTER,
		FormatConstants.ALIGN_RIGHT, FormatConstants.ALIGN_FILL, FormatConstants.ALIGN_JUSTIFY,
		FormatConstants.ALIGN_CENTER_ACROSS
	};

	/**
	 * Vertical alignments: top, center, bottom, justify.
	 */
	public static final int[] verticalAlignmentTable = {
		FormatConstants.VALIGN_TOP, FormatConstants.VALIGN_CENTER, FormatConstants.VALIGN_BOTTOM,
		FormatConstants.VALIGN_JUSTIFY
	};

	/**
	 * The document's colour index at each BIFF palette index 0-65. 0-7 repeat 8-15; 64 and 65 are
	 * the system foreground and background.
	 */
	public static final int[] paletteColorTable = {
		0, 39, 16, 27, 13, 26, 24, 28,
		0, 39, 16, 27, 13, 26, 24, 28, 8, 11, 5, 10, 22, 12, 31, 15,
		40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55,
		29, 36, 35, 34, 37, 32, 38, 33, 21, 20, 18, 25, 17, 9, 14, 23,
		4, 19, 3, 2, 1, 30, 6, 7, 56, 57
	};
}
