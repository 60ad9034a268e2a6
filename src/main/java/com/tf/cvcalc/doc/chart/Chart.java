/* Stand-in for the chart engine: a chart keeps the records of its BIFF chart substream as read, and the chart writer writes them back. */
package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.Workbook;

/**
 * Stand-in for a chart engine's chart of a book: a {@link ChartDocument}.
 */
public class Chart extends ChartDocument {
	public Chart(Workbook book) {
	}
}
