package com.tf.calc.doc;

public class CalcDocument extends CalcBook {
}
