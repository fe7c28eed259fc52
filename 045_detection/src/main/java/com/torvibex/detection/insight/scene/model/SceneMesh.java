package com.torvibex.detection.insight.scene.model;

/**
 * Only the path is stored. It is fixed at construction and has no setter.
 */
public final class SceneMesh {
	
	// path of the mesh file
	private String path;
	
	public SceneMesh(String path) {
		this.path = path;
	}
	
	public final String getPath() {
		return path;
	}
}
