package com.tf.cvcalc.ctrl.filter.xml;

public interface ExcelXmlConstants {
}
