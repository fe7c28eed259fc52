package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaComplexContent</strong> represents an XML
 * schema "complex content" element.</p>
 * 
 *
 */
public final class SchemaComplexContent {

	private Element element;
	
	/**
	 * Creates a new instance of the <code>SchemaComplexContent</code> class,
	 * using the specified base element.
	 *
	 * @param element The base element.
	 */
	public SchemaComplexContent(Element element) {
		this.element = element;
	}

	/**
	 * Returns the element associated with this object.
	 *
	 * @return The element.
	 */
	public final Element getElement() {
		return element;
	}

	/**
	 * Returns this object extension.
	 *
	 * @return The extension.
	 */
	public final SchemaExtension getExtension() {
		// A new extension is built on every call with its base unresolved. A base resolved on an
		// earlier result is therefore not carried over.
		Element extensionElem = XMLUtil.getChild(element, "extension");
		if (extensionElem == null) return null;
		return new SchemaExtension(extensionElem);
	}

}
