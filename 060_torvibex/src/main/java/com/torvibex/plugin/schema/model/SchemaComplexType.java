package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaComplexType</strong> represents an XML schema
 * "complex type" element.</p>
 * 
 *
 */
public final class SchemaComplexType {

	private Element element;
	
	/**
	 * Creates a new instance of the <code>SchemaComplexType</code> class,
	 * using the specified element as base element.
	 *
	 * @param element The base element.
	 */
	public SchemaComplexType(Element element) {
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
	 * Returns the attribute "name" of this object.
	 *
	 * @return The value of the attribute "name".
	 */
	public final String getName() {
		return XMLUtil.getAttribute(element, "name", "");
	}
	
	/**
	 * Returns this object's "simple content" element.
	 *
	 * @return The "simple content" element.
	 */
	public final SchemaSimpleContent getSimpleContent() {
		// Each content getter returns null when its child is absent and a new wrapper otherwise.
		Element simpleContent = XMLUtil.getChild(element, "simpleContent");
		if (simpleContent == null) return null;
		return new SchemaSimpleContent(simpleContent);
	}
	
	/**
	 * Returns the sequence element of this object.
	 *
	 * @return The sequence element.
	 */
	public final SchemaSequence getSequence() {
		Element sequence = XMLUtil.getChild(element, "sequence");
		if (sequence == null) return null;
		// No extension is passed, so the sequence returns only its own elements, with nothing
		// merged from a base type.
		return new SchemaSequence(null, sequence);
	}
	
	/**
	 * Returns the complex content of this object.
	 *
	 * @return The complex content.
	 */
	public final SchemaComplexContent getComplexContent() {
		Element complexContent = XMLUtil.getChild(element, "complexContent");
		if (complexContent == null) return null;
		return new SchemaComplexContent(complexContent);
	}

}
