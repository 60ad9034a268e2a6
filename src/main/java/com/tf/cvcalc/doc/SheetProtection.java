package com.tf.cvcalc.doc;

/**
 * A sheet's protection: whether it is protected, its password hash and the actions still allowed
 * (the option bits of BIFF8's SHEETPROTECTION record: 1 objects, 2 scenarios, 4 format cells, ...,
 * 0x400 select locked cells, 0x4000 select unlocked cells).
 */
public class SheetProtection {
	public static final int OBJECTS = 0x1, SCENARIOS = 0x2;

	private boolean protectedSheet;
	private String password;
	private int options = 0x4400;

	public boolean isProtected() {
		return protectedSheet;
	}

	public void setProtected(boolean protectedSheet) {
		this.protectedSheet = protectedSheet;
	}

	public boolean hasPassword() {
		return password != null && password.length() > 0;
	}

	/** The 16-bit password hash as a decimal number, or null. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	/** Whether every action in the mask is allowed on the protected sheet. */
	public boolean isAllowed(int mask) {
		return (options & mask) == mask;
	}

	public void setAllowed(int mask, boolean allowed) {
		options = allowed ? options | mask : options & ~mask;
	}
}
