package com.tf.ole.compatibility;

/**
 * Replacement for the office suite's shared library class: an embedded object that cannot be written.
 */
public class EmbeddedObjectException extends Exception {

	public EmbeddedObjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
