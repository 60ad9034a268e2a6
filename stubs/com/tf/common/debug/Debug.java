package com.tf.common.debug;

public class Debug {
}
