package com.torvibex.plugin.schema.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>The class <strong>SchemaExtension</strong> represents an XML schema
 * "extension" element.</p>
 * 
 *
 */
public final class SchemaExtension {

	private Element element;
	/**
	 * Stays null until resolveBase finds a matching complex type. getAttributes, and sequences
	 * built from this extension, consult it.
	 */
	private SchemaComplexType baseType;
	
	/**
	 * Creates a new instance of the <code>SchemaExtension</code> class,
	 * using the specified element as base element.
	 *
	 * @param element The base element.
	 */
	public SchemaExtension(Element element) {
		this.element = element;
	}
	
	/**
	 * Resolve the type of the "base" attribute in the extension element
	 * for this object, using the specified schema.
	 *
	 * @param schema The schema used to resolve the "base" attribute.
	 */
	public final void resolveBase(Schema schema) {
		String baseAttr = getBase();
		if (baseAttr != null) {
			// A name not found in the schema resets the base type to null.
			this.baseType = schema.findComplexType(baseAttr);
		}
	}
	
	/**
	 * Returns the resolved "base" type for this object.
	 *
	 * @return The base type.
	 */
	public final SchemaComplexType getBaseType() {
		return baseType;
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
	 * Returns the attribute "base" of this object
	 *
	 * @return The value of the attribute "base".
	 */
	public final String getBase() {
		return XMLUtil.getAttribute(element, "base", "");
	}
	
	/**
	 * Returns this object's attributes. If a base type was resolved,
	 * then the attributes of that type are included in the returned
	 * array.
	 *
	 * @return This object's attributes.
	 */
	public final SchemaAttribute[] getAttributes() {
		List<SchemaAttribute> list = new ArrayList<SchemaAttribute>();
		if (baseType != null) {
			// Base attributes come first, then this extension's own. The base type's extensions
			// are fresh objects with no resolved base, so only one level of inherited attributes
			// is collected.
			SchemaComplexContent complexContent = baseType.getComplexContent();
			if (complexContent != null && complexContent.getExtension() != null) {
				list.addAll(Arrays.asList(complexContent.getExtension().getAttributes()));
			}
			SchemaSimpleContent simpleContent = baseType.getSimpleContent();
			if (simpleContent != null && simpleContent.getExtension() != null) {
				list.addAll(Arrays.asList(simpleContent.getExtension().getAttributes()));
			}
		}
		Element []ats = XMLUtil.getChildren(element, "attribute");
		for (int i = 0; i < ats.length; i++)
			list.add(new SchemaAttribute(ats[i]));
		return list.toArray(new SchemaAttribute[0]);
	}
	
	/**
	 * Returns the sequence element of this object.
	 *
	 * @return The sequence element.
	 */
	public final SchemaSequence getSequence() {
		Element sequence = XMLUtil.getChild(element, "sequence");
		if (sequence == null) return null;
		// Passing this object lets the sequence prepend the elements of the base type's sequence.
		return new SchemaSequence(this, sequence);
	}

}
