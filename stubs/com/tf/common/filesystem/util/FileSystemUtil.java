/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.filesystem.util;

/**
 * The default directory of files, the user's home.
 */
public class FileSystemUtil {

	public static String getDefaultDirectory() {
		return System.getProperty("user.home");
	}
}
