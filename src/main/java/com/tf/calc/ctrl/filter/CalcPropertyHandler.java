package com.tf.calc.ctrl.filter;

import com.tf.common.manager.ApplicationManager;
import com.tf.common.manager.ProfileChangeListener;
import com.tf.common.manager.ProfileManager;
import com.tf.common.util.IniProfile;
import com.tf.common.util.SystemUtil;
import com.tf.io.XFile;

import java.io.File;

/**
 * Owns the static IniProfile that CalcSettings reads and writes. Nothing is loaded or saved while
 * the profile is disabled.
 */
public class CalcPropertyHandler implements ProfileChangeListener {

	// the calc property file name
	private static final String INI_FILE_NAME = "calc.ini";
	
	// the calc property object
	private static IniProfile properties = null;
	
	/**
	 * returns the manager
	 */
	public static ApplicationManager getManager() {
		return ApplicationManager.getInstance();
	}
	
	/**
	 * returns the property object
	 */
	public static IniProfile getProperties() {
		// Null until load runs with the profile enabled. While it is null,
		// CalcSettings.loadSettings leaves every setting at its current value.
		return properties;
	}
	
	
	/**
	 * saves the settings and closes the property.
	 * param maximized the maximized flag of the document frame
	 */
	public final void close(boolean maximized) {
		// Settings are saved before properties.close because saveSettings writes into this same
		// profile. When the profile is enabled, load must have run first.
		if(!SystemUtil.isProfileDisabled()){
				CalcSettings.saveSettings(maximized);
				properties.close();
				ProfileManager.getInstance().removeProfileListener(this); 
		}
	}
	
	/**
	 * loads the manager and apply the changed settings
	 */
	public void load() {
		
		if(!SystemUtil.isProfileDisabled()){
			final String iniFile = new XFile(ProfileManager.getInstance().getProfileDirectory() + File.separator + INI_FILE_NAME).getPath();
			if (com.tf.common.debug.DebugFlags.DEBUG) System.out.println("[CALC::Property] Init File >>  " + iniFile); 
			
			// Assigned before applySettings because loadSettings fetches the profile through
			// getProperties.
			properties = new IniProfile(iniFile, "Calc");
			properties.load();
			ProfileManager.getInstance().addProfileListener(this);
			applySettings();
		}
	}
	
	/**
	 * apply the settings.
	 */
	private final void applySettings(){
		// load the setting values.
		CalcSettings.loadSettings();
	}


	/**
	 * Reloading replaces the profile object and re-reads every setting from it.
	 */
	@Override
	public void onProfileChanged() {
		// since the InitProfile is changed, reload the manager.
		load();
		if (com.tf.common.debug.DebugFlags.DEBUG) System.out.println("[CALC::Property] privateProfileChanged ");
	}
}
