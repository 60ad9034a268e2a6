/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.i18n;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The default text encoding, the system property
 * {@code calc.encoding} when set, else the platform's (UTF-8 where the platform has only ASCII).
 */
public class Encodings {

	public static String getDefaultEncoding() {
		Charset cs = Charset.defaultCharset();
		return System.getProperty("calc.encoding",
				cs.equals(StandardCharsets.US_ASCII) ? "UTF-8" : cs.name());
	}
}
