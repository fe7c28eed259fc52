package com.torvibex.plugin.gml.model;

import com.torvibex.plugin.schema.model.Schema;

import org.w3c.dom.Element;

/**
 * A GML feature description is simply an XML schema document.
 */
public final class GMLFeatureDescription extends Schema {

	/**
	 * Creates a new feature description.
	 * @param name the document name.
	 * @param element the XML schema.
	 */
	public GMLFeatureDescription(final String name, final Element element) {
		super(name, element);
	}

	/**
	 * Gets the GML feature description element.
	 * @return the GML feature description element.
	 */
	@Override
	public final Element getElement() {
		// Returns the xmlElement field inherited from Schema. Being final, subclasses cannot
		// change this.
		return super.xmlElement;
	}

}
