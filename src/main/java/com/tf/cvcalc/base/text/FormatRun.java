package com.tf.cvcalc.base.text;

public class FormatRun {
}
