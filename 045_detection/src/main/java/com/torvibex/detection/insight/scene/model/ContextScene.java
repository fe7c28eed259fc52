/*
 * Holds one scene's inputs: photos that share one coordinate reference and one positioning level,
 * camera devices, and point cloud and mesh files. The constructor makes all four lists empty, so
 * the has... checks never meet a null list. The CRS and the positioning level stay null until they
 * are set.
 */
package com.torvibex.detection.insight.scene.model;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;

import java.util.ArrayList;

public final class ContextScene {
	
	// the photos
	private ArrayList<ScenePhoto> photos;
	
	// in which CRS are the photos' external parameters
	private CRSSpatialBounds photoCollectionCRS;
	
	// the accuracy level of the camera positions
	private String positioningLevel;
	
	// the cameras intrinsic parameters
	private ArrayList<SceneDevice> devices;
	
	// the point clouds files
	private ArrayList<ScenePointCloud> pointClouds;
	
	// the mesh files
	private ArrayList<SceneMesh> meshes;
	
	public ContextScene() {
		photos = new ArrayList<ScenePhoto>();
		devices = new ArrayList<SceneDevice>();
		pointClouds = new ArrayList<ScenePointCloud>();
		meshes = new ArrayList<SceneMesh>();
	}
	
	public final boolean hasPhotoCollection() {
		return photos.size() > 0;
	}
	
	/**
	 * Returns the scene's own list rather than a copy, so edits made through it and addPhoto calls
	 * change the same photos.
	 */
	public final ArrayList<ScenePhoto> getPhotoCollection() {
		return photos;
	}
	
	public final void addPhoto(ScenePhoto photo) {
		photos.add(photo);
	}
	
	/**
	 * Null until setPhotoCollectionCRS is called, because the constructor leaves it unset.
	 */
	public final CRSSpatialBounds getPhotoCollectionCRS() {
		return photoCollectionCRS;
	}
	
	public final void setPhotoCollectionCRS(CRSSpatialBounds photoCollectionCRS) {
		this.photoCollectionCRS = photoCollectionCRS;
	}
	
	public final String getPositioningLevel() {
		return positioningLevel;
	}
	
	public final void setPositioningLevel(String positioningLevel) {
		this.positioningLevel = positioningLevel;
	}
	
	public final boolean hasDevices() {
		return devices.size() > 0;
	}
	
	/**
	 * Like the other collection getters, this hands out the live list.
	 */
	public final ArrayList<SceneDevice> getDevices() {
		return devices;
	}
	
	public final void addDevice(SceneDevice device) {
		devices.add(device);
	}
	
	public final boolean hasPointCloudCollection() {
		return pointClouds.size() > 0;
	}
	
	public final ArrayList<ScenePointCloud> getPointCloudCollection() {
		return pointClouds;
	}
	
	public final void addPointCloud(ScenePointCloud pointCloud) {
		pointClouds.add(pointCloud);
	}
	
	public final boolean hasMeshCollection() {
		return meshes.size() > 0;
	}
	
	public final ArrayList<SceneMesh> getMeshCollection() {
		return meshes;
	}
	
	public final void addMesh(SceneMesh mesh) {
		meshes.add(mesh);
	}
}
