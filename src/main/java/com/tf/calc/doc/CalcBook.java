package com.tf.calc.doc;

public class CalcBook extends com.tf.cvcalc.doc.Book {
}
