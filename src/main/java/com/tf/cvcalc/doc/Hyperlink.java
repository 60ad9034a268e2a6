package com.tf.cvcalc.doc;

/**
 * A hyperlink on a range of cells. Its target is a place in the book (text mark), a URL, a UNC
 * path or a file path, in that order of precedence, as BIFF8's HLINK record writes it.
 */
public class Hyperlink {
	/** CLSID of the standard link object, 79EAC9D0-BAF9-11CE-8C82-00AA004BA90B. */
	public static final byte[] STD_LINK_GUID = { (byte) 0xD0, (byte) 0xC9, (byte) 0xEA, 0x79, (byte) 0xF9,
			(byte) 0xBA, (byte) 0xCE, 0x11, (byte) 0x8C, (byte) 0x82, 0x00, (byte) 0xAA, 0x00, 0x4B, (byte) 0xA9, 0x0B };
	/** CLSID of the URL moniker, 79EAC9E0-BAF9-11CE-8C82-00AA004BA90B. */
	public static final byte[] URL_MONIKER_GUID = { (byte) 0xE0, (byte) 0xC9, (byte) 0xEA, 0x79, (byte) 0xF9,
			(byte) 0xBA, (byte) 0xCE, 0x11, (byte) 0x8C, (byte) 0x82, 0x00, (byte) 0xAA, 0x00, 0x4B, (byte) 0xA9, 0x0B };
	/** CLSID of the file moniker, 00000303-0000-0000-C000-000000000046. */
	public static final byte[] FILE_MONIKER_GUID = { 0x03, 0x03, 0, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46 };
	/** The 24 bytes after a file moniker's ANSI path: end server 0xFFFF, version 0xDEAD, 20 reserved zeros. */
	public static final byte[] FILE_MONIKER_TAIL = { (byte) 0xFF, (byte) 0xFF, (byte) 0xAD, (byte) 0xDE,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final int STREAM_VERSION = 2;

	private CellRange range;
	private String url, uncPath, filePath, unicodeFilePath, textMark, displayName, targetFrame, tooltip;
	private int upLevelCount;

	public Hyperlink(CellRange range) {
		this.range = range;
	}

	public CellRange getRange() {
		return range;
	}

	/** The HLINK option flags that match what the link holds. */
	public int getFlags() {
		int flags = 0;
		if (hasTextMark())
			flags |= 0x08;
		else if (isUrl())
			flags |= 0x03;
		else if (isUncPath())
			flags |= 0x103;
		else if (filePath != null)
			flags |= filePath.startsWith("\\") || filePath.indexOf(':') > 0 ? 0x03 : 0x01;
		if (hasDisplayName())
			flags |= 0x14;
		if (hasTargetFrame())
			flags |= 0x80;
		return flags;
	}

	public boolean isUrl() {
		return url != null;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUncPath() {
		return url == null && uncPath != null;
	}

	public String getUncPath() {
		return uncPath;
	}

	public void setUncPath(String uncPath) {
		this.uncPath = uncPath;
	}

	/** The file path in the default (ANSI) encoding's characters. */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** The file path in full, when it has characters the ANSI path cannot hold; else null. */
	public String getUnicodeFilePath() {
		return unicodeFilePath;
	}

	public void setUnicodeFilePath(String unicodeFilePath) {
		this.unicodeFilePath = unicodeFilePath;
	}

	/** The number of "..\" that lead the relative file path. */
	public int getUpLevelCount() {
		return upLevelCount;
	}

	public void setUpLevelCount(int upLevelCount) {
		this.upLevelCount = upLevelCount;
	}

	public boolean hasTextMark() {
		return textMark != null && textMark.length() > 0;
	}

	/** The place in the book, e.g. "Sheet2!A1". */
	public String getTextMark() {
		return textMark;
	}

	public void setTextMark(String textMark) {
		this.textMark = textMark;
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean hasTargetFrame() {
		return targetFrame != null;
	}

	public String getTargetFrame() {
		return targetFrame;
	}

	public void setTargetFrame(String targetFrame) {
		this.targetFrame = targetFrame;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/** The target as one address: a URL, a path, or "#" and the text mark. */
	public String getAddress() {
		if (hasTextMark())
			return "#" + textMark;
		if (isUrl())
			return url;
		if (isUncPath())
			return uncPath;
		String up = "";
		for (int i = 0; i < upLevelCount; i++)
			up += "..\\";
		return up + (unicodeFilePath != null ? unicodeFilePath : filePath);
	}

	/** Sets the target from one address as {@link #getAddress()} gives it. */
	public void setAddress(String address) {
		url = uncPath = filePath = unicodeFilePath = textMark = null;
		upLevelCount = 0;
		if (address.startsWith("#"))
			textMark = address.substring(1);
		else if (address.indexOf("://") > 0 || address.regionMatches(true, 0, "mailto:", 0, 7))
			url = address;
		else if (address.startsWith("\\\\"))
			uncPath = address;
		else {
			while (address.startsWith("..\\")) {
				address = address.substring(3);
				upLevelCount++;
			}
			filePath = address;
		}
	}
}
