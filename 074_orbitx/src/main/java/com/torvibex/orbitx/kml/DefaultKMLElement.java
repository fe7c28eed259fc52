/*
 * Writes a KML element named after its class, with an optional id attribute, and reads that id
 * back. Subclasses call super.serialize first and append their children to the node it returns.
 */
package com.torvibex.orbitx.kml;

import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the KML elements: an element named after its class (subclasses override the name where
 * it differs) with an optional "id" attribute.
 */
public class DefaultKMLElement implements I_KMLElement {

	private String id;

	public DefaultKMLElement(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns this so that calls can be chained; null writes no id.
	 */
	public DefaultKMLElement id(String id) {
		this.id = id;
		return this;
	}

	public String getElementName() {
		// For example, a GroundOverlay instance gives "GroundOverlay". Subclasses whose class name
		// differs from the KML name override this.
		return getClass().getSimpleName();
	}

	/**
	 * Appends the element, with its id attribute when set.
	 */
	public Node serialize(Node parent) {
		Element element = XMLDocuments.appendElement(parent, getElementName(), null);
		if (id != null) {
			element.setAttribute("id", id);
		}
		return element;
	}

	public void deserialize(Node node) throws Exception {
		// An absent attribute sets id to null, replacing any id set before.
		id = XMLDocuments.getAttributeValue(node, "id", null);
	}
}
