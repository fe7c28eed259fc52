package com.torvibex.plugin.ogc.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Lists the operator names declared for scalar filtering, read from the DOM on each call.
 */
public final class OGCScalarCapabilities {

    /**
     * The base element.
     */
    private Element element;
    /**
	 * The version.
	 */
	private WSCVersion version;
	
	/**
	 * Creates a new instance of the <code>OGCScalarCapabilities</code> class
	 * with the specified base element.
	 *
	 * @param element The base element.
	 * @param version The version.
	 */
	public OGCScalarCapabilities(Element element, WSCVersion version) {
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
	 * Returns the array of the supported logical operators.
	 *
	 * @return The logical operators.
	 */
	public final String[] getLogicalOperators() {
		// A missing operator group yields an empty array rather than null, so callers can iterate
		// without a check. OGCFilterCapabilities instead returns null for missing sections.
		Element element = XMLUtil.getChild(this.element, "LogicalOperators");
		if (element == null) return new String[0];
		return XMLUtil.getChildValues(element, "LogicalOperator");
	}
	
	/**
	 * Returns the array of the supported comparison operators.
	 *
	 * @return The comparison operators.
	 */
	public final String[] getComparisonOperators() {
		Element element = XMLUtil.getChild(this.element, "ComparisonOperators");
		if (element == null) return new String[0];
		return XMLUtil.getChildValues(element, "ComparisonOperator");
	}
	
	/**
	 * Returns the array of the supported arithmetic operators.
	 *
	 * @return The arithmetic operators.
	 */
	public final String[] getArithmeticOperators() {
		Element element = XMLUtil.getChild(this.element, "ArithmeticOperators");
		if (element == null) return new String[0];
		return XMLUtil.getChildValues(element, "ArithmeticOperator");
	}
	
}
