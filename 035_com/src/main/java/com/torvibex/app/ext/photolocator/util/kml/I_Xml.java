package com.torvibex.app.ext.photolocator.util.kml;

import org.w3c.dom.Node;

/**
 * Implementations append their content under the given parent and return the node they added.
 */
public interface I_Xml {
	
	/**
	 * Adds this class to some existing kml file
	 * @param document
	 * @return The element this object has added into the doc
	 */
	public Node addToNode(Node document);
}
