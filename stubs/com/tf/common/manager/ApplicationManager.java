package com.tf.common.manager;

/**
 * Replacement for the office suite's shared library class: the one application manager.
 */
public class ApplicationManager {

	private static final ApplicationManager INSTANCE = new ApplicationManager();

	public static ApplicationManager getInstance() {
		return INSTANCE;
	}
}
