package com.tf.calc.ctrl.filter.xml.xmldoc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import com.tf.common.debug.Debug;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;

/**
 * This class provides the methods to write a xml document to the Writer.
 */
public class XmlWriter {
	private Writer writer = null;

	/**
	 * Creates an XmlWriter on the given Writer.
	 */
	public XmlWriter(Writer writer) {
		super();
		this.writer = writer;
	}

	/**
	 * Default implementation that write nothing.
	 */
	public void startDocument() throws IOException {
	}

	/**
	 * Finish the writing.
	 */
	public void finish() throws IOException {
		// This closes the underlying Writer, so nothing can be written afterwards.
		writer.flush();
		writer.close();
	}

	/**
	 * Write a string to the writer.
	 */
	public void write(String content) throws IOException {
		writer.write(content);
	}

	/**
	 * Write an element.
	 */
	public void writeElement(String tab, String elementName,
			XmlAttribute[] attrArray, boolean withChild, boolean newLine) {
		try {
			// An IOException stops this element partway and is rethrown unchecked, for the saver to
			// unwrap. Its stack trace prints only when Debug.DEBUG is set.
			write(tab + "<" + elementName);

			for (int i = 0; attrArray != null && i < attrArray.length; i++) {
				XmlAttribute attr = attrArray[i];
				if (attr != null) {
					// Values are written verbatim, so callers escape them first with
					// XmlUtil.escape. Null slots are skipped, which lets callers leave optional
					// attributes unset.
					write(" " + attr.getName() + "=\""
							+ attr.getValue() + "\"");
				}
			}

			if (withChild) {
				write(">");
			} else {
				write("/>");
			}
			if (newLine == true)
				write("\n");
		} catch (IOException e) {
			if (Debug.DEBUG) {
				e.printStackTrace();
			}
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Write the end tag of an element, followed by a new line, if doExec is set.
	 */
	public void writeEndTag(String tab, String elementName, boolean doExec) {
		writeEndTagLine(tab, elementName, doExec, true);
	}

	/**
	 * Write the end tag of an element if doExec is set.
	 */
	public void writeEndTagLine(String tab, String elementName, boolean doExec, boolean newLine) {
		try {
			// Pairs with self-closing elements: callers pass false when withChild was false.
			if (doExec == false) {
				return;
			}
			
			write(tab + "</" + elementName
					+ ">");
			if (newLine == true)
				write("\n");
		} catch (IOException e) {
			if (Debug.DEBUG) {
				e.printStackTrace();
			}
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Write an element with text content, followed by a new line.
	 */
	public void writeTextElement(String tab, String elementName,
			XmlAttribute[] attrArray, String text) {
		writeTextElementLine(tab, elementName, attrArray, text, true);
	}

	/**
	 * Write an element with text content.
	 */
	public void writeTextElementLine(String tab, String elementName,
			XmlAttribute[] attrArray, String text, boolean newLine) {
		try {
			writeElement(tab, elementName, attrArray, /* withChild */true,/* newLine */false);
			// Text content is escaped here, unlike attribute values.
			write(XmlUtil.escape(text));
			// The empty tab keeps the end tag on the text's line, e.g.
			// <GridlineColorIndex>12</GridlineColorIndex>.
			writeEndTagLine("", elementName, /* doExec*/true, /* newLine */newLine);
		} catch (IOException e) {
			if (Debug.DEBUG) {
				e.printStackTrace();
			}
			throw new UncheckedIOException(e);
		}
	}
}
