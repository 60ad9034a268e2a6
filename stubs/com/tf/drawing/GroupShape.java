package com.tf.drawing;

public class GroupShape {
}
