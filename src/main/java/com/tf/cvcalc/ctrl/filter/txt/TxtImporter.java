package com.tf.cvcalc.ctrl.filter.txt;

public class TxtImporter implements com.tf.cvcalc.doc.filter.DocumentFilter {
}
