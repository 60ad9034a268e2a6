package com.tf.cvcalc.base.format;

/**
 * Codes of the document's cell formats: alignments as they are stored in a {@link CellFormat}.
 */
public interface FormatConstants {
	int ALIGN_GENERAL = 0;
	int ALIGN_LEFT = 8388608;
	int ALIGN_CENTER = 16777216;
	int ALIGN_RIGHT = 25165824;
	int ALIGN_FILL = 33554432;
	int ALIGN_JUSTIFY = 41943040;
	int ALIGN_CENTER_ACROSS = 50331648;
	int VALIGN_TOP = 0;
	int VALIGN_CENTER = 524288;
	int VALIGN_BOTTOM = 1048576;
	int VALIGN_JUSTIFY = 1572864;
}
