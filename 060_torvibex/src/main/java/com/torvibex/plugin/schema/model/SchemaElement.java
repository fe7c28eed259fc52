package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaElement</strong> represents a generic
 * XML schema element.</p>
 * 
 *
 */
public final class SchemaElement {

	private Element element;
	/**
	 * Set by resolveRef. When present, the name, type and child or attribute lookups below all
	 * read from the end of the ref chain instead of from this element; occurrence stays local.
	 */
	private SchemaElement refTarget;
	
	/**
	 * Creates a new instance of the <code>SchemaElement</code> class,
	 * using the specified element as base element.
	 *
	 * @param element The base element.
	 */
	public SchemaElement(Element element) {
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
	 * Resolves the reference of this element using the specified schema.
	 *
	 * @param schema The schema used to resolve the reference.
	 */
	public final void resolveRef(Schema schema) {
		// Overwrites any earlier target. If the schema has no matching element, the target becomes
		// null and lookups fall back to this element's own attributes.
		refTarget = schema.findElement(getRef());
	}
	
	/**
	 * Returns the ref target element.
	 *
	 * @return The ref target element.
	 */
	public final SchemaElement getRefType() {
		return refTarget;
	}
	
	/**
	 * Returns the attribute "ref" of this object.
	 *
	 * @return The value of the attribute "ref".
	 */
	public final String getRef() {
		return XMLUtil.getAttribute(element, "ref", "");
	}

	/**
	 * Returns the attribute "name" of this object.
	 *
	 * @return The value of the attribute "name".
	 */
	public final String getName() {
		// Follows refTarget links to the first element without one. If this element refers to B
		// and B refers to C, the name comes from C.
		SchemaElement type = this;
		while (type.refTarget != null) type = type.refTarget;
		return XMLUtil.getAttribute(type.element, "name", "");
	}
	
	/**
	 * Returns the attribute "type" of this object.
	 *
	 * @return The value of the attribute "type".
	 */
	public final String getType() {
		SchemaElement type = this;
		while (type.refTarget != null) type = type.refTarget;
		return XMLUtil.getAttribute(type.element, "type", "");
	}
	
	/**
	 * Returns the child <strong>minOccurs</strong> value of this object.
	 *
	 * @return The value of the child <strong>minOccurs</strong>.
	 */
	public final String getMinOccurs() {
		return XMLUtil.getChildValue(element, "minOccurs");
	}
	
	/**
	 * Returns the child <strong>maxOccurs</strong> value of this object.
	 *
	 * @return The value of the child <strong>maxOccurs</strong>.
	 */
	public final String getMaxOccurs() {
		return XMLUtil.getChildValue(element, "maxOccurs");
	}
	
	/**
	 * Returns the child with the specified qualified name, or <code>null</code>
	 * if no such a child exists.
	 *
	 * @param qualifiedName The qualified name.
	 * @return The child with the specified qualified name.
	 */
	public final SchemaElement getChild(String qualifiedName) {
		SchemaElement type = this;
		while (type.refTarget != null) type = type.refTarget;
		Element child = XMLUtil.getChild(type.element, qualifiedName);
		if (child == null) return null;
		// The child wrapper starts with no resolved reference of its own.
		return new SchemaElement(child);
	}
	
	/**
	 * Returns the attribute with the specified qualified name, or
	 * <code>null</code> if no such an attribute exists.
	 *
	 * @param qualifiedName The qualified name.
	 * @return The attribute with the specified qualified name.
	 */
	public final String getAttribute(String qualifiedName) {
		SchemaElement type = this;
		while (type.refTarget != null) type = type.refTarget;
		return XMLUtil.getAttribute(type.element, qualifiedName, null);
	}
}
