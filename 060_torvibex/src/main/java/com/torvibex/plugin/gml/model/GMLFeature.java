package com.torvibex.plugin.gml.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Representation of a GML feature.
 */
public final class GMLFeature {

	/**
	 * The encapsulated GML feature.
	 */
	private Element element;

	/**
	 * Creates a new instance of a GML feature.
	 * @param element the feature element.
	 */
	public GMLFeature(final Element element) {
		this.element = element;
	}

	/**
	 * Gets the GML feature element.
	 * @return the element of the feature.
	 */
	public final Element getElement() {
		return element;
	}

	/**
	 * Returns the value of this feature's child element with the given name, read through
	 * XMLUtil.getChildValue.
	 */
	public final String getProperty(final String name) {
		return XMLUtil.getChildValue(element, name);
	}

}
