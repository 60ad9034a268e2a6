package com.tf.cvcalc.ctrl.filter.xml;

public class XmlLoaderBase implements com.tf.cvcalc.doc.filter.DocumentFilter {
}
