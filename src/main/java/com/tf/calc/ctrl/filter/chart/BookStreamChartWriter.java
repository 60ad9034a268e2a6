package com.tf.calc.ctrl.filter.chart;

public class BookStreamChartWriter {
}
