package com.tf.common.debug;

/**
 * Replacement for the office suite's shared library class: the same debug switch as {@link Debug#DEBUG}.
 */
public class DebugOptions {

	public static final boolean DEBUG = Debug.DEBUG;
}
