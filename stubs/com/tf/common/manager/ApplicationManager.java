/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.manager;

/**
 * The one application manager.
 */
public class ApplicationManager {

	private static final ApplicationManager INSTANCE = new ApplicationManager();

	public static ApplicationManager getInstance() {
		return INSTANCE;
	}
}
