package com.tf.cvcalc.doc;

import com.tf.cvcalc.ctrl.filter.ChartFilter;

/**
 * An embedded object met while reading a sheet: a chart, whose substream follows its OBJ record.
 */
public class SheetObject {
	protected final Sheet sheet;
	protected final int sheetIndex;

	public SheetObject(Sheet sheet, int sheetIndex) {
		this.sheet = sheet;
		this.sheetIndex = sheetIndex;
	}

	/** The filter that reads the chart substream that follows the object's OBJ record. */
	public ChartFilter createChartFilter() {
		return new ChartFilter(sheet.getBook(), false);
	}
}
