package com.tf.cvcalc.ctrl.filter.xml;

public class XmlFilterUtil {
}
