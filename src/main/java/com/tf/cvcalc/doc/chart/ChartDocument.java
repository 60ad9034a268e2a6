/* Stand-in for the chart engine: a chart keeps the records of its BIFF chart substream as read, and the chart writer writes them back. */
package com.tf.cvcalc.doc.chart;

/**
 * Stand-in for a chart engine's chart: it keeps the records of its BIFF chart substream as read
 * (those between the chart's BOF and EOF), and the chart writer writes them back.
 */
public class ChartDocument {
	private byte[] records;

	/** The chart substream's records, headers included, without BOF and EOF. */
	public byte[] getRecords() {
		return records;
	}

	public void setRecords(byte[] records) {
		this.records = records;
	}
}
