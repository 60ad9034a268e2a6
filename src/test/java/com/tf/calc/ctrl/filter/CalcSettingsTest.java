/*
 * Checks that calc settings survive a write and reread of the profile's calc.ini. A test points
 * ProfileManager at a temporary profile directory, loads a CalcPropertyHandler, changes
 * CalcSettings and closes the handler, which writes the file. The settings are static and shared
 * between tests, so a test sets every value it later compares.
 */
package com.tf.calc.ctrl.filter;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.common.manager.ProfileManager;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalcSettingsTest {
	@TempDir
	Path dir;

	/**
	 * addRecentFile keeps only paths of files that exist, so the tests create real files, and
	 * missing.csv never reaches the list.
	 */
	private String file(String name) throws Exception {
		return Files.writeString(dir.resolve(name), "x").toString();
	}

	private CalcPropertyHandler open(Path profile) throws Exception {
		Files.createDirectories(profile);
		ProfileManager.getInstance().setProfileDirectory(profile.toString());
		CalcPropertyHandler h = new CalcPropertyHandler();
		h.load();
		return h;
	}

	@Test
	void savesAndReloadsSettings() throws Exception {
		CalcPropertyHandler h = open(dir.resolve("p"));
		String a = file("a.csv"), b = file("b.csv");
		CalcSettings.addRecentFile(a);
		CalcSettings.addRecentFile(b);
		// Adding a again moves it ahead of b instead of listing it twice; the duplicate custom
		// entry below is likewise kept once.
		CalcSettings.addRecentFile(a);
		CalcSettings.addRecentFile(dir.resolve("missing.csv").toString());
		CalcSettings.addRecentFunction("IF");
		CalcSettings.addRecentFunction("ABS");
		CalcSettings.clearCustomEntries();
		CalcSettings.addCustomEntry("Mon,Tue");
		CalcSettings.addCustomEntry("Mon,Tue");
		CalcSettings.setSheetsInNewBook(5);
		h.close(true);
		String ini = Files.readString(dir.resolve("p/calc.ini"));
		assertTrue(ini.contains("[RecentFiles]") && ini.contains("FileNames3=\n"), ini);

		// These are reset before reopening, so the 5 and the single custom entry asserted below
		// can only come from the file.
		CalcSettings.setSheetsInNewBook(1);
		CalcSettings.clearCustomEntries();
		open(dir.resolve("p")).close(true);
		assertEquals(2, CalcSettings.getRecentFilesCount());
		assertEquals(a, CalcSettings.recentFiles[0]);
		assertEquals(b, CalcSettings.recentFiles[1]);
		assertArrayEquals(new String[] { "ABS", "IF", "SUM", "AVERAGE", "HYPERLINK", "COUNT", "MAX", "SIN", "SUMIF", "PMT" },
				CalcSettings.recentFunctions);
		assertArrayEquals(new String[] { "Mon,Tue" }, CalcSettings.getCustomEntries());
		assertEquals(5, CalcSettings.getSheetsInNewBook());
		assertTrue(CalcSettings.isMaximized());
	}

	@Test
	void maxRecentFilesFromFileKeepsThatMany() throws Exception {
		Path p = Files.createDirectories(dir.resolve("q"));
		// The file caps the list at two: c goes first, x moves to second, y falls off and slot 3
		// is still written empty.
		Files.writeString(p.resolve("calc.ini"), "[OptionTab]\nMaxRecentFilesCnt=2\n[RecentFiles]\nFileNames1=x\nFileNames2=y\n");
		CalcPropertyHandler h = open(p);
		CalcSettings.addRecentFile(file("c.csv"));
		h.close(false);
		String ini = Files.readString(p.resolve("calc.ini"));
		assertTrue(ini.contains("FileNames1=" + dir.resolve("c.csv") + "\nFileNames2=x\nFileNames3=\n"), ini);
	}

	@Test
	void profileChangeRereadsAndDisabledProfileIsLeftAlone() throws Exception {
		Path other = Files.createDirectories(dir.resolve("other"));
		Files.writeString(other.resolve("calc.ini"), "[OptionTab]\nSheetsInNewBook=7\n");
		CalcPropertyHandler h = open(dir.resolve("first"));
		// Switching the profile directory alone, with no further load call, rereads the settings
		// from the other calc.ini.
		h.load();
		ProfileManager.getInstance().setProfileDirectory(other.toString());
		assertEquals(7, CalcSettings.getSheetsInNewBook());
		h.close(false);

		// With the profile disabled, load and close neither read over the 4 nor write calc.ini;
		// the property is cleared afterwards so later tests run with the profile on.
		System.setProperty("calc.profile.disabled", "true");
		try {
			CalcSettings.setSheetsInNewBook(4);
			open(dir.resolve("off")).close(false);
			assertEquals(4, CalcSettings.getSheetsInNewBook());
			assertFalse(Files.exists(dir.resolve("off/calc.ini")));
		} finally {
			System.clearProperty("calc.profile.disabled");
		}
	}
}
