/*
 * Keeps the calc user settings in static fields and copies them to and from the IniProfile that
 * CalcPropertyHandler loads. loadSettings takes that profile as settingsStore and runs the six
 * sync methods with LOAD_MODE. saveSettings runs the same methods with SAVE_MODE and then writes
 * the store, so loadSettings must have set a store first. The addRecentFile and addRecentFunction
 * methods keep the recent lists in most-recent-first order between the two calls.
 */
package com.tf.calc.ctrl.filter;

import com.tf.common.util.GraphicsUtil;
import com.tf.common.util.IniProfile;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * An abstraction of the user settings.
 * 
 */
public final class CalcSettings {

    //the max number of recent files.
    public static final int MAX_RECENT_FILES = 9;
    // the undefined index.
    public static final int UNDEFINED_INDEX = -1;

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final int MODE_EXTENDED = 2;

    /**
     * Sizes recentFunctions and bounds both function loops, which index DEFAULT_FUNCTION_NAMES by
     * the same position, so it must not exceed that array's 10 entries.
     */
    private static final int MAX_FUNCTION_NAMES = 10;
                    
    private static final String[] DEFAULT_FUNCTION_NAMES = { "SUM", "AVERAGE", "IF", "HYPERLINK", "COUNT", "MAX", "SIN", "SUMIF", "PMT", "STDEV" };

    // the user settings are stored in this properties
    private static IniProfile settingsStore = null;
    /**
     * Mode values for the sync methods; any other value reaches their default branch and does
     * nothing.
     */
    private static final int LOAD_MODE = 0;
    private static final int SAVE_MODE = 1;

    // the keys to load/save the settings.
    private static final String TOOL_BAR_SECTION = "ToolBar";
    /**
     * Section names in the ini profile; the custom list uses CUSTOM_LIST_KEY as its section
     * instead of one of these.
     */
    private static final String FRAME_INFO_SECTION = "FrameInfo";
    private static final String RECENT_FILES_SECTION = "RecentFiles";
    private static final String RECENT_FUNCTIONS_SECTION = "RecentFunctions";
    private static final String OPTION_TAB_SECTION = "OptionTab";

    /**
     * Holds the number of custom entries, read back as the bound for the CustomList1..CustomListN
     * keys.
     */
    private static final String CUSTOM_LIST_COUNT_KEY = "CustomListCount";
    
    private static final String FRAME_X_KEY = "X";
    private static final String FRAME_Y_KEY = "Y";
    private static final String FRAME_W_KEY = "W";
    private static final String FRAME_H_KEY = "H";
    private static final String MAXIMIZED_MODE_KEY = "MaximizedMode";
    
    /**
     * Key prefixes that take a 1-based suffix, so the recent files are stored as FileNames1 up to
     * FileNames9.
     */
    private static final String FILE_NAMES_KEY = "FileNames";
    private static final String FUNCTION_NAMES_KEY = "FunctionNames";
    
    private static final String FULL_SCREEN_MODE_KEY = "FullScreenMode";
    private static final String STANDARD_KEY = "Standard";
    private static final String FORMATTING_KEY = "Formatting";
    private static final String FORMULA_KEY = "Formula";
    private static final String STATUS_BAR_KEY = "StatusBar";
    private static final String DRAWING_KEY = "Drawing";
    private static final String PICTURE_KEY = "Picture";
    private static final String STANDARD_IN_FULL_KEY = "StandardInFull";
    private static final String FORMATTING_IN_FULL_KEY = "FormattingInFull";
    private static final String FORMULA_IN_FULL_KEY = "FormulaInFull";
    private static final String STATUS_BAR_IN_FULL_KEY = "StatusBarInFull";
    private static final String DRAWING_IN_FULL_KEY = "DrawingInFull";
    private static final String PICTURE_IN_FULL_KEY = "PictureInFull";
    private static final String STATUS_BAR_POPUP_ID_KEY = "StatusBarPopupId";
    
    private static final String MEMO_KEY = "Memo";
    /**
     * The stored key text must stay exactly as written, or values saved earlier under it are no
     * longer found.
     */
    private static final String DEF_FILE_LOCATION_KEY = "DefFileLoacation";
    private static final String AUTO_SAVE_INTERVAL_KEY = "AutoSaveRegularInterval";
    private static final String ENABLE_AUTO_RECOVER_KEY = "EnableAutoRecover";
    private static final String USE_REGULAR_AUTO_SAVE_KEY = "UseRegularAutoSave";
    private static final String SHEETS_IN_NEW_BOOK_KEY = "SheetsInNewBook";
    private static final String MAX_RECENT_FILES_COUNT_KEY = "MaxRecentFilesCnt";
    
    private static final String CUSTOM_LIST_KEY = "CustomList";
    
    // settings vars.
    private static int frameX = 0;
    private static int frameY = 0;
    private static int frameWidth = 0;
    private static int frameHeight = 0;
    /**
     * No method in this class assigns it after initialisation, so loading settings leaves it at
     * the default bounds.
     */
    private static Rectangle frameBounds = GraphicsUtil.getDefaultBounds();

    private static boolean standardVisible = true;
    private static boolean formattingVisible = true;
    private static boolean formulaVisible = true;
    private static boolean drawingVisible = true;
    private static boolean statusBarVisible = true;
    private static boolean fullScreenMode = false;
    
    private static boolean standardInFull = false;
    private static boolean formattingInFull = false;
    private static boolean formulaInFull = false;
    private static boolean drawingInFull = false;
    private static boolean statusBarInFull = false;

    /**
     * Loaded with a default of true; on save it is overwritten by the flag passed to saveSettings.
     */
    private static boolean maximized = false;

    private static boolean autoSaveEnabled = false;
    private static boolean regularAutoSave = true;
    private static boolean autoRecover = true;

    /**
     * These initial values match the fallbacks syncOptionTab and syncToolBars pass when a key is
     * missing.
     */
    private static int sheetsInNewBook = 3;
    /**
     * Number of meaningful leading entries in recentFiles; set at load, and kept no higher than
     * maxRecentFiles by addRecentFile.
     */
    private static int recentFilesCount = 0;
    private static int maxRecentFiles = MAX_RECENT_FILES;
    private static int autoSaveInterval = 10;
    private static int statusBarPopupId = 6;
    /**
     * Stored in the profile as an int and narrowed to a byte on load.
     */
    private static byte memoValue = 1;
    /**
     * Null until settings are loaded; the load fallback is FileSystemUtil.getDefaultDirectory().
     */
    private static String defFileLocation = null;

    // initial recent files
    public static String[] recentFiles = new String[MAX_RECENT_FILES];
    public static String[] recentFunctions = new String[MAX_FUNCTION_NAMES];
    
    /**
     * Raw list of String entries; addCustomEntry keeps it free of duplicates, and getCustomEntries
     * casts each element back to String.
     */
    public static ArrayList customList = new ArrayList();

    /**
     * Starts false, but a load with no PICTURE_KEY sets it to true.
     */
    private static boolean pictureInFull = false;
    private static boolean picture = false;

    /**
     * Reads/writes recent file names.
     *  
     * @param mode read/write mode.
     */
    private static void syncRecentFiles(int mode) {
        String key;
        switch(mode) {
        	case LOAD_MODE:
        		{
        		    // The counter lives outside the loop so it becomes the count; loading stops at
        		    // the first missing key, e.g. FileNames1 and FileNames2 present and FileNames3
        		    // missing gives a count of 2 even if FileNames4 exists.
        		    int i;
    	            for(i = 0; i < MAX_RECENT_FILES; i++) {
    	                key = FILE_NAMES_KEY + (i +1);
    	                recentFiles[i] = settingsStore.readString(RECENT_FILES_SECTION, key);
    	                if(recentFiles[i] == null) break;
    	            }
    	            setRecentFilesCount(i);
        		}
        		break;
        	case SAVE_MODE:
        		for(int i = 0; i < MAX_RECENT_FILES; i++) {
        			key = FILE_NAMES_KEY + (i +1);
        			// All nine keys are written every time: with count 5 and max 4, keys 1 to 4
        			// get names and keys 5 to 9 get empty strings.
        			if(i < getRecentFilesCount() && i < getMaxRecentFiles()) {
        				settingsStore.putString(RECENT_FILES_SECTION, key, recentFiles[i]);
        			}
        			else {
        				settingsStore.putString(RECENT_FILES_SECTION, key, "");
        			}
        		}
        		break;
        	default:
        		break;
        }
    }

    /**
     * Reads/writes recent function names.
     *  
     * @param mode read/write mode.
     */
    private static void syncRecentFunctions(int mode) {
        String key;
        switch(mode) {
        	case LOAD_MODE:
            	// The bound matches the defaults array. A missing key
            	// takes the default for that position, so no slot is null after load.
            	for(int i = 0; i < MAX_FUNCTION_NAMES; i++) {
                    key = FUNCTION_NAMES_KEY + (i +1);
                    recentFunctions[i] = settingsStore.readString(RECENT_FUNCTIONS_SECTION, key);
                    if(recentFunctions[i] == null) recentFunctions[i] = DEFAULT_FUNCTION_NAMES[i];
            	}
        		break;
        	case SAVE_MODE:
        		for(int i = 0; i < MAX_FUNCTION_NAMES; i++) {
        			key = FUNCTION_NAMES_KEY + (i +1);
        			// A null slot is written as the default name for the same position, so every
        			// key gets a value.
        			if(recentFunctions[i] != null) {
        				settingsStore.putString(RECENT_FUNCTIONS_SECTION, key, recentFunctions[i]);
        			}
        			else {
        				settingsStore.putString(RECENT_FUNCTIONS_SECTION, key, DEFAULT_FUNCTION_NAMES[i]);
        			}
        		}
            	
        		break;
        	default:
        		break;
        }
    }

    /**
     * Reads/writes user entries (custom lists).
     *  
     * @param mode read/write mod.
     */
    private static void syncCustomList(int mode) {
        String key, userData;
        switch(mode) {
	    	case LOAD_MODE:
	            // Cleared first so a reload replaces the list instead of appending to it.
	            customList.clear();
	            int usersCount = settingsStore.readInt(CUSTOM_LIST_KEY,
	                    CUSTOM_LIST_COUNT_KEY);
	            // Missing keys are skipped and duplicates dropped by addCustomEntry, so the list
	            // can end up shorter than the stored count.
	            for (int i = 0; i < usersCount; i++) {
	                key = CUSTOM_LIST_KEY + (i+1);
	                userData = settingsStore.readString(CUSTOM_LIST_KEY, key);
	                if (userData != null) {
	                    addCustomEntry(userData);
	                }
	            }
	            break;
	    	case SAVE_MODE:
	    		// The count is written before the entries; keys beyond it from an earlier, longer
	    		// list stay in the file but load reads no further than the count.
	    		int customCount = customList.size();
	    		settingsStore.putInt(CUSTOM_LIST_KEY, CUSTOM_LIST_COUNT_KEY, customCount);
	    
	    		for(int i = 0; i < customCount; i++) {
	    			key = CUSTOM_LIST_KEY + (i+1);
	    			userData = (String)customList.get(i);
	    			settingsStore.putString(CUSTOM_LIST_KEY, key, userData);
	    		}
	    		break;
    		default:
    			break;
        }
    }

    /**
     * Adds a custom entry to custom lists.
     *
     * @param entry custom entry value
     */
    public static final void addCustomEntry(String entry) {
    	// contains compares with equals, so an equal string already present is not added again.
    	if(!customList.contains(entry)) customList.add(entry);
    }
	
    /**
     * Clear the custom list
     */
    public static final void clearCustomEntries() {
        customList.clear();
    }

    /**
     * Gets a list of custom entries
     *
     * @return custom entry list
     */
    public static final String[] getCustomEntries() {
    	// Builds a new array each call, so changes to the returned array do not reach customList.
    	String customArr[] = new String[customList.size()];
        
    	for(int i = 0; i < customArr.length; i++) {
    		customArr[i] = (String)customList.get(i);
    	}
    	
        return customArr;
    }
    
    /**
     * Reads/writes values for tool bar visibilities.
     *
     * @param mode read/write mode
     */
    private static void syncToolBars(int mode) {
        switch(mode) {
	    	case LOAD_MODE:
	    		// Each missing key takes the default shown; all toolbars default to visible and
	    		// every full-screen flag to hidden.
	    		setStandardVisible(settingsStore.getBoolean(TOOL_BAR_SECTION, STANDARD_KEY,  true));
	            setFormattingVisible(settingsStore.getBoolean(TOOL_BAR_SECTION, FORMATTING_KEY, true));
	    		setFormulaVisible(settingsStore.getBoolean(TOOL_BAR_SECTION, FORMULA_KEY, true));
	    		setDrawingVisible(settingsStore.getBoolean(TOOL_BAR_SECTION, DRAWING_KEY, true));
	    		setStatusBarVisible(settingsStore.getBoolean(TOOL_BAR_SECTION, STATUS_BAR_KEY, true));
	    		setFullScreenMode(settingsStore.getBoolean(TOOL_BAR_SECTION, FULL_SCREEN_MODE_KEY, false));
	    		setStandardInFull(settingsStore.getBoolean(TOOL_BAR_SECTION, STANDARD_IN_FULL_KEY, false));
	    		setFormattingInFull(settingsStore.getBoolean(TOOL_BAR_SECTION, FORMATTING_IN_FULL_KEY, false));
	    		setFormulaInFull(settingsStore.getBoolean(TOOL_BAR_SECTION, FORMULA_IN_FULL_KEY, false));
	    		setDrawingInFull(settingsStore.getBoolean(TOOL_BAR_SECTION, DRAWING_IN_FULL_KEY, false));
	    		setStatusBarInFull(settingsStore.getBoolean(TOOL_BAR_SECTION, STATUS_BAR_IN_FULL_KEY, false));
	    		
	    		// Default 6 matches the initial value of statusBarPopupId.
	    		setStatusBarPopupId(settingsStore.getInt(TOOL_BAR_SECTION, STATUS_BAR_POPUP_ID_KEY, 6));
	    		
	    		setPicture(settingsStore.getBoolean(TOOL_BAR_SECTION, PICTURE_KEY, true));
	    		setPictureInFull(settingsStore.getBoolean(TOOL_BAR_SECTION, PICTURE_IN_FULL_KEY, false));
	            break;
	    	case SAVE_MODE:
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, STANDARD_KEY, isStandardVisible());
	            settingsStore.putBoolean(TOOL_BAR_SECTION, FORMATTING_KEY, isFormattingVisible());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, FORMULA_KEY, isFormulaVisible());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, DRAWING_KEY, isDrawingVisible());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, STATUS_BAR_KEY, isStatusBarVisible());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, FULL_SCREEN_MODE_KEY, isFullScreenMode());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, STANDARD_IN_FULL_KEY, isStandardInFull());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, FORMATTING_IN_FULL_KEY, isFormattingInFull());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, FORMULA_IN_FULL_KEY, isFormulaInFull());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, DRAWING_IN_FULL_KEY, isDrawingInFull());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, STATUS_BAR_IN_FULL_KEY, isStatusBarInFull());
	    		
	    		settingsStore.putInt(TOOL_BAR_SECTION, STATUS_BAR_POPUP_ID_KEY, getStatusBarPopupId());
	    		
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, PICTURE_KEY, isPicture());
	    		settingsStore.putBoolean(TOOL_BAR_SECTION, PICTURE_IN_FULL_KEY, isPictureInFull());
	    		break;
    		default:
    			break;
        }
    }

    /**
     * Reads/writes parent frame information.
     *  
     * @param mode read/write mode
     * @param maximized the maximized flag when saving.
     */
    private static void syncFrameInfo(int mode, boolean maximized) {
        switch(mode) {
    	    case LOAD_MODE:
    	        // The maximized parameter is ignored in this mode; loadSettings passes false only
    	        // to fill the argument.
    	        setFrameX(settingsStore.getInt(FRAME_INFO_SECTION, FRAME_X_KEY, -1));
                setFrameY(settingsStore.getInt(FRAME_INFO_SECTION, FRAME_Y_KEY, -1));
                setFrameWidth(settingsStore.getInt(FRAME_INFO_SECTION, FRAME_W_KEY, -1));
                setFrameHeight(settingsStore.getInt(FRAME_INFO_SECTION, FRAME_H_KEY, -1));
                setMaximized(settingsStore.getBoolean(FRAME_INFO_SECTION, MAXIMIZED_MODE_KEY, true));
                break;
    	    case SAVE_MODE:
    	        settingsStore.putInt(FRAME_INFO_SECTION, FRAME_X_KEY, getFrameX());
    	        settingsStore.putInt(FRAME_INFO_SECTION, FRAME_Y_KEY, getFrameY());
    	        settingsStore.putInt(FRAME_INFO_SECTION, FRAME_W_KEY, getFrameWidth());
    	        settingsStore.putInt(FRAME_INFO_SECTION, FRAME_H_KEY, getFrameHeight());
    	        // Keeps the field in step with what is written, so isMaximized reflects the saved
    	        // state.
    	        setMaximized(maximized);
                settingsStore.putBoolean(FRAME_INFO_SECTION, MAXIMIZED_MODE_KEY, maximized);
                break;
	        default:
	    	    break;
	    }
    }
    
    private static void syncOptionTab(int mode){
    	switch(mode) {
    		case LOAD_MODE:
		        setDefFileLocation(settingsStore.getString(OPTION_TAB_SECTION, DEF_FILE_LOCATION_KEY, com.tf.common.filesystem.util.FileSystemUtil.getDefaultDirectory()));
				setAutoRecover(settingsStore.getBoolean(OPTION_TAB_SECTION, ENABLE_AUTO_RECOVER_KEY, true));
				setRegularAutoSave(settingsStore.getBoolean(OPTION_TAB_SECTION, USE_REGULAR_AUTO_SAVE_KEY, true));
				setAutoSaveInterval(settingsStore.getInt(OPTION_TAB_SECTION, AUTO_SAVE_INTERVAL_KEY, 10));
				setSheetsInNewBook(settingsStore.getInt(OPTION_TAB_SECTION, SHEETS_IN_NEW_BOOK_KEY, 3));
				setMaxRecentFiles(settingsStore.getInt(OPTION_TAB_SECTION, MAX_RECENT_FILES_COUNT_KEY, MAX_RECENT_FILES));
				// The int is cut to its low byte, so a stored 300 loads as 44; on save the byte is
				// widened back with its sign.
				setMemoValue((byte)settingsStore.getInt(OPTION_TAB_SECTION, MEMO_KEY, 1));
				break;
    	    case SAVE_MODE:
    		    settingsStore.putString(OPTION_TAB_SECTION, DEF_FILE_LOCATION_KEY, getDefFileLocation());
    		    settingsStore.putBoolean(OPTION_TAB_SECTION, ENABLE_AUTO_RECOVER_KEY, isAutoRecoverEnabled());
    		    settingsStore.putBoolean(OPTION_TAB_SECTION, USE_REGULAR_AUTO_SAVE_KEY, isRegularAutoSaveEnabled());
    		    settingsStore.putInt(OPTION_TAB_SECTION, AUTO_SAVE_INTERVAL_KEY, getAutoSaveInterval());
    		    settingsStore.putInt(OPTION_TAB_SECTION, SHEETS_IN_NEW_BOOK_KEY, getSheetsInNewBook());
    		    settingsStore.putInt(OPTION_TAB_SECTION, MAX_RECENT_FILES_COUNT_KEY, getMaxRecentFiles());
    		    settingsStore.putInt(OPTION_TAB_SECTION, MEMO_KEY, getMemoValue());
    		    break;
    	    default:
    		    break;
    	}
    }
    
    /**
     * Add a name to the recent list.
     * @param fileName
     */
    public static void addRecentFile(String fileName){
    	// Names that CustomFileSystem rejects leave the list unchanged.
    	if(!com.tf.io.custom.CustomFileSystem.isValidFile(fileName)) return;
    	
		// Only the first recentFilesCount slots are searched; a match is removed by shifting later
		// slots left, lowering the count and blanking the last slot, so the name can be reinserted
		// at the front below.
		for(int i = 0; i < getRecentFilesCount(); i++) {
			if(fileName.compareTo(recentFiles[i]) == 0){
			    if(i + 1 < maxRecentFiles) { // if not end
			        for(int j = i; j < maxRecentFiles - 1; j++) { // remove and shift elements.
			        	recentFiles[j] = recentFiles[j+1];
			        }
			    }
			    
			    setRecentFilesCount(getRecentFilesCount() - 1);
			    recentFiles[maxRecentFiles -1] = "";
			    break;
			}
		}
		
		// Shifts the first maxRecentFiles-1 slots right by one, dropping the last; e.g. with max
		// 4, [A,B,C,D] plus E becomes [E,A,B,C] and the count stays 4, while re-adding B to
		// [A,B,C] gives [B,A,C].
		System.arraycopy(recentFiles, 0, recentFiles, 1, maxRecentFiles -1);
		recentFiles[0] = fileName;
		if(getRecentFilesCount() < maxRecentFiles) setRecentFilesCount(getRecentFilesCount() + 1);
	}

    /**
     * Add a function name to the recent list.
     * 
     * @param functionName to be added.
     */
    public static void addRecentFunction(String functionName){
		// A copy is needed because recentFunctions is rewritten in place while the old order is
		// still being read.
		String[] tempFunctions = new String[MAX_FUNCTION_NAMES];
		System.arraycopy(recentFunctions, 0, tempFunctions, 0, MAX_FUNCTION_NAMES);
		
		int indx = 0; 
		// Finds the first slot equal to the name, skipping null slots; indx equals the length when
		// there is no match.
		for(; indx < tempFunctions.length && (tempFunctions[indx] == null || !tempFunctions[indx].equals(functionName)); indx++); // empty body
		
		// A match moves to the front and the others keep their order, e.g. adding IF to the
		// defaults gives IF, SUM, AVERAGE, HYPERLINK and so on.
		if(indx < tempFunctions.length) { // if already on the list move to the top
			int trgtIndx = 0;
			recentFunctions[trgtIndx++] = tempFunctions[indx];
			for(int i = 0; i < tempFunctions.length; i++) {
				if(i != indx) recentFunctions[trgtIndx++] = tempFunctions[i];
			}
		}
		else { // do regular insertion
			// A new name goes in front and the last entry drops off, so the defaults lose STDEV.
			recentFunctions[0] = functionName;
			System.arraycopy(tempFunctions, 0, recentFunctions, 1, MAX_FUNCTION_NAMES -1);
		}
    }

    /**
     * Loads all the settings.
     */
    public static void loadSettings() {
        // obtain the property object
    	settingsStore = CalcPropertyHandler.getProperties();
    	// CalcPropertyHandler leaves the profile null until its load runs, and skips it when
    	// profiles are disabled; in that case every field keeps its current value.
    	if (settingsStore == null) return;

        syncRecentFiles(LOAD_MODE);
        syncOptionTab(LOAD_MODE);
        syncToolBars(LOAD_MODE);
    	syncFrameInfo(LOAD_MODE, false);        
        syncCustomList(LOAD_MODE);
        syncRecentFunctions(LOAD_MODE);
    }

    /**
     * Saves all the settings.
     * @param maximized the maximized flag of the document frame.
     */
    static void saveSettings(boolean maximized) {
    	// Relies on settingsStore having been set by an earlier loadSettings call;
    	// CalcPropertyHandler.close calls this only when profiles are enabled.
    	syncRecentFiles(SAVE_MODE);
    	syncOptionTab(SAVE_MODE);
    	syncToolBars(SAVE_MODE);
    	syncFrameInfo(SAVE_MODE, maximized);
    	syncCustomList(SAVE_MODE);
    	syncRecentFunctions(SAVE_MODE);
        
        // The sync methods only put values into the store; this call writes them out.
        settingsStore.save();
    }
    
    /**
     * Aliases for the flags below; autoSaveEnabled is not read or written by any sync method, so
     * it lasts only for the session.
     */
    public static boolean isAutoSaveActive() {
    	return isAutoSaveEnabled();
    }

    public static void setAutoSaveActive(boolean active) {
    	setAutoSaveEnabled(active);
    }

    public static final boolean isRegularAutoSave() {
    	return isRegularAutoSaveEnabled();
    }
    
    public static final boolean isAutoRecover() {
    	return isAutoRecoverEnabled();
    }

    
    public static void setStatusBarPopupId(int val) {
        statusBarPopupId = val;
    }

    public static int getStatusBarPopupId() {
        return statusBarPopupId;
    }

    public static void setFrameX(int _frameX) {
        frameX = _frameX;
    }

    public static int getFrameX() {
        return frameX;
    }

    public static void setFrameY(int _frameY) {
        frameY = _frameY;
    }

    public static int getFrameY() {
        return frameY;
    }

    public static void setFrameWidth(int _frameWidth) {
        frameWidth = _frameWidth;
    }

    public static int getFrameWidth() {
        return frameWidth;
    }

    public static void setFrameHeight(int _frameHeight) {
        frameHeight = _frameHeight;
    }

    public static int getFrameHeight() {
        return frameHeight;
    }
    
    public static Rectangle getFrameBounds(){
    	return frameBounds;
    }
    
    public static void setStandardVisible(boolean _visible) {
    	standardVisible = _visible;
    }

    public static boolean isStandardVisible() {
        return standardVisible;
    }

    public static void setFormattingVisible(boolean _visible) {
        formattingVisible = _visible;
    }

    public static boolean isFormattingVisible() {
        return formattingVisible;
    }

    public static void setFormulaVisible(boolean _visible) {
        formulaVisible = _visible;
    }

    public static boolean isFormulaVisible() {
        return formulaVisible;
    }

    public static void setDrawingVisible(boolean _visible) {
        drawingVisible = _visible;
    }

    public static boolean isDrawingVisible() {
        return drawingVisible;
    }

    public static void setStatusBarVisible(boolean _visible) {
        statusBarVisible = _visible;
    }

    public static boolean isStatusBarVisible() {
        return statusBarVisible;
    }

    public static void setFullScreenMode(boolean mode) {
        fullScreenMode = mode;
    }
    
    public static boolean isFullScreenMode() {
        return fullScreenMode;
    }

    public static void setMaximized(boolean mode) {
        maximized = mode;
    }

    public static boolean isMaximized() {
        return maximized;
    }

    public static void setAutoSaveEnabled(boolean active) {
        autoSaveEnabled = active;
    }

    public static boolean isAutoSaveEnabled() {
    	return autoSaveEnabled;
    }

    public static void setRegularAutoSave(boolean enable) {
    	regularAutoSave = enable;
    }

    public static boolean isRegularAutoSaveEnabled() {
    	return regularAutoSave;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setAutoRecover(boolean enable) {
    	return autoRecover = enable;
    }

    public static boolean isAutoRecoverEnabled() {
    	return autoRecover;
    }

    public static void setSheetsInNewBook(int numSheets) {
    	sheetsInNewBook = numSheets;
    }

    public static int getSheetsInNewBook() {
    	return sheetsInNewBook;
    }
    
    public static void setRecentFilesCount(int numFiles) {
    	recentFilesCount = numFiles;
    }
    
    public static int getRecentFilesCount() {
    	return recentFilesCount;
    }
    
    /**
     * Not clamped here; addRecentFile and the recent-files save use it as a bound against the
     * nine-slot array.
     */
    public static void setMaxRecentFiles(int count) {
    	maxRecentFiles = count;
    }
    
    public static int getMaxRecentFiles() {
    	return maxRecentFiles;
    }
    
    public static void setAutoSaveInterval(int interval) {
    	autoSaveInterval = interval;
    }
    
    public static int getAutoSaveInterval() {
    	return autoSaveInterval;
    }
    
    public static void setMemoValue(byte value) {
    	memoValue = value;
    }
    
    public static byte getMemoValue() {
    	return memoValue;
    }
    
    public static void setDefFileLocation(String location) {
    	defFileLocation = location;
    }
    
    public static String getDefFileLocation() {
    	return defFileLocation;
    }

    /**
     * The InFull flags are stored under their own keys in the ToolBar section, each defaulting to
     * false on load.
     */
    public static boolean isStatusBarInFull() {
        return statusBarInFull;
    }

    public static void setStatusBarInFull(boolean statusBarInFull) {
        CalcSettings.statusBarInFull = statusBarInFull;
    }

    public static boolean isDrawingInFull() {
        return drawingInFull;
    }

    public static void setDrawingInFull(boolean drawingInFull) {
        CalcSettings.drawingInFull = drawingInFull;
    }

    public static boolean isFormattingInFull() {
        return formattingInFull;
    }

    public static void setFormattingInFull(boolean formattingInFull) {
        CalcSettings.formattingInFull = formattingInFull;
    }

    public static boolean isFormulaInFull() {
        return formulaInFull;
    }

    public static void setFormulaInFull(boolean formulaInFull) {
        CalcSettings.formulaInFull = formulaInFull;
    }

    public static boolean isStandardInFull() {
        return standardInFull;
    }

    public static void setStandardInFull(boolean standardInFull) {
        CalcSettings.standardInFull = standardInFull;
    }

    /**
     * Stored under PICTURE_KEY, which defaults to true on load.
     */
    public static void setPicture(boolean picture) {
        CalcSettings.picture = picture;
    }

    public static boolean isPicture() {
        return picture;
    }

    public static boolean isPictureInFull() {
        return pictureInFull;
    }

    public static void setPictureInFull(boolean pictureInFull) {
        CalcSettings.pictureInFull = pictureInFull;
    }
}
