package com.tf.calc.doc;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.Chart;

/**
 * Stand-in for the calc document's chart: a {@link Chart} that keeps its BIFF chart records.
 */
public class CalcChart extends Chart {
	public CalcChart(Workbook book) {
		super(book);
	}
}
