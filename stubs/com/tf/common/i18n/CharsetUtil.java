/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.i18n;

/**
 * The font character set byte of a font name, as the
 * FONT record of a spreadsheet file keeps it.
 */
public class CharsetUtil {

	private static final String[][] FONTS = {
			{ "Symbol", "Wingdings", "Webdings" },
			{ "MS Gothic", "MS PGothic", "MS Mincho", "MS PMincho", "Meiryo" },
			{ "Gulim", "GulimChe", "Batang", "BatangChe", "Dotum", "DotumChe", "Gungsuh", "Malgun Gothic" },
			{ "SimSun", "NSimSun", "SimHei", "Microsoft YaHei" },
			{ "MingLiU", "PMingLiU", "Microsoft JhengHei" } };
	private static final int[] SETS = { 2, 128, 129, 134, 136 };

	/**
	 * 2 for symbol fonts, 128 Japanese, 129 Korean, 134 simplified and 136 traditional Chinese
	 * fonts, 0 (ANSI) for any other.
	 */
	public static int getCharsetIndex(String fontName) {
		for (int i = 0; i < FONTS.length; i++) {
			for (String name : FONTS[i]) {
				if (name.equalsIgnoreCase(fontName)) {
					return SETS[i];
				}
			}
		}
		return 0;
	}
}
