package com.tf.cvcalc.doc;

public class TextObjectInfo {
}
