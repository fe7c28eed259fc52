package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.orbit.core.coordinate.system.CRSElement;

import java.util.ArrayList;

/**
 * Basic information and list of CRS elements.
 */
final class CRSArea {

	private String name;
	private ArrayList<CRSElement> elements;

	/**
	 * Create a CRS area.
	 * 
	 * @param name
	 *            Name of the area
	 */
	public CRSArea(String name) {
		this.name = name;
		elements = new ArrayList<CRSElement>();
	}

	/**
	 * Return the name of this area.
	 * 
	 * @return Name of the area
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Return all available elements of this area.
	 * 
	 * @return List of elements
	 */
	public final CRSElement[] getCRSElements() {
		// Returns a new array on each call, so changing it does not change this area's list.
		return elements.toArray(new CRSElement[0]);
	}

	/**
	 * Add an element to this area.
	 * 
	 * @param element
	 *            element to be added
	 */
	public final void addCRSElement(CRSElement element) {
		// No null or duplicate check, so the same element can be added twice.
		elements.add(element);
	}

}
