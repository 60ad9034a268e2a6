package com.tf.calc.ctrl.filter.xls;

public class CellFormatWriter {
}
