package com.tf.cvcalc.doc.util;

public class ShapeUtil {
}
