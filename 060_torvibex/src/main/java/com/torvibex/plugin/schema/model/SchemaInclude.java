package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaInclude</strong> represents an XML
 * schema "include" element.</p>
 * 
 *
 */
public final class SchemaInclude {

	private Element element;
	
	/**
	 * Creates a new instance of the <code>SchemaInclude</code> class,
	 * using the specified base element.
	 *
	 * @param element The base element.
	 */
	public SchemaInclude(Element element) {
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
		// relative to the including schema's directory.
		return XMLUtil.getAttribute(element, "schemaLocation", "");
	}
	
}
