/*
 * Appends nothing to the document; addToNode returns the given parent.
 */
package com.torvibex.app.ext.photolocator.util.kml;

import org.w3c.dom.Node;

public class Schema implements I_Xml {

	@Override
	public Node addToNode(Node parent) {
		// TODO implement
		return parent;
	}
}
