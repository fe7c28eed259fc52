package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.util.TreeMap;

/**
 * Utilities for the overlay properties of viewport components.
 */
public final class ViewportPropertiesUtil {

	
	/**
	 * Sets the property HIDDEN_MAP_2D to signal that overlays should
	 * be
	 * hidden in the map 2D View.
	 * 
	 * @param component The component where the property will be added.
	 */
	public static void setOverlayPropertyHiddenMap2D(I_ViewportComponent component) {
		if (component == null) {
			return;
		}
		TreeMap<String, Object> propertyMap = component.getOverlayProperties();
		// The same key must be used in all three methods. The map is the one ViewportComponent
		// passes to its overlays on every paint.
		propertyMap.put("HIDDEN_MAP_2D", Boolean.TRUE);
	}

	/**
	 * Removes the property HIDDEN_MAP_2D from the overlay properties of this
	 * ViewportComponent.
	 * 
	 * @param component The component where the property will be removed.
	 * 
	 */
	public static void removeOverlayPropertyHiddenMap2D(I_ViewportComponent component) {
		if (component == null) {
			return;
		}
		TreeMap<String, Object> propertyMap = component.getOverlayProperties();
		propertyMap.remove("HIDDEN_MAP_2D");
	}

	/**
	 * Returns true if this overlay needs to be hidden when the map2D view is
	 * build
	 * 
	 * @param properties The properties that could hold a boolean value indicating
	 *                   if the view needs to be hidden.
	 * @return true if this overlay needs to be hidden when the map2D view is
	 *         build
	 */
	public static boolean hiddenOnMap2D(TreeMap<String, Object> properties) {
		if (properties == null) {
			return false;
		}
		// A missing map or a missing key both mean the overlay is not hidden.
		Object o = properties.get("HIDDEN_MAP_2D");
		if (o == null) {
			return false;
		}
		// Boolean.FALSE gives false, and a value of any other type throws ClassCastException.
		return ((Boolean) o);
	}
}
