/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.ole.compatibility;

import java.util.Hashtable;

/**
 * A document's embedded objects by storage name.
 */
public class EmbeddedObjectTable extends Hashtable<String, EmbeddedObject> {
}
