/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ini file of {@code [Section]} headers and
 * {@code key=value} lines, kept in memory between {@code load} and {@code save}, in UTF-8.
 */
public class IniProfile {

	private final File file;
	private final String name;
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

	/**
	 * @param path the ini file
	 * @param name the owner's name, written as the file's first comment
	 */
	public IniProfile(String path, String name) {
		this.file = new File(path);
		this.name = name;
	}

	/**
	 * Reads the file; a missing or unreadable file leaves the profile empty. Lines starting with
	 * ';' or '#' are comments.
	 */
	public void load() {
		sections.clear();
		if (!file.isFile()) {
			return;
		}
		Map<String, String> section = null;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]")) {
					section = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new LinkedHashMap<>());
				} else if (section != null && eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			System.err.println("[IniProfile] cannot read " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Writes the profile, creating the folder when missing; a failure is reported on stderr.
	 */
	public void save() {
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))) {
				out.println("; " + name);
				for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
					out.println("[" + s.getKey() + "]");
					for (Map.Entry<String, String> e : s.getValue().entrySet()) {
						out.println(e.getKey() + "=" + e.getValue());
					}
				}
			}
		} catch (IOException e) {
			System.err.println("[IniProfile] cannot write " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Drops the values held in memory; the file is written only by {@link #save()}.
	 */
	public void close() {
		sections.clear();
	}

	/**
	 * The value, or null for a missing key or an empty value.
	 */
	public String readString(String section, String key) {
		Map<String, String> s = sections.get(section);
		String v = s == null ? null : s.get(key);
		return v == null || v.isEmpty() ? null : v;
	}

	/**
	 * The value as a number, 0 for a missing key or one that is not a number.
	 */
	public int readInt(String section, String key) {
		return getInt(section, key, 0);
	}

	public String getString(String section, String key, String def) {
		String v = readString(section, key);
		return v == null ? def : v;
	}

	public int getInt(String section, String key, int def) {
		try {
			String v = readString(section, key);
			return v == null ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * "true" and "1" are true, any other value false.
	 */
	public boolean getBoolean(String section, String key, boolean def) {
		String v = readString(section, key);
		return v == null ? def : v.equalsIgnoreCase("true") || v.equals("1");
	}

	public void putString(String section, String key, String value) {
		sections.computeIfAbsent(section, k -> new LinkedHashMap<>()).put(key, value == null ? "" : value);
	}

	public void putInt(String section, String key, int value) {
		putString(section, key, Integer.toString(value));
	}

	public void putBoolean(String section, String key, boolean value) {
		putString(section, key, Boolean.toString(value));
	}
}
