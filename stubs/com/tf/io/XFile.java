package com.tf.io;

public class XFile {
}
