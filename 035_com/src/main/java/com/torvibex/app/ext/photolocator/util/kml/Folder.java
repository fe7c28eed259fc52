/*
 * A KML Folder whose nested features are written after its own fields, in the order feature()
 * added them; adding another Folder builds a tree.
 */
package com.torvibex.app.ext.photolocator.util.kml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class Folder extends Feature<Folder> implements I_Xml {


	private List<Feature<?>> features = new ArrayList<Feature<?>>();

	public Folder() {
		super(null);
	}

	public Folder feature(Feature<?> f) {
		features.add(f);
		return this;
	}

	@Override
	public String getElementName() {
		return "Folder";
	}

	@Override
	public Node addToNode(Node parent) {
		Node element = super.addToNode(parent);
		
		for (Feature<?> f : features) {
			f.addToNode(element);
		}
		
		return element;
	}

}
