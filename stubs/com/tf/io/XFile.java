package com.tf.io;

import java.io.File;

/**
 * Replacement for the office suite's shared library class: a file path.
 */
public class XFile extends File {

	public XFile(String path) {
		super(path);
	}
}
