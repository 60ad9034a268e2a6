package com.tf.calc.ctrl.filter;

public class CalcSheetFilter {
}
