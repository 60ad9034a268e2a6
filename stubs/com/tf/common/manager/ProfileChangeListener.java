package com.tf.common.manager;

/**
 * Replacement for the office suite's shared library class: told when the profile directory changes.
 */
public interface ProfileChangeListener {

	void onProfileChanged();
}
