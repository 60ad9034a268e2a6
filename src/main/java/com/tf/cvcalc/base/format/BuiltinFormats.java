package com.tf.cvcalc.base.format;

/**
 * The built-in number format patterns, by their BIFF format index. Index 0 is General; the
 * indexes 23 to 36, which depend on the locale, read as General.
 */
public final class BuiltinFormats {
	public static final String[] PATTERNS = {
		"General", "0", "0.00", "#,##0", "#,##0.00",
		"\"$\"#,##0_);(\"$\"#,##0)", "\"$\"#,##0_);[Red](\"$\"#,##0)",
		"\"$\"#,##0.00_);(\"$\"#,##0.00)", "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)",
		"0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??",
		"m/d/yy", "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM",
		"h:mm", "h:mm:ss", "m/d/yy h:mm",
		"General", "General", "General", "General", "General", "General", "General",
		"General", "General", "General", "General", "General", "General", "General",
		"#,##0_);(#,##0)", "#,##0_);[Red](#,##0)", "#,##0.00_);(#,##0.00)",
		"#,##0.00_);[Red](#,##0.00)",
		"_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)",
		"_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)",
		"_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
		"_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)",
		"mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@"
	};

	/** The first index that files may give to a format of their own. */
	public static final int FIRST_USER_INDEX = 164;
}
