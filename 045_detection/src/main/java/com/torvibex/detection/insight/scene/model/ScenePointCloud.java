package com.torvibex.detection.insight.scene.model;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;

public final class ScenePointCloud {
	
	// name of the point cloud
	private String name;
	
	// the location of the point cloud
	private String path;
	
	// the spatial location of the point cloud
	private CRSSpatialBounds boundingBoxCRS;
	
	public ScenePointCloud(String name, String path, CRSSpatialBounds boundingBoxCRS) {
		this.name = name;
		this.path = path;
		this.boundingBoxCRS = boundingBoxCRS;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getPath() {
		return path;
	}
	
	/**
	 * Delegates to the bounds, so a null bounding box given to the constructor makes this throw
	 * NullPointerException.
	 */
	public final String getCRS() {
		return boundingBoxCRS.getCRS();
	}
	
	public final CRSSpatialBounds getBoundingBoxCRS() {
		return boundingBoxCRS;
	}
}
