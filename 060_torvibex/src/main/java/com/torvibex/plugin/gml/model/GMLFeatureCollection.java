package com.torvibex.plugin.gml.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Encapsulation of a feature collection document.
 */
public final class GMLFeatureCollection {

	/**
	 * The encapsulated feature collection.
	 */
	private Element element;

	/**
	 * Creates a new instance of a GML feature collection from an Element.
	 * @param element the feature collection element.
	 */
	public GMLFeatureCollection(final Element element) {
		this.element = element;
	}

	/**
	 * Gets the feature collection element.
	 * @return the element of the feature collection.
	 */
	public final Element getElement() {
		return element;
	}

	/**
	 * Gets the exception of the related request.
	 * @return the exception or null.
	 */
	public final Element getException() {
		return XMLUtil.getChild(element, "Exception");
	}

	/**
	 * Gets the identifier of the possible related lock.
	 * @return the identifier of the related lock.
	 */
	public final String getLockId() {
		return XMLUtil.getAttribute(element, "lockId", null);
	}

	/**
	 * Gets the timestamp of the execution.
	 * @return the execution timestamp.
	 */
	public final String getTimeStamp() {
		return XMLUtil.getAttribute(element, "timeStamp", null);
	}

	/**
	 * Gets the number of features returned by the operation.
	 * @return the number of features (or null if no count is provided).
	 */
	public final Integer getNumberOfFeatures() {
		String numberOfFeatures = XMLUtil.getAttribute(element, "numberOfFeatures", null);

		// The attribute is read with a null default, so null here means the attribute is absent
		// rather than zero.
		if (numberOfFeatures == null) {
			return null;
		} else {
			// Integer.valueOf throws NumberFormatException if the attribute is present but not a
			// decimal integer.
			return Integer.valueOf(numberOfFeatures);
		}
	}

	/**
	 * Gets the members of the feature collection.
	 * @return the feature members.
	 */
	public final GMLFeatureMembers getFeatureMembers() {
		ArrayList<Element> elements = new ArrayList<Element>();

		// The single 'featureMembers' container is added before any 'featureMember' wrappers. The
		// list holds these wrapper elements, not the features themselves.
		Element featureMembers = XMLUtil.getChild(element, "featureMembers");
		if (featureMembers != null) {
			elements.add(featureMembers);
		}

		Element[] featureMember = XMLUtil.getChildren(element, "featureMember");
		// A null array is skipped, so a collection with neither wrapper gives an empty members
		// list.
		if (featureMember != null) {
			for (Element ft : featureMember) {
				elements.add(ft);
			}
		}

		return new GMLFeatureMembers(elements);
	}

}
