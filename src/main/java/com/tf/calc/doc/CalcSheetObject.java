package com.tf.calc.doc;

import com.tf.calc.ctrl.filter.CalcChartFilter;
import com.tf.cvcalc.ctrl.filter.ChartFilter;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetObject;

/**
 * A sheet object of the calc document: its charts are {@link CalcChart}s.
 */
public class CalcSheetObject extends SheetObject {
	public CalcSheetObject(Sheet sheet, int sheetIndex) {
		super(sheet, sheetIndex);
	}

	public ChartFilter createChartFilter() {
		return new CalcChartFilter(sheet.getBook(), false);
	}
}
