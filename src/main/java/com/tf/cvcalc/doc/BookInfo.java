package com.tf.cvcalc.doc;

/**
 * A book's settings: window, scroll bars and tabs, object display, date system, and calculation.
 */
public class BookInfo {
	private boolean backupEnabled;
	private boolean horizontalScrollVisible = true;
	private boolean verticalScrollVisible = true;
	private boolean sheetTabsVisible = true;
	private int objectDisplay;
	private boolean date1904;
	private boolean precisionAsDisplayed;
	private short calcMode = 1;
	private short iterationCount = 100;
	private boolean r1c1;
	private boolean iterationEnabled;
	private double maxChange = 0.001;
	private boolean recalcBeforeSave = true;
	/** The window's position and size, in twips. */
	private int windowX = 240;
	private int windowY = 270;
	private int windowWidth = 10320;
	private int windowHeight = 13845;

	public BookInfo(Book book) {
	}

	/** Whether a backup copy is kept when the file is saved. */
	public boolean isBackupEnabled() {
		return backupEnabled;
	}

	public void setBackupEnabled(boolean backupEnabled) {
		this.backupEnabled = backupEnabled;
	}

	public boolean isHorizontalScrollVisible() {
		return horizontalScrollVisible;
	}

	public void setHorizontalScrollVisible(boolean visible) {
		this.horizontalScrollVisible = visible;
	}

	public boolean isVerticalScrollVisible() {
		return verticalScrollVisible;
	}

	public void setVerticalScrollVisible(boolean visible) {
		this.verticalScrollVisible = visible;
	}

	public boolean isSheetTabsVisible() {
		return sheetTabsVisible;
	}

	public void setSheetTabsVisible(boolean visible) {
		this.sheetTabsVisible = visible;
	}

	/** How drawing objects show: 0 all, 16 as placeholders, 32 hidden (HIDEOBJ's code times 16). */
	public int getObjectDisplay() {
		return objectDisplay;
	}

	public void setObjectDisplay(int objectDisplay) {
		this.objectDisplay = objectDisplay;
	}

	/** Whether dates count from 1904 rather than 1900. */
	public boolean isDate1904() {
		return date1904;
	}

	public void setDate1904(boolean date1904) {
		this.date1904 = date1904;
	}

	public boolean isPrecisionAsDisplayed() {
		return precisionAsDisplayed;
	}

	public void setPrecisionAsDisplayed(boolean precisionAsDisplayed) {
		this.precisionAsDisplayed = precisionAsDisplayed;
	}

	/** The calculation mode as CALCMODE codes it: 0 manual, 1 automatic, -1 automatic but tables. */
	public short getCalcMode() {
		return calcMode;
	}

	public void setCalcMode(short calcMode) {
		this.calcMode = calcMode;
	}

	public short getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(short iterationCount) {
		this.iterationCount = iterationCount;
	}

	public boolean isR1C1() {
		return r1c1;
	}

	public void setR1C1(boolean r1c1) {
		this.r1c1 = r1c1;
	}

	public boolean isIterationEnabled() {
		return iterationEnabled;
	}

	public void setIterationEnabled(boolean iterationEnabled) {
		this.iterationEnabled = iterationEnabled;
	}

	public double getMaxChange() {
		return maxChange;
	}

	public void setMaxChange(double maxChange) {
		this.maxChange = maxChange;
	}

	public boolean isRecalcBeforeSave() {
		return recalcBeforeSave;
	}

	public void setRecalcBeforeSave(boolean recalcBeforeSave) {
		this.recalcBeforeSave = recalcBeforeSave;
	}

	public int getWindowX() {
		return windowX;
	}

	public int getWindowY() {
		return windowY;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	/** Sets the window's position and size, in twips. */
	public void setWindow(int x, int y, int width, int height) {
		windowX = x;
		windowY = y;
		windowWidth = width;
		windowHeight = height;
	}
}
