package com.torvibex.detection;

import java.awt.Color;

/**
 * Display parameters shared by the detection overlays. Not instantiable.
 */
public final class DetectionParameters {

	/**
	 * Colour of detection overlays (hit boxes, snapshot overlays) when none is chosen.
	 */
	public static final Color OVERLAYS_COLOR_DEFAULT=Color.YELLOW;

	/**
	 * Not instantiable; constants only.
	 */
	private DetectionParameters() {
	}
}
