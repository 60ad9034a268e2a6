/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.ole.compound;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content of a storage of an OLE2 compound file:
 * its streams and its storages, by name.
 */
public class StorageData {

	private final Map<String, byte[]> streams = new LinkedHashMap<>();
	private final Map<String, StorageData> storages = new LinkedHashMap<>();

	public Map<String, byte[]> getStreams() {
		return streams;
	}

	public Map<String, StorageData> getStorages() {
		return storages;
	}
}
