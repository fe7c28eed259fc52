package com.torvibex.plugin.ogc.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Read-only view over a filter capabilities element. Nothing is parsed up front: each getter
 * queries the DOM when called, so later changes to the element are seen.
 */
public final class OGCFilterCapabilities {

    /**
     * The base element.
     */
    private Element element;
    /**
	 * The version.
	 */
	private WSCVersion version;
	
	/**
	 * Creates a new instance of the <code>OGCFilterCapabilities</code> class
	 * with the specified base element.
	 *
	 * @param element The base element.
	 * @param version The version.
	 */
	public OGCFilterCapabilities(Element element, WSCVersion version) {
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
	 * Returns the spatial capabilities, or <code>null</code> if no  spatial
	 * capabilities are supported.
	 *
	 * @return The spatial capabilities.
	 */
	public final OGCSpatialCapabilities getSpatialCapabilities() {
		// A new wrapper is built on every call and carries this object's version. Null means the
		// child element is absent, not that it is empty.
		Element element = XMLUtil.getChild(this.element, "Spatial_Capabilities");
		if (element == null) return null;
		return new OGCSpatialCapabilities(element, version);
	}
	
	/**
	 * Returns the scalar capabilities, or <code>null</code> if no  scalar
	 * capabilities are supported.
	 *
	 * @return The scalar capabilities.
	 */
	public final OGCScalarCapabilities getScalarCapabilities() {
		Element element = XMLUtil.getChild(this.element, "Scalar_Capabilities");
		if (element == null) return null;
		return new OGCScalarCapabilities(element, version);
	}
	
	/**
	 * Returns the Id capabilities, or <code>null</code> if no Id capabilities
	 * are supported.
	 *
	 * @return The Id capabilities.
	 */
	public final OGCIdCapabilities getIdCapabilities() {
		Element element = XMLUtil.getChild(this.element, "Id_Capabilities");
		if (element == null) return null;
		return new OGCIdCapabilities(element, version);
	}
	
}
