/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.io;

import java.io.File;

/**
 * A file path.
 */
public class XFile extends File {

	public XFile(String path) {
		super(path);
	}
}
