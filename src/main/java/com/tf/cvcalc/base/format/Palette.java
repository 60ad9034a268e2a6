package com.tf.cvcalc.base.format;

import java.util.Arrays;

/**
 * A book's 56 colours as 0xRRGGBB, in the document's colour order: index i is the colour a
 * file puts at BIFF palette index {@code BIFF_INDEXES[i]}. Index 0 (black) doubles as
 * "automatic"; 56 and 57 are the system's window text and window background (BIFF 0x40, 0x41).
 */
public class Palette {
	/** The BIFF palette index (8 to 63) of each document colour index. */
	public static final byte[] BIFF_INDEXES = {
		0x08, 0x3C, 0x3B, 0x3A, 0x38, 0x12, 0x3E, 0x3F, 0x10, 0x35, 0x13, 0x11, 0x15, 0x0C, 0x36, 0x17,
		0x0A, 0x34, 0x32, 0x39, 0x31, 0x30, 0x14, 0x37, 0x0E, 0x33, 0x0D, 0x0B, 0x0F, 0x28, 0x3D, 0x16,
		0x2D, 0x2F, 0x2B, 0x2A, 0x29, 0x2C, 0x2E, 0x09, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F,
		0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x40, 0x41
	};

	/** The standard BIFF colours of palette indexes 8 to 63, then the two system colours. */
	private static final int[] BIFF_DEFAULTS = {
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
		0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
		0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
		0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
		0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
		0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
		0x000000, 0xFFFFFF
	};

	private final int[] colors = new int[BIFF_INDEXES.length];

	public Palette() {
		for (int i = 0; i < colors.length; i++) {
			colors[i] = BIFF_DEFAULTS[BIFF_INDEXES[i] - 8];
		}
	}

	/** The colour (0xRRGGBB) at a document colour index; unknown indexes give black. */
	public int getColor(int index) {
		return index >= 0 && index < colors.length ? colors[index] : 0;
	}

	public void setColor(int index, int rgb) {
		colors[index] = rgb & 0xFFFFFF;
	}

	/** The document colour index of a BIFF palette index (0 to 7 are 8 to 15 again), or -1. */
	public static int fromBiffIndex(int biffIndex) {
		if (biffIndex >= 0 && biffIndex < 8) {
			biffIndex += 8;
		}
		for (int i = 0; i < BIFF_INDEXES.length; i++) {
			if (BIFF_INDEXES[i] == biffIndex) {
				return i;
			}
		}
		return -1;
	}

	/** The document colour index of the palette colour nearest to an RGB value. */
	public int getNearestIndex(int rgb) {
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < 56; i++) {
			long dr = ((colors[i] >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
			long dg = ((colors[i] >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
			long db = (colors[i] & 0xFF) - (rgb & 0xFF);
			long d = dr * dr + dg * dg + db * db;
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	/** True when one of the 56 colours differs from the standard palette. */
	public boolean isCustomized() {
		return !Arrays.equals(colors, new Palette().colors);
	}
}
