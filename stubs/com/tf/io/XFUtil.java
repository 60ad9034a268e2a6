/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.io;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens files.
 */
public class XFUtil {

	/**
	 * A buffered stream that creates or replaces the file; the folder must exist.
	 */
	public static OutputStream getOutputStream(String path) throws IOException {
		return new BufferedOutputStream(new FileOutputStream(path));
	}
}
