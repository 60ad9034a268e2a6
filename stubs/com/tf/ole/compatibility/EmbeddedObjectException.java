/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.ole.compatibility;

/**
 * An embedded object that cannot be written.
 */
public class EmbeddedObjectException extends Exception {

	public EmbeddedObjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
