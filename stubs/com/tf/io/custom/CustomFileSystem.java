/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.io.custom;

import java.io.File;

/**
 * Checks file names.
 */
public class CustomFileSystem {

	/**
	 * True for the name of a file that exists.
	 */
	public static boolean isValidFile(String name) {
		return name != null && new File(name).isFile();
	}
}
