package com.tf.drawing;

public class Shape {
}
