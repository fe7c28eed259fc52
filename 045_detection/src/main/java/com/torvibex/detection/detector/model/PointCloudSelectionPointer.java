/*
 * Refers to a point cloud selection file with the same shape as PointCloudPointer: a file path, an
 * id that can be overridden, a position set later and attributes kept in insertion order.
 */
package com.torvibex.detection.detector.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.io.FileSystem;

import java.util.LinkedHashMap;

public final class PointCloudSelectionPointer {
	
	private String pointCloudSelectionFile;
	private String id;
	
	private CRSCoordinate position;
	
	/**
	 * Putting a definition that is already present replaces its value but keeps its first
	 * position.
	 */
	private LinkedHashMap<AttributeDefinition,Object> attributes;
	
	public PointCloudSelectionPointer(String pointCloudSelectionFile) {
		this.pointCloudSelectionFile = pointCloudSelectionFile;
		
		this.attributes = new LinkedHashMap<AttributeDefinition,Object>();
	}
	
	public final String getPointCloudSelectionFile() {
		return this.pointCloudSelectionFile;
	}
	
	public final String getId() {
		// An explicit id comes first; with none set, the name comes from the selection file path
		// via FileSystem.getName with false, recomputed on each call.
		if(this.id != null) {
			return this.id;
		} else {
			return FileSystem.getName(this.pointCloudSelectionFile, false);
		}
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final CRSCoordinate getPosition() {
		return this.position;
	}
	
	public final void setPosition(CRSCoordinate position) {
		this.position = position;
	}
	
	public final LinkedHashMap<AttributeDefinition,Object> getAttributes() {
		return this.attributes;
	}
	
	public final void addAttribute(AttributeDefinition attDef, Object value) {
		this.attributes.put(attDef, value);
	}
}
