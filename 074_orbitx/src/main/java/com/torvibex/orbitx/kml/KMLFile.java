/*
 * Writes the root kml element with its namespace and then its single feature, and reads that
 * feature back. Reading resolves the feature's class through Feature's subtype map.
 */
package com.torvibex.orbitx.kml;

import com.torvibex.orbitx.kml.feature.Feature;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The root "kml" element of a KML document, holding one feature (usually a Document).
 */
public class KMLFile extends DefaultKMLElement {

	/** The namespace of KML 2.2. */
	public static final String NAMESPACE = "http://www.opengis.net/kml/2.2";

	private Feature feature;

	public KMLFile() {
		super(null);
	}

	public Feature getFeature() {
		return feature;
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public KMLFile feature(Feature feature) {
		this.feature = feature;
		return this;
	}

	@Override
	public String getElementName() {
		return "kml";
	}

	@Override
	public Node serialize(Node parent) {
		Element node = (Element) super.serialize(parent);
		// The namespace is set as a plain attribute on the element.
		node.setAttribute("xmlns", NAMESPACE);
		if (feature != null) {
			feature.serialize(node);
		}
		return node;
	}

	@Override
	public void deserialize(Node node) throws Exception {
		super.deserialize(node);
		// Only the first child whose name is in the map is kept. Without one, feature becomes
		// null.
		feature = (Feature) ReadUtilities.readChildMap(node, Feature.getSubtypeMap());
	}
}
