package com.tf.cvcalc.base.format;

public class CellFormat {
}
