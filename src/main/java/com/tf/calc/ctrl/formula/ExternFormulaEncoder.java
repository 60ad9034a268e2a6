package com.tf.calc.ctrl.formula;

public class ExternFormulaEncoder {
}
