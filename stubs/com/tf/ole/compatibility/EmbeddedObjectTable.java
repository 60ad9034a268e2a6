package com.tf.ole.compatibility;

import java.util.Hashtable;

/**
 * Replacement for the office suite's shared library class: a document's embedded objects by storage name.
 */
public class EmbeddedObjectTable extends Hashtable<String, EmbeddedObject> {
}
