/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.debug;

/**
 * The debug switch, on when the system property
 * {@code calc.debug} is true.
 */
public class Debug {

	public static final boolean DEBUG = Boolean.getBoolean("calc.debug");

	public static final boolean ENABLED = DEBUG;
}
