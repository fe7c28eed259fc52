package com.torvibex.plugin.ogc.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Lists the geometry operands and spatial operators declared, read from the DOM on each call.
 */
public final class OGCSpatialCapabilities {

    /**
     * The base element.
     */
    private Element element;
    /**
	 * The version.
	 */
	private WSCVersion version;
	
	/**
	 * Creates a new instance of the <code>OGCSpatialCapabilities</code> class
	 * with the specified base element.
	 *
	 * @param element The base element.
	 * @param version The version.
	 */
	public OGCSpatialCapabilities(Element element, WSCVersion version) {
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
	 * Returns the array of the supported geometry operands.
	 *
	 * @return The geometry operands.
	 */
	public final String[] getGeometryOperands() {
		// A missing group yields an empty array, never null. The spatial operators below follow
		// the same rule.
		Element element = XMLUtil.getChild(this.element, "GeometryOperands");
		if (element == null) return new String[0];
		return XMLUtil.getChildValues(element, "GeometryOperand");
	}
	
	/**
	 * Returns the array of the supported spatial operators.
	 *
	 * @return The spatial operators.
	 */
	public final String[] getSpatialOperators() {
		Element element = XMLUtil.getChild(this.element, "SpatialOperators");
		if (element == null) return new String[0];
		return XMLUtil.getChildValues(element, "SpatialOperator");
	}
	
}
