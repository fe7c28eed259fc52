package com.torvibex.detection.insight.scene.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * The camera name, device id and pose id are stored separately, and nothing here checks that they
 * agree.
 */
public final class ScenePhoto {
	
	// name of the camera with which this photo was taken
	private String cameraName;
	
	// location of the photo
	private String imagePath;
	
	// the pose of the photo, as described in the scene
	private ScenePose pose;
	
	// id of the device of the photo
	private String deviceId;
	
	// id of the pose of the photo
	private String poseId;
	
	public ScenePhoto(String cameraName, String imagePath) {
		this.cameraName = cameraName;
		this.imagePath = imagePath;
	}
	
	public final String getCameraName() {
		return cameraName;
	}
	
	public final String getImagePath() {
		return imagePath;
	}
	
	public final boolean hasPose() {
		return pose != null;
	}
	
	public final void setPose(ScenePose pose) {
		this.pose = pose;
	}
	
	/**
	 * Delegates to the pose, so it throws NullPointerException unless hasPose is true. The same
	 * applies to getRotation.
	 */
	public final CRSCoordinate getCenter() {
		return pose.getCenter();
	}
	
	public final OPoint3D getRotation() {
		return pose.getRotation();
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getPoseId() {
		return poseId;
	}

	public final void setPoseId(String poseId) {
		this.poseId = poseId;
	}
}
