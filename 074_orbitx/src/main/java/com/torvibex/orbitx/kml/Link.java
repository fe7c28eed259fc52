/*
 * Holds an href value. serialize adds no element and returns the parent node unchanged.
 */
package com.torvibex.orbitx.kml;

import org.w3c.dom.Node;

/**
 * Supports an external link. 
 */
public class Link extends DefaultKMLElement {

	private String href;
	
	public Link() {
		super(null);
	}
	
	public String getHref() {
		return href;
	}
	
	public Link href(String value) {
		this.href = value;
		return this;
	}

	@Override
	public Node serialize(Node parent) {
		return parent;
	}
		
}
