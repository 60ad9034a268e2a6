import com.tf.calc.ctrl.filter.CalcPropertyHandler;
import com.tf.calc.ctrl.filter.CalcSettings;
import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;

import java.io.File;
import java.nio.file.NoSuchFileException;
import java.util.List;

/**
 * Converts a spreadsheet file: {@code Convert [--excel95] IN OUT}. The import filter follows IN's
 * extension, the export filter OUT's (.xls, .xml, .csv, .txt); {@code --excel95} writes .xls as
 * Excel 5/95. The user settings (calc.ini in the profile directory: the system property
 * calc.profile.dir, else .calc in the user's home) are loaded first, IN joins the recent files, and
 * the settings are saved at the end; with -Dcalc.profile.disabled=true they are left alone.
 */
public class Convert {

	private static final List<String> EXTENSIONS = List.of("xls", "xml", "csv", "txt");
	private static final int[] IMPORT_IDS = { 2, 4, 7, 8 };
	private static final int[] EXPORT_IDS = { 0, 1, 2, 3 };

	public static void main(String[] args) {
		// POI logs through the Log4j API; its simple logger stays quiet instead of warning that no logger is set up.
		System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		boolean excel95 = args.length == 3 && args[0].equals("--excel95");
		int first = excel95 ? 1 : 0;
		int in = args.length == first + 2 ? EXTENSIONS.indexOf(extension(args[first])) : -1;
		int out = args.length == first + 2 ? EXTENSIONS.indexOf(extension(args[first + 1])) : -1;
		if (in < 0 || out < 0) {
			System.err.println("usage: Convert [--excel95] IN OUT   (IN and OUT end in .xls, .xml, .csv or .txt)");
			System.exit(2);
		}
		String inPath = args[first], outPath = args[first + 1];
		CalcPropertyHandler settings = new CalcPropertyHandler();
		settings.load();
		int status = 0;
		try {
			FilterContext read = new FilterContext(null, inPath);
			DocumentFilter reader = new ImportFilterFactory().createFilter(IMPORT_IDS[in]);
			reader.configure(read);
			reader.execute();
			CalcSettings.addRecentFile(new File(inPath).getAbsolutePath());

			FilterContext write = new FilterContext(read.getBook(), outPath);
			DocumentFilter writer = new ExportFilterFactory().createFilter(excel95 && out == 0 ? 5 : EXPORT_IDS[out]);
			writer.configure(write);
			writer.execute();
			System.out.println("Wrote " + outPath + " (" + new File(outPath).length() + " bytes"
					+ (excel95 && out == 0 ? ", Excel 5/95" : "") + ")");
		} catch (Exception e) {
			System.err.println("Cannot convert " + inPath + " to " + outPath + ": "
					+ (e instanceof NoSuchFileException ? "no such file " : "")
					+ (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			status = 1;
		} finally {
			settings.close(false);
		}
		System.exit(status);
	}

	private static String extension(String path) {
		return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
	}
}
