package com.tf.cvcalc.base.format;

import java.util.ArrayList;

/**
 * A book's cell formats. Format 0 is the default format that cells without one of their own use.
 */
public class CellFormatList extends ArrayList<CellFormat> {
	public CellFormatList() {
		add(new CellFormat());
	}

	public int getCount() {
		return size();
	}

	public CellFormat getFormat(int index) {
		return index >= 0 && index < size() ? get(index) : null;
	}

	/** The index of the format; a format not yet in the list is added. */
	public short getIndex(CellFormat format) {
		int i = indexOf(format);
		if (i < 0) {
			add(format);
			i = size() - 1;
		}
		return (short) i;
	}
}
