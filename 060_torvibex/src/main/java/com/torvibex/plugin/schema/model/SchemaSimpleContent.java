package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaSimpleContent</strong> represents an XML
 * schema "simple content" element.</p>
 * 
 *
 */
public final class SchemaSimpleContent {

	private Element element;
	
	/**
	 * Creates a new instance of the <code>SchemaSimpleContent</code> class,
	 * using the specified base element.
	 *
	 * @param element The base element.
	 */
	public SchemaSimpleContent(Element element) {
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
	 * Returns the extension of this object.
	 *
	 * @return The extension.
	 */
	public final SchemaExtension getExtension() {
		// A new extension is built on every call, so a base resolved on an earlier result is not
		// carried over. Returns null when there is no extension child.
		Element extensionElem = XMLUtil.getChild(element, "extension");
		if (extensionElem == null) return null;
		return new SchemaExtension(extensionElem);
	}
	
}
