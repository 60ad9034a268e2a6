package com.tf.calc.ctrl.filter.xml.xmldoc;

import java.util.Properties;

/**
 * o:DocumentProperties Element
 */
public class DocumentPropertiesWriter {
	/** The properties in the order SpreadsheetML writes them. */
	private static final String[] NAMES = {"Title", "Subject", "Author", "Keywords", "Description",
			"LastAuthor", "Created", "LastSaved", "Company", "Version"};

	/**
	 * Write <o:DocumentProperties> with the properties the book has; nothing when it has none
	 */
	public static void writeDocumentProperties(XmlWriter writer, String tab, Properties properties) {
		if (properties.isEmpty()) {
			return;
		}
		writer.writeElement(tab, "DocumentProperties",
				new XmlAttribute[] {new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:office")}, true, true);
		for (int i = 0; i < NAMES.length; i++) {
			String value = properties.getProperty(NAMES[i]);
			if (value != null) {
				writer.writeTextElement(tab + " ", NAMES[i], null, value);
			}
		}
		writer.writeEndTag(tab, "DocumentProperties", true);
	}
}
