/* Stand-in for the chart engine: a chart keeps the records of its BIFF chart substream as read, and the chart writer writes them back. */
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
