package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaAttribute</strong> represents a generic
 * XML schema attribute.</p>
 * 
 *
 */
public final class SchemaAttribute {

	private Element element;
	
	/**
	 * Creates a new instance of the <code>SchemaAttribute</code> class,
	 * using the specified element as base element.
	 *
	 * @param element The base element.
	 */
	public SchemaAttribute(Element element) {
		this.element = element;
	}

	/**
	 * Returns this object's base element.
	 *
	 * @return This object's base element.
	 */
	public final Element getElement() {
		return element;
	}

	/**
	 * Returns the attribute "name" of this object.
	 *
	 * @return The value of the attribute "name".
	 */
	public final String getName() {
		return XMLUtil.getAttribute(element, "name", "");
	}

	/**
	 * Returns the attribute "type" of this object.
	 *
	 * @return The value of the attribute "type".
	 */
	public final String getType() {
		return XMLUtil.getAttribute(element, "type", "");
	}

	/**
	 * Returns the attribute "default" of this object.
	 *
	 * @return The value of the attribute "default".
	 */
	public final String getDefault() {
		// Returns null, not an empty string, when the attribute is absent, so a missing default
		// can be told apart from an empty one. getFixed behaves the same.
		return XMLUtil.getAttribute(element, "default", null);
	}

	/**
	 * Returns the attribute "fixed" of this object.
	 *
	 * @return The value of the attribute "fixed".
	 */
	public final String getFixed() {
		return XMLUtil.getAttribute(element, "fixed", null);
	}
	
	/**
	 * Returns the attribute "use" of this object.
	 *
	 * @return The value of the attribute "use".
	 */
	public final String getUse() {
		// When "use" is absent, the XML Schema default of "optional" is returned.
		return XMLUtil.getAttribute(element, "use", "optional");
	}

}
