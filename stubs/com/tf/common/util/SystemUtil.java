/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.util;

/**
 * System switches.
 */
public class SystemUtil {

	/**
	 * True when the system property {@code calc.profile.disabled} is true: no profile is read or written.
	 */
	public static boolean isProfileDisabled() {
		return Boolean.getBoolean("calc.profile.disabled");
	}
}
