/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.i18n;

/**
 * The default encoding, the same as
 * {@link Encodings#getDefaultEncoding()}.
 */
public class I18nUtil {

	public static String getDefaultEncoding() {
		return Encodings.getDefaultEncoding();
	}
}
