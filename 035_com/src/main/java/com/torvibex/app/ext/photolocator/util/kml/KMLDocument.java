/*
 * A KML Document element that, after the common feature fields, writes every schema and then every
 * feature, each group in the order added.
 */
package com.torvibex.app.ext.photolocator.util.kml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class KMLDocument extends Feature<KMLDocument> implements I_Xml {

	private List<Feature<?>> features = new ArrayList<Feature<?>>();
	private List<Schema> schemas = new ArrayList<Schema>();

	public KMLDocument() {
		super(null);
	}

	public KMLDocument feature(Feature<?> f) {
		features.add(f);
		return this;
	}

	public KMLDocument schema(Schema s) {
		schemas.add(s);
		return this;
	}

	@Override
	public String getElementName() {
		return "Document";
	}

	@Override
	public Node addToNode(Node parent) {
		// Schemas are always written before features, however the schema and feature calls were
		// interleaved.
		Node element = super.addToNode(parent);
		
		for (Schema s : schemas) {
			s.addToNode(element);
		}
		for (Feature<?> f : features) {
			f.addToNode(element);
		}

		return element;
	}
}
