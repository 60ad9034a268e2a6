package com.tf.cvcalc.doc;

import com.tf.cvcalc.ctrl.filter.ChartFilter;

/**
 * An embedded object met while reading a sheet: a chart, whose substream follows its OBJ record.
 */
public abstract class SheetObject {
	protected final Sheet sheet;

	public SheetObject(Sheet sheet, int sheetIndex) {
		this.sheet = sheet;
	}

	/** The filter that reads the chart substream that follows the object's OBJ record. */
	public abstract ChartFilter createChartFilter();
}
