/*
 * A KML Placemark: the common feature fields come first, and its single geometry element is
 * written last.
 */
package com.torvibex.app.ext.photolocator.util.kml;

import com.torvibex.app.ext.photolocator.util.kml.geometry.Geometry;

import org.w3c.dom.Node;

public class Placemark extends Feature<Placemark> implements I_Xml {

	private Geometry<? extends Geometry> geometry;

	/**
	 * @param geometry The content of the placemark
	 */
	public Placemark(Geometry geometry) {
		// The one-argument form leaves the id unset, so no id attribute is written.
		this(null, geometry);
	}

	public Placemark(String id, Geometry geometry) {
		super(id);
		this.geometry = geometry;
	}

	public Placemark geometry(String id, Geometry geometry) {
		this.geometry = geometry;
		return this;
	}

	@Override
	public String getElementName() {
		return "Placemark";
	}

	@Override
	public Node addToNode(Node parent) {
		Node element = super.addToNode(parent);

		// geometry must be non-null here, or this call throws a NullPointerException.
		geometry.addToNode(element);
		
		return element;
	}

}
