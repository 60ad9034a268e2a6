package com.tf.drawing;

public interface IShapeList {
}
