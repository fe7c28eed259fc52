package com.torvibex.app.torvibex.tool.search_geocode;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;

import java.util.ArrayList;

/**
 * Geocode control base class
 */
public abstract class GeocodeControl 
{	
	/**
	 * Get name
	 * 
	 * @return name
	 */
	public abstract String getName();
	
	/**
	 * Get action
	 * 
	 * @return action
	 */
	public abstract String getAction();
	
	/**
	 * First show second field?
	 * 
	 * @return result, true = first show
	 */
	public abstract boolean showSecondField();
	
	/**
	 * Has one attribute value?
	 * 
	 * @return one attribute value
	 */
	public abstract String hasOneAttributeValue();
	
	/**
	 * Load suggestions from server
	 * 
	 * @param text text search string
	 * @param crsCenter center coordinate
	 * @return list of suggestion results
	 */
	public abstract ArrayList<SuggestionResult> loadSuggestions(String text, CRSCoordinate crsCenter);
	
	/**
	 * Load geocode from server
	 * 
	 * @param text text search string
	 * @param attrValue optional attribute value
	 * @param crsCenter center coordinate
	 * @return list of geocode results
	 */
	public abstract ArrayList<GeocodeResult> loadGeocode(String text, String attrValue, CRSCoordinate crsCenter);
	
}
