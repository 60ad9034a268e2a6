package com.tf.io.custom;

public class CustomFileSystem {
}
