package com.tf.calc.doc.formula;

public class FormulaParser {
}
