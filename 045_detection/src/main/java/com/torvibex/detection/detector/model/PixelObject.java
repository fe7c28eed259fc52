/*
 * Wraps one detected object, held as an untyped spatial value, with an ordered map of named extra
 * attributes that callers can extend after construction.
 */
package com.torvibex.detection.detector.model;

import java.util.LinkedHashMap;

public final class PixelObject {
	
	private Object spatialObject;
	private LinkedHashMap<String,Object> additionalAttributes;
	
	public PixelObject(Object spatialObject, LinkedHashMap<String,Object> additionalAttributes) {
		this.spatialObject = spatialObject;
		
		// Null becomes an empty map so addAdditionalAttribute never meets null; a given map is
		// shared, not copied.
		if(additionalAttributes == null) {
			this.additionalAttributes = new LinkedHashMap<String,Object>();
		} else {
			this.additionalAttributes = additionalAttributes;
		}
	}
	
	public final Object getSpatialObject() {
		return this.spatialObject;
	}
	
	public final LinkedHashMap<String,Object> getAdditionalAttributes() {
		return this.additionalAttributes;
	}
	
	public final void addAdditionalAttribute(String name, Object value) {
		this.additionalAttributes.put(name, value);
	}
}
