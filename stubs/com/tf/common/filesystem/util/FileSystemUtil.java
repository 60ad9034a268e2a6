package com.tf.common.filesystem.util;

/**
 * Replacement for the office suite's shared library class: the default directory of files, the user's home.
 */
public class FileSystemUtil {

	public static String getDefaultDirectory() {
		return System.getProperty("user.home");
	}
}
