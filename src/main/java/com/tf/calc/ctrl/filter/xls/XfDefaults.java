package com.tf.calc.ctrl.filter.xls;

/**
 * The default XF records written before the document's cell formats: XF 0 (Normal style), XF 1-14
 * (style XFs, whose font index the writer puts first), XF 15 (default cell XF) and XF 16-20 (the
 * number format styles). The names ending in BIFF5 hold BIFF5's 16-byte XFs, the others BIFF8's
 * 20-byte XFs. Pattern colours are the system colours 64 and 65.
 */
public class XfDefaults {

	public static final byte[] NORMAL_STYLE_XF = xf8(0, 0, 0xFFF5, 0x00);
	public static final byte[] NORMAL_STYLE_XF_BIFF5 = xf5(0, 0, 0xFFF5, 0x00);

	/** A style XF without its leading font index. */
	public static final byte[] STYLE_XF_BIFF5 = tail(xf5(0, 0, 0xFFF5, 0xF4));
	public static final byte[] STYLE_XF = tail(xf8(0, 0, 0xFFF5, 0xF4));

	public static final byte[] CELL_XF_BIFF5 = xf5(0, 0, 0x0001, 0x00);
	public static final byte[] CELL_XF = xf8(0, 0, 0x0001, 0x00);

	private static final int[] NUMBER_STYLE_FORMATS = {43, 41, 44, 42, 9};

	public static final byte[][] NUMBER_STYLE_XFS = new byte[5][];
	public static final byte[][] NUMBER_STYLE_XFS_BIFF5 = new byte[5][];

	static {
		for (int i = 0; i < 5; i++) {
			NUMBER_STYLE_XFS_BIFF5[i] = xf5(1, NUMBER_STYLE_FORMATS[i], 0xFFF5, 0xF8);
			NUMBER_STYLE_XFS[i] = xf8(1, NUMBER_STYLE_FORMATS[i], 0xFFF5, 0xF8);
		}
	}

	/** BIFF5: font, format, type, alignment (bottom) with used-attribute bits, fill colours 64/65. */
	private static byte[] xf5(int font, int format, int type, int used) {
		return new byte[] {(byte) font, 0, (byte) format, 0, (byte) type, (byte) (type >> 8), 0x20, (byte) used,
			(byte) 0xC0, 0x20, 0, 0, 0, 0, 0, 0};
	}

	/** BIFF8: font, format, type, alignment (bottom), rotation, indent, used attributes, borders, fill colours 64/65. */
	private static byte[] xf8(int font, int format, int type, int used) {
		return new byte[] {(byte) font, 0, (byte) format, 0, (byte) type, (byte) (type >> 8), 0x20, 0, 0, (byte) used,
			0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xC0, 0x20};
	}

	private static byte[] tail(byte[] xf) {
		byte[] rest = new byte[xf.length - 2];
		System.arraycopy(xf, 2, rest, 0, rest.length);
		return rest;
	}
}
