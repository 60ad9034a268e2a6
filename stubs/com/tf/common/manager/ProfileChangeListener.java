/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.manager;

/**
 * Told when the profile directory changes.
 */
public interface ProfileChangeListener {

	void onProfileChanged();
}
