package com.torvibex.plugin.ogc.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import org.w3c.dom.Element;

/**
 * Wraps one element whose text holds the X and Y ordinates separated by a space, e.g. "12.5 41.9"
 * gives X 12.5 and Y 41.9.
 */
public final class OGCPosition2D {
	
    /**
     * The base element.
     */
    private Element element;
    /**
	 * The version.
	 */
	private WSCVersion version;
	
	/**
	 * Creates a new instance of the <code>OGCPosition2D</code> class
	 * using the specified element as base element.
	 *
	 * @param element The base element.
	 * @param version The version.
	 */
	public OGCPosition2D(Element element, WSCVersion version) {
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
	 * Returns the X coordinate.
	 *
	 * @return The X coordinate.
	 */
	public final double getLongitude() {
		// The text is read and split again on every call, with "0 0" supplied as the default when
		// reading the value.
		String []ordinates = Strings.split(XMLUtil.getValue(element, "0 0"), " ");
		return Numbers.getDouble(ordinates[0], 0.0);
	}
	
	/**
	 * Returns the Y coordinate.
	 *
	 * @return The Y coordinate.
	 */
	public final double getLatitude() {
		String []ordinates = Strings.split(XMLUtil.getValue(element, "0 0"), " ");
		return Numbers.getDouble(ordinates[1], 0.0);
	}
	
}
