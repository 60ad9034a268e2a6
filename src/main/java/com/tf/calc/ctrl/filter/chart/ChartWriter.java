/* Stand-in for the chart engine: a chart keeps the records of its BIFF chart substream as read, and the chart writer writes them back. */
package com.tf.calc.ctrl.filter.chart;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.doc.chart.ChartDocument;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the chart writer: it writes a chart's records back as they were read, between the
 * BOF and EOF that the sheet writer puts around them.
 */
public class ChartWriter {
	public ChartWriter(CalcBook book) {
	}

	public void write(ByteArrayOutputStream out, ChartDocument chart) {
		out.writeBytes(chart.getRecords());
	}
}
