/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.i18n;

import java.nio.charset.Charset;

/**
 * Windows code pages and their Java charset names.
 * The default code page is the one of the default encoding, or 1252 when it has none.
 */
public class CodePages {

	private static final int[] PAGES = { 874, 932, 936, 949, 950, 1250, 1251, 1252, 1253, 1254, 1255, 1256, 1257, 1258 };
	private static final String[] NAMES = { "x-windows-874", "windows-31j", "GBK", "x-windows-949", "x-windows-950",
			"windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254", "windows-1255",
			"windows-1256", "windows-1257", "windows-1258" };

	public static int getDefaultCodePage() {
		Charset def = Charset.forName(Encodings.getDefaultEncoding());
		for (int i = 0; i < PAGES.length; i++) {
			if (Charset.isSupported(NAMES[i]) && Charset.forName(NAMES[i]).equals(def)) {
				return PAGES[i];
			}
		}
		return 1252;
	}

	/**
	 * The Java charset name of a code page, or null for one not known here.
	 */
	public static String getCharset(int codePage) {
		for (int i = 0; i < PAGES.length; i++) {
			if (PAGES[i] == codePage) {
				return NAMES[i];
			}
		}
		return null;
	}
}
