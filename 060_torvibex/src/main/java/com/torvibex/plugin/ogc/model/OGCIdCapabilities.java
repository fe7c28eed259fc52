package com.torvibex.plugin.ogc.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Id capabilities are exposed as raw elements rather than as strings.
 */
public final class OGCIdCapabilities {

    /**
     * The base element.
     */
    private Element element;
    /**
	 * The version.
	 */
	private WSCVersion version;
	
	/**
	 * Creates a new instance of the <code>OGCIdCapabilities</code> class
	 * with the specified base element.
	 *
	 * @param element The base element.
	 * @param version The version.
	 */
	public OGCIdCapabilities(Element element, WSCVersion version) {
		this.element = element;
		this.version = version;
	}

	/**
	 * Returns the element associated with this object.
	 *
	 * @return The element.
	 */
	public final Element getElement() {
		return element;
	}

	/**
	 * Returns the version of this object.
	 *
	 * @return The version.
	 */
	public final WSCVersion getVersion() {
		return version;
	}
	
	/**
	 * Returns the Id capabilities values.
	 *
	 * @return The Id capabilities values.
	 */
	public final Element[] getValues() {
		// Returns every child element whatever its name, so the caller must inspect the names
		// itself.
		return XMLUtil.getAllChildren(element);
	}
	
}
