package com.tf.cvcalc.ctrl.filter.xls;

public class XlsReaderBase implements com.tf.cvcalc.doc.filter.DocumentFilter {
}
