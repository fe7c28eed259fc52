package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaImport</strong> represents an XML
 * schema "import" element.</p>
 * 
 *
 */
public final class SchemaImport {

	private Element element;
	
	/**
	 * Creates a new instance of the <code>SchemaImport</code> class,
	 * using the specified base element.
	 *
	 * @param element The base element.
	 */
	public SchemaImport(Element element) {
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
	 * Returns the value of the attribute "schemaLocation" of this object.
	 *
	 * @return The value of the attribute "schemaLocation".
	 */
	public final String getSchemaLocation() {
		// An absent attribute yields an empty string, which Schema.lookupImports then treats as
		// relative to the importing schema's directory.
		return XMLUtil.getAttribute(element, "schemaLocation", "");
	}
	
}
