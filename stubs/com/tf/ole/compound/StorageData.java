package com.tf.ole.compound;

public class StorageData {
}
