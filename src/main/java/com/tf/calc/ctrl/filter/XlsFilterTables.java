package com.tf.calc.ctrl.filter;

/**
 * <p>
 * The class which should be overrided for each implementation.<br>
 * This class can convert each number to other system's cordinates.<br>
 *
 */
public class XlsFilterTables extends com.tf.cvcalc.ctrl.filter.CodeConverter{

	/**
	 * The BIFF palette index of each document colour 0 to 57 (58 entries). lookupCode throws
	 * ArrayIndexOutOfBoundsException for any index outside that range.
	 */
	private static final int[] paletteIndexes = new int[]{
	// 0x00
	8,
	60,
	59,
	58,
	56,
	18,
	62,
	63,
	16,
	53,
	// 0x0A
	19,
	17,
	21,
	12,
	54,
	23,
	10,
	52,
	50,
	57,
	// 0x14
	49,
	48,
	20,
	55,
	14,
	51,
	13,
	11,
	15,
	40,
	// 0x1E
	61,
	22,
	45,
	47,
	43,
	42,
	41,
	44,
	46,
	9,
	// 0x28
	24,
	25,
	26,
	27,
	28,
	29,
	30,
	31,
	32,
	33,
	// 0x32
	34,
	35,
	36,
	37,
	38,
	39,
	64,
	65
	};

	/**
	 * The result is cast to short, so clamped values above 0x7FFF come out negative, e.g. 0xFFFF
	 * becomes -1.
	 */
	short clampToShort(int val) {
		if (val < 0)
			val = 0;
		if (val > 0xFFFF)
			val = 0xFFFF;
		return (short) val;
	}

	/**
	 * Clamps to 0..255. The short return type holds that range without a sign change.
	 */
	short clampToByte(int val) {
		if (val < 0)
			val = 0;
		if (val > 0xFF)
			val = 0xFF;
		return (short) val;
	}

	/**
	 * Rows, columns and sheets all go through the same paletteIndexes lookup.
	 */
	short mapRowIndex(int i){
		return lookupCode(i);
	}

	short mapColumnIndex(int i){
		return lookupCode(i);
	}

	short mapSheetIndex(int i){
		return lookupCode(i);
	}

	short keepShort(short val){
		return val;
	}

	/**
	 * Before the search, 57 and 0x31 are treated as 25, and 58, 0x42, 50 and 42 as 33.
	 */
	short mapBorderStyle(int borderStyle){
		if (borderStyle == 57 || borderStyle == 0x31)
			borderStyle = 25;
		if (borderStyle == 58 || borderStyle == 0x42 || borderStyle == 50 || borderStyle == 42)
			borderStyle = 33;
		// Returns the position in borderStyleCodes, so a match at the first position also gives 0.
		for (int i = 0; i < borderStyleCodes.length; i++){
			if (borderStyle == borderStyleCodes[i]) {
				return (short) i; 
			}
		}
		return 0x00;									//If not found, return 0
	}

	short mapFillPattern(int pattern){
		for (int i = 0; i < fillPatternCodes.length; i++) {
			if (pattern == fillPatternCodes[i]) {
				return (short) i;
			}
		}
		return 0x00;									//If not found, return 0
	}
	
	short mapHorizontalAlignment(int alignment){
		for (int i = 0; i < horizontalAlignmentCodes.length; i++) {
			if (alignment == horizontalAlignmentCodes[i]) {
				return (short) i;
			}
		}
		return 0x00;									//If not found, return 0
	}
	
	short mapVerticalAlignment(int alignment){
		for (int i = 0; i < verticalAlignmentCodes.length; i++) {
			if (alignment == verticalAlignmentCodes[i]) {
				return (short) i;
			}
		}
		return 0x00;									//If not found, return 0
	}
	
	short mapPatternIndex(int patternStyle){
		for (int i = 0; i < fillPatternCodes.length; i++) {
			if (patternStyle == fillPatternCodes[i]) {
				return (short) i;
			}
		}
		return 0x00;									//If not found, return 0
	}
	
	/**
	 * A code at position i maps to i - 1. The first position, colorId 0 and an unknown code all
	 * give -1.
	 */
	short mapColorIndexMinusOne(int colorId) {
		if (colorId == 0) {
			return -1;
		}
		for (int i = 0; i < colorCodes.length; i++) {
			if (colorId == colorCodes[i]) {
				return (short) (i-1);
			}
		}
		return -1;
	}
	  
	short mapIndexOfColor(int colorId){
		for (int i = 0; i < colorCodes.length; i++) {
			if (colorId == colorCodes[i]) {
				return (short) i;
			}
		}
		return 0x00;									//If not found, return 0
	}

	/**
	 * Style 0 maps to 15; any other id is offset by 0x14, e.g. 1 gives 21.
	 */
	short toStyleIndex(short styleId){
		short index;

		if (styleId == 0x00)
		index = 15;
		else
		index = (short) (styleId + 0x14);

		return index;
	}
	
	String keepString(String s){
		return s;
	}

	/**
	 * E.g. 12 gives 240.
	 */
	int toTwips(int v){
		return v * 20;
	}

	short lookupCode(int color){
		return (short)paletteIndexes[color];
	}
	
	/**
	 * Only 0x02 and 0x05 give 0x02; every other style, including unknown ones, gives 0x09.
	 */
	short mapFillType(int patternStyle){
		if (patternStyle == 0x02 || patternStyle == 0x05){
			return 0x02;
		}else{
			return 0x09;
		}
	}
}
