/* Stand-in for the chart engine: a chart keeps the records of its BIFF chart substream as read, and the chart writer writes them back. */
package com.tf.calc.ctrl.filter;

import com.tf.calc.doc.CalcChart;
import com.tf.cvcalc.ctrl.filter.ChartFilter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.Chart;

/**
 * <p> This class helps to get the chart element out of any of the calc file 
 * format.
 */
public class CalcChartFilter extends ChartFilter {

	public CalcChartFilter(Workbook book, boolean isInlineShape) {
	    super(book, isInlineShape);
    }

    /**
     * Overrides the base factory method so charts built for the book are CalcChart instances.
     */
    protected Chart createChart(Workbook book) {
	    return new CalcChart(book);
    }


}
