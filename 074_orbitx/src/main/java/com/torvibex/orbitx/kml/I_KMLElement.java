package com.torvibex.orbitx.kml;

import org.w3c.dom.Node;

/**
 * An element of a KML document that can be written to and read from the XML tree.
 */
public interface I_KMLElement {

	/**
	 * The name of the XML element, such as "Placemark".
	 */
	public String getElementName();

	/**
	 * Appends the element to a parent node.
	 * @return the node of the element
	 */
	public Node serialize(Node parent);

	/**
	 * Reads the element from its node.
	 */
	public void deserialize(Node node) throws Exception;
}
