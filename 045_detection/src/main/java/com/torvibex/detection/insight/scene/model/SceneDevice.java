/*
 * Stores one camera's intrinsic description as raw text values, keyed by the camera name given at
 * construction, which no setter can change. Every other field starts null and is filled through
 * its setter. The has... methods report whether a group of related values is complete, so a reader
 * can skip any group the scene did not supply. No value is parsed or checked here, so the numeric
 * format is left to whoever reads the values.
 */
package com.torvibex.detection.insight.scene.model;

public final class SceneDevice {
	
	// the name of the camera
	private String cameraName;
	
	// the type of the camera
	private String type;
	
	// width of the sensor
	private String dimensionsWidth;
	
	// height of the sensor
	private String dimensionsHeight;
	
	// the band in the camera (like RGB, Red, ...)
	private String band;
	
	// internal parameter
	private String principalPointX;
	
	// internal parameter
	private String principalPointY;
	
	// internal parameter
	private String focalLength;
	
	// internal parameter
	private String radialDistortionK1;
	
	// internal parameter
	private String radialDistortionK2;
	
	// internal parameter
	private String radialDistortionK3;
	
	// internal parameter
	private String tangentialDistortionP1;
	
	// internal parameter
	private String tangentialDistortionP2;
	
	// internal parameter
	private String aspectRatio;
	
	// internal parameter
	private String skew;
	
	/**
	 * Only the camera name is set, so a new device reports false from every has... check until all
	 * values of that group are set.
	 */
	public SceneDevice(String cameraName) {
		this.cameraName = cameraName;
	}
	
	public final String getCameraName() {
		return cameraName;
	}
	
	public final String getType() {
		return type;
	}
	
	public final void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Both width and height must be non-null: setting only the width, for example "4000", still
	 * gives false.
	 */
	public final boolean hasDimensions() {
		return dimensionsWidth != null && dimensionsHeight != null;
	}
	
	public final String getDimensionsWidth() {
		return dimensionsWidth;
	}
	
	public final void setDimensionsWidth(String dimensionsWidth) {
		this.dimensionsWidth = dimensionsWidth;
	}
	
	public final String getDimensionsHeight() {
		return dimensionsHeight;
	}

	public final void setDimensionsHeight(String dimensionsHeight) {
		this.dimensionsHeight = dimensionsHeight;
	}
	
	public final String getBand() {
		return band;
	}
	
	public final void setBand(String band) {
		this.band = band;
	}
	
	/**
	 * Needs both X and Y. The focal length is outside this check and has no has... method, so a
	 * null from getFocalLength is the only sign that it is missing.
	 */
	public final boolean hasPrincipalPoint() {
		return principalPointX != null && principalPointY != null;
	}
	
	public final String getPrincipalPointX() {
		return principalPointX;
	}

	public final void setPrincipalPointX(String principalPointX) {
		this.principalPointX = principalPointX;
	}

	public final String getPrincipalPointY() {
		return principalPointY;
	}

	public final void setPrincipalPointY(String principalPointY) {
		this.principalPointY = principalPointY;
	}

	public final String getFocalLength() {
		return focalLength;
	}

	public final void setFocalLength(String focalLength) {
		this.focalLength = focalLength;
	}
	
	/**
	 * All three coefficients K1, K2 and K3 must be set; a device with only K1 and K2 reports
	 * false.
	 */
	public final boolean hasRadialDistortion() {
		return radialDistortionK1 != null && radialDistortionK2 != null && radialDistortionK3 != null;
	}
	
	public final String getRadialDistortionK1() {
		return radialDistortionK1;
	}

	public final void setRadialDistortionK1(String radialDistortionK1) {
		this.radialDistortionK1 = radialDistortionK1;
	}

	public final String getRadialDistortionK2() {
		return radialDistortionK2;
	}

	public final void setRadialDistortionK2(String radialDistortionK2) {
		this.radialDistortionK2 = radialDistortionK2;
	}

	public final String getRadialDistortionK3() {
		return radialDistortionK3;
	}

	public final void setRadialDistortionK3(String radialDistortionK3) {
		this.radialDistortionK3 = radialDistortionK3;
	}
	
	/**
	 * True only when both P1 and P2 are non-null.
	 */
	public final boolean hasTangentialDistortion() {
		return tangentialDistortionP1 != null && tangentialDistortionP2 != null;
	}

	public final String getTangentialDistortionP1() {
		return tangentialDistortionP1;
	}

	public final void setTangentialDistortionP1(String tangentialDistortionP1) {
		this.tangentialDistortionP1 = tangentialDistortionP1;
	}

	public final String getTangentialDistortionP2() {
		return tangentialDistortionP2;
	}

	public final void setTangentialDistortionP2(String tangentialDistortionP2) {
		this.tangentialDistortionP2 = tangentialDistortionP2;
	}

	/**
	 * Aspect ratio and skew, like the focal length, have no has... check; a null return means the
	 * value was never set.
	 */
	public final String getAspectRatio() {
		return aspectRatio;
	}

	public final void setAspectRatio(String aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public final String getSkew() {
		return skew;
	}

	public final void setSkew(String skew) {
		this.skew = skew;
	}
}
