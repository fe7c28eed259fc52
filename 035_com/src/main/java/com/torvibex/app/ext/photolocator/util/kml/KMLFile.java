package com.torvibex.app.ext.photolocator.util.kml;

import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLFile implements I_Xml{
	
	private Feature<?> feature;
	private NetworkLinkControl networkLinkControl;
	private String hint;

	/**
	 * With nothing set, only the root kml element is written.
	 */
	public KMLFile(){ }
	
	/**
	 * The feature must be either a document, a folder, a placemark or a networklink.
	 * @param feature
	 * @param networkLinkControl
	 */
	public KMLFile(Feature<?> feature, NetworkLinkControl networkLinkControl) {
		this.feature = feature;
		this.networkLinkControl = networkLinkControl;
	}
	
	/**
	 * The feature must be either a document, a folder, a placemark or a networklink.
	 * @param feature
	 * @return this KML file
	 */
	public KMLFile feature(Feature<?> feature) {
		this.feature = feature;
		return this;
	}
	
	/**
	 * @param networkLinkControl
	 * @return this KML file
	 */
	public KMLFile networkLinkControl(NetworkLinkControl networkLinkControl) {
		this.networkLinkControl = networkLinkControl;
		return this;
	}
	
	/**
	 * 
	 * @param hint
	 * @return this KML file
	 */
	public KMLFile hint(String hint) {
		this.hint = hint;
		return this;
	}

	@Override
	public Node addToNode(Node parent) {
		Element element = XMLDocuments.appendElement(parent, "kml", null);
		// The namespace is set as a plain attribute on the root element.
		element.setAttribute("xmlns", "http://earth.google.com/kml/2.0");
		if (hint != null) {
			element.setAttribute("hint", hint);
		}
		// The network link control is written before the single feature.
		if (networkLinkControl != null) {
			networkLinkControl.addToNode(element);
		}
		if (feature != null) {
			feature.addToNode(element);
		}
		return element;
	}

}
