package com.tf.calc.ctrl.filter.xls;

public class XfDefaults {
}
