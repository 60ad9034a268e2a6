/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The profile directory, where user settings live.
 * It starts as the system property {@code calc.profile.dir}, else {@code .calc} in the user's home.
 */
public class ProfileManager {

	private static final ProfileManager INSTANCE = new ProfileManager();

	private String profileDirectory = System.getProperty("calc.profile.dir",
			System.getProperty("user.home") + File.separator + ".calc");
	private final List<ProfileChangeListener> listeners = new ArrayList<>();

	public static ProfileManager getInstance() {
		return INSTANCE;
	}

	public String getProfileDirectory() {
		return profileDirectory;
	}

	/**
	 * Changes the profile directory and tells each listener.
	 */
	public void setProfileDirectory(String directory) {
		profileDirectory = directory;
		for (ProfileChangeListener l : new ArrayList<>(listeners)) {
			l.onProfileChanged();
		}
	}

	/**
	 * A listener already registered is not added again.
	 */
	public void addProfileListener(ProfileChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeProfileListener(ProfileChangeListener listener) {
		listeners.remove(listener);
	}
}
