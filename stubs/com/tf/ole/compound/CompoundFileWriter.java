/* Replacement for the office suite's shared library class of this name, doing its work in plain Java and Apache POI. */
package com.tf.ole.compound;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an OLE2 compound file through POI's POIFS
 * and writes it to the stream on {@link #close()}.
 */
public class CompoundFileWriter {

	private final OutputStream out;
	private final POIFSFileSystem fs = new POIFSFileSystem();
	private final List<DirectoryEntry> storages = new ArrayList<>();
	private final List<String> paths = new ArrayList<>();

	public CompoundFileWriter(OutputStream out, ClassId rootClassId) {
		this.out = out;
		fs.getRoot().setStorageClsid(rootClassId);
		storages.add(fs.getRoot());
		paths.add("/");
	}

	/**
	 * Adds a stream to the root storage.
	 */
	public void addStream(String name, byte[] data) throws IOException {
		addStream(0, name, data);
	}

	/**
	 * Adds a stream to the storage of the given id (0 is the root).
	 */
	public void addStream(int storageId, String name, byte[] data) throws IOException {
		storages.get(storageId).createDocument(name, new ByteArrayInputStream(data));
	}

	/**
	 * Adds a storage, and the ones on its path that are missing, under the root.
	 *
	 * @param path the storage path from the root, e.g. {@code "/MBD0001/"}
	 * @return the id of the storage, for {@link #addStream(int, String, byte[])} and this call's
	 *         relatives
	 */
	public int addStorage(String path, ClassId classId) throws IOException {
		DirectoryEntry dir = fs.getRoot();
		for (String part : path.split("/")) {
			if (!part.isEmpty()) {
				Entry e = dir.hasEntry(part) ? dir.getEntry(part) : dir.createDirectory(part);
				dir = (DirectoryEntry) e;
			}
		}
		if (classId != null) {
			dir.setStorageClsid(classId);
		}
		storages.add(dir);
		paths.add(path);
		return storages.size() - 1;
	}

	/**
	 * The path a storage id was added with.
	 */
	public String getStoragePath(int storageId) {
		return paths.get(storageId);
	}

	/**
	 * Writes the compound file and closes the stream.
	 */
	public void close() throws IOException {
		try {
			fs.writeFilesystem(out);
		} finally {
			fs.close();
			out.close();
		}
	}
}
