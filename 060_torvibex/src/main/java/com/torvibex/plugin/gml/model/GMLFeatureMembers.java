package com.torvibex.plugin.gml.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Representation of feature members in a GML feature collection.
 */
public final class GMLFeatureMembers {

	/**
	 * The Elements of this 'collection'.
	 */
	private ArrayList<Element> elements;

	/**
	 * Creates a new 'collection' of GML features.
	 * @param elements the collection of features (or elements) as available from the GML feature member object.
	 */
	public GMLFeatureMembers(final ArrayList<Element> elements) {
		// The given list is stored as is, so later changes by the caller show through here and in
		// getElements.
		this.elements = elements;
	}

	/**
	 * Gets the features or generic elements available from the 'featureMember' and 'featureMembers' directives.
	 * @return a collection of features.
	 */
	public final ArrayList<Element> getElements() {
		return elements;
	}

	/**
	 * Gets the actual features available within this collection.
	 * @return an array of GML features.
	 */
	public final GMLFeature[] getFeatures() {
		ArrayList<GMLFeature> features = new ArrayList<GMLFeature>();
		for (Element e : elements) {
			// Every child of every wrapper becomes a feature, so a 'featureMembers' container
			// contributes all of its children.
			for (Element el : XMLUtil.getAllChildren(e)) {
				features.add(new GMLFeature(el));
			}
		}
		return features.toArray(new GMLFeature[0]);
	}

}
