package com.tf.cvcalc.doc;

public class Top10Filter {
}
