package com.tf.calc.doc;

/**
 * A calc document: the book that the filters read into and write from. A new document has no
 * sheets; readers add them.
 */
public class CalcDocument extends CalcBook {
}
