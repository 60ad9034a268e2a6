package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * An attribute of an element, as XmlWriter writes it: a name and an already escaped value.
 */
public class XmlAttribute {
	private String name;
	private String value;

	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
