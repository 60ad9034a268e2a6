package com.tf.ole.compatibility;

public class EmbeddedObjectTable {
}
