/* Stand-in for the chart engine: a chart keeps the records of its BIFF chart substream as read, and the chart writer writes them back. */
package com.tf.calc.ctrl.filter.chart;

import com.tf.calc.doc.CalcBook;

/**
 * Stand-in for the chart writer of the BIFF5 "Book" stream: the records go back as read.
 */
public class BookStreamChartWriter extends ChartWriter {
	public BookStreamChartWriter(CalcBook book) {
		super(book);
	}
}
