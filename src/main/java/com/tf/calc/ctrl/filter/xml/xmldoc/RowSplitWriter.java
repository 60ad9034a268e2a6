package com.tf.calc.ctrl.filter.xml.xmldoc;

public class RowSplitWriter {
}
