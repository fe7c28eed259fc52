/*
 * Base for KML features: each subclass names its element, and chained setters fill optional fields
 * that addToNode writes as child elements. Every setter returns this cast to E, so a subclass
 * declared as Feature of itself keeps its own type through a chain such as new
 * Folder().name("a").visibility(true), and subclasses append their own children after these.
 */
package com.torvibex.app.ext.photolocator.util.kml;

import com.torvibex.app.ext.photolocator.util.kml.style.StyleSelector;
import com.torvibex.app.ext.photolocator.util.kml.time.TimePrimitive;
import com.torvibex.app.ext.photolocator.util.kml.time.TimeStamp;
import com.torvibex.tool.XMLDocuments;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class Feature<E extends Feature<?>> implements I_Xml{

	private String id;
	private TimePrimitive timestamp;
	private String snippet, name, description, styleUrl;
	/**
	 * Boxed so that null means never set, in which case no visibility element is written.
	 */
	private Boolean visibility;
	/**
	 * Created on the first style call and stays null until then; styles are written in the order
	 * they were added.
	 */
	private List<StyleSelector> styles;
	private LookAt lookAt;

	protected Feature() {
		
	}
	
	protected Feature(String id) {
		this.id = id;
	}
	
	/**
	 * The unchecked cast holds only when E is the subclass itself, as Folder, Placemark and
	 * KMLDocument declare.
	 */
	@SuppressWarnings("unchecked")
	public E id(String v) {
		this.id = v;
		return (E) this;
	}

	@SuppressWarnings("unchecked")
	public E timestamp(TimeStamp ts) {
		this.timestamp = ts;
		return (E) this;
	}

	@SuppressWarnings("unchecked")
	public E timestamp(long ts) {
		// The long is wrapped in a new TimeStamp, which decides how it is written.
		this.timestamp = new TimeStamp(ts);
		return (E) this;
	}
	
	@SuppressWarnings("unchecked")
	public E snippet(String v) {
		this.snippet = v;
		return (E) this;
	}
	
	@SuppressWarnings("unchecked")
	public E name(String v) {
		this.name = v;
		return (E) this;
	}

	@SuppressWarnings("unchecked")
	public E visibility(boolean v) {
		this.visibility = v;
		return (E) this;
	}

	@SuppressWarnings("unchecked")
	public E description(String v) {
		this.description = v;
		return (E) this;
	}

	@SuppressWarnings("unchecked")
	public E styleUrl(String v) {
		this.styleUrl = v;
		return (E) this;
	}

	@SuppressWarnings("unchecked")
	public E lookAt(LookAt l) {
		this.lookAt = l;
		return (E) this;
	}

	@SuppressWarnings("unchecked")
	public E style(StyleSelector s) {
		if (this.styles == null) {
			this.styles = new ArrayList<StyleSelector>();
		}
		this.styles.add(s);
		return (E) this;
	}

	public abstract String getElementName();

	@Override
	public Node addToNode(Node parent) {
		// Children are written in the order name, visibility, description, Snippet, styleUrl, LookAt, styles,
		// time, and null fields are left out. Subclasses append their own children after these.
		Element element = XMLDocuments.appendElement(parent, getElementName(), null);
		if (id != null) {
			element.setAttribute("id", id);
		}
		if (name != null) {
			XMLDocuments.appendElement(element, "name", name);
		}
		if (visibility != null) {
			// true is written as "1" and false as "0".
			XMLDocuments.appendElement(element, "visibility", visibility ? "1" : "0");
		}
		if (description != null) {
			XMLDocuments.appendElement(element, "description", description);
		}
		if (snippet != null) {
			XMLDocuments.appendElement(element, "Snippet", ""+snippet);
		}
		if (styleUrl != null) {
			XMLDocuments.appendElement(element, "styleUrl", ""+styleUrl);
		}
		if (lookAt != null) {
			lookAt.addToNode(element);
		}
		if (styles != null) {
			for (StyleSelector s : styles) {
				s.addToNode(element);
			}
		}
		if (timestamp != null) {
			timestamp.addToNode(element);
		}

		return element;
	}
}
