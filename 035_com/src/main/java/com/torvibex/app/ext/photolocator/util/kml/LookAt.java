/*
 * Builds a KML LookAt element in which each of six view values is written only once it has been
 * set, always in the same order.
 */
package com.torvibex.app.ext.photolocator.util.kml;

import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LookAt implements I_Xml {

	/**
	 * Boxed so that null marks a value never set, which is then skipped on output.
	 */
	private Double longitude, latitude, altitude, range, tilt, heading;

	public LookAt() {

	}
	
	public LookAt lon(double lon) {
		this.longitude = lon;
		return this;
	}
	
	public LookAt lat(double lat) {
		this.latitude = lat;
		return this;
	}
	
	public LookAt alt(double alt) {
		this.altitude = alt;
		return this;
	}
	
	public LookAt range(double range) {
		this.range = range;
		return this;
	}
	
	public LookAt tilt(double tilt) {
		this.tilt = tilt;
		return this;
	}
	
	public LookAt heading(double heading) {
		this.heading = heading;
		return this;
	}
	
	@Override
	public Node addToNode(Node parent) {
		// The element is appended even when no value is set, which leaves an empty LookAt.
		Element element = XMLDocuments.appendElement(parent, "LookAt", null);
		
		if (longitude != null) {
			// Concatenation uses the text form of Double, so lon(7) writes "7.0".
			XMLDocuments.appendElement(element, "longitude", ""+longitude);
		}
		if (latitude != null) {
			XMLDocuments.appendElement(element, "latitude", ""+latitude);
		}
		if (altitude != null) {
			XMLDocuments.appendElement(element, "altitude", ""+altitude);
		}
		if (range != null) {
			XMLDocuments.appendElement(element, "range", ""+range);
		}
		if (tilt != null) {
			XMLDocuments.appendElement(element, "tilt", ""+tilt);
		}
		if (heading != null) {
			XMLDocuments.appendElement(element, "heading", ""+heading);
		}
		
		return element;
	}
}
