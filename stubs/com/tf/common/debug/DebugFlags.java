/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.debug;

/**
 * The same debug switch as {@link Debug#DEBUG}.
 */
public class DebugFlags {

	public static final boolean DEBUG = Debug.DEBUG;
}
