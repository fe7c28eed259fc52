package com.torvibex.tool.deviceattitude;

/**
 * Source of the attitude (orientation) of the device the program runs on, set by a host that has
 * such sensors. INSTANCE stays null where there is none, and the attitude handlers do nothing.
 */
public abstract class ADeviceAttitudeManager {

	/* The attitude manager of the host, or null. */
	public static ADeviceAttitudeManager INSTANCE = null;

	/* The latest attitude of the device. */
	public abstract DeviceAttitude getDeviceAttitude();

	/* The rotation of the screen in degrees (0, 90, 180 or 270). */
	public abstract double getScreenOrientation();
}
