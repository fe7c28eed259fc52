/*
 * Tracks, for one viewer set at construction, the last mouse point and an active flag; the point
 * starts null and the flag false until the setters change them, and neither setter checks its
 * input.
 */
package com.torvibex.orbitx.uif.viewer.measure2.model;

import com.torvibex.orbitx.uif.viewer.ViewerComponent;

import java.awt.Point;

/**
 * Mouse on a viewer
 *
 */
public class MouseViewer {

	private ViewerComponent viewer;
	private Point mouse;
	private boolean active;

	public MouseViewer(ViewerComponent viewer) {
		this.viewer = viewer;
		this.mouse = null;
		this.active = false;
	}

	//-----------------------
	// getters and setters
	//-----------------------


	public ViewerComponent getViewer() {
		return viewer;
	}

	public Point getMouse() {
		return mouse;
	}

	public boolean isActive() {
		return active;
	}

	public void setMouse(Point p) {
		this.mouse = p;
	}

	public void setActive(boolean b) {
		this.active = b;
	}
}
