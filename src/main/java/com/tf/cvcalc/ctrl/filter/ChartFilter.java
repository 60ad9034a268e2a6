/* Stand-in for the chart engine: a chart keeps the records of its BIFF chart substream as read, and the chart writer writes them back. */
package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.Chart;

/**
 * Stand-in for the chart filter: it makes a chart of the book that keeps the records of a BIFF
 * chart substream as read.
 */
public class ChartFilter {
	protected final Workbook book;

	public ChartFilter(Workbook book, boolean isInlineShape) {
		this.book = book;
	}

	/** A chart holding the substream's records between its BOF and EOF. */
	public Chart read(byte[] records) {
		Chart chart = createChart(book);
		chart.setRecords(records);
		return chart;
	}

	protected Chart createChart(Workbook book) {
		return new Chart(book);
	}
}
