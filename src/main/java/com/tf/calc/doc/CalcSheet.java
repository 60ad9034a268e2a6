package com.tf.calc.doc;

public class CalcSheet extends com.tf.cvcalc.doc.Sheet {
}
