package com.tf.io;

public class XFUtil {
}
