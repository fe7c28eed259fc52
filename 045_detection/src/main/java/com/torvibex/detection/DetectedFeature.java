/*
 * Holds one detection result: its model definition, CRS name, spatial object, named properties and
 * a quality score. No setters exist, so all of these are fixed at construction.
 */
package com.torvibex.detection;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.util.TreeMap;

public final class DetectedFeature {
	private ModelDefinition model;
	private String objectCRS;
	private SpatialInformationObject object;
	private TreeMap<String,Object> properties;
	private double quality;

	public DetectedFeature(ModelDefinition model,String objectCRS,SpatialInformationObject object,TreeMap<String,Object> properties,double quality) {
		this.model=model;
		this.objectCRS=objectCRS;
		this.object=object;
		this.properties=properties;
		this.quality=quality;
	}
	
	public final ModelDefinition getModel() { return this.model; }
	public final String getObjectCRS() { return this.objectCRS; }
	public final SpatialInformationObject getObject() { return this.object; }
	/**
	 * Returns the map instance passed to the constructor, so changes a caller makes show up in
	 * this feature; TreeMap keeps the keys sorted.
	 */
	public final TreeMap<String,Object> getProperties() { return this.properties; }
	public final double getQuality() { return this.quality; }
}
