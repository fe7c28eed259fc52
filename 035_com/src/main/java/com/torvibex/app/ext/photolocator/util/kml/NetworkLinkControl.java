/*
 * Appends nothing and returns the parent node unchanged.
 */
package com.torvibex.app.ext.photolocator.util.kml;

import org.w3c.dom.Node;

public class NetworkLinkControl implements I_Xml {
	//TODO implement

	@Override
	public Node addToNode(Node parent) {
		return parent;
	}
}
