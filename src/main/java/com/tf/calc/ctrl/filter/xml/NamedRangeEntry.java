package com.tf.calc.ctrl.filter.xml;

public class NamedRangeEntry {
}
