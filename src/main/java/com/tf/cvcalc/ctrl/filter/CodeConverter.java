package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.base.filter.IndexMapper;

/**
 * The document-to-BIFF code tables under the names the converters use.
 */
public class CodeConverter {

	/** Border line styles. */
	protected static final int[] borderStyleCodes = IndexMapper.formatTable;
	/** Fill patterns. */
	protected static final int[] fillPatternCodes = IndexMapper.fontTable;
	/** Horizontal alignments. */
	protected static final int[] horizontalAlignmentCodes = IndexMapper.colorTable;
	/** Vertical alignments. */
	protected static final int[] verticalAlignmentCodes = IndexMapper.patternTable;
	/** Fill patterns. */
	protected static final int[] patternCodes = IndexMapper.borderTable;
	/** Document colours by BIFF palette index. */
	protected static final int[] colorCodes = IndexMapper.relativeTable;
}
