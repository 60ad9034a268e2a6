package com.tf.common.i18n;

/**
 * Replacement for the office suite's shared library class: the default encoding, the same as
 * {@link Encodings#getDefaultEncoding()}.
 */
public class I18nUtil {

	public static String getDefaultEncoding() {
		return Encodings.getDefaultEncoding();
	}
}
