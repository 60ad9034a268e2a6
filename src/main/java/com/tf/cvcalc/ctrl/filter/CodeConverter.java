package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.base.filter.IndexMapper;

/**
 * The document-to-BIFF code tables under the names the converters use.
 */
public class CodeConverter {

	/** Border line styles. */
	protected static final int[] borderStyleCodes = IndexMapper.borderStyleTable;
	/** Fill patterns. */
	protected static final int[] fillPatternCodes = IndexMapper.fillPatternTable;
	/** Horizontal alignments. */
	protected static final int[] horizontalAlignmentCodes = IndexMapper.horizontalAlignmentTable;
	/** Vertical alignments. */
	protected static final int[] verticalAlignmentCodes = IndexMapper.verticalAlignmentTable;
	/** Document colours by BIFF palette index. */
	protected static final int[] colorCodes = IndexMapper.paletteColorTable;
}
