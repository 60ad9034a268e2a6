package com.tf.drawing.filter;

public class EscherClientRecord {
}
