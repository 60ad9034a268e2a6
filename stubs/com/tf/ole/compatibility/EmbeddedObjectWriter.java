package com.tf.ole.compatibility;

public class EmbeddedObjectWriter {
}
