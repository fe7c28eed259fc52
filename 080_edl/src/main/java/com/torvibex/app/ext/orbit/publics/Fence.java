/*
 * Holds a fence's state for FenceEditor: a path that is null when empty, and a visible flag that
 * starts true and is set apart from the path.
 */
package com.torvibex.app.ext.orbit.publics;

import com.torvibex.orbit.core.spath.SPath;

/**
 * A fence of a fence editor: the path the user draws on the map, and whether it is shown.
 */
public final class Fence {

	/** The path, null when there is none. */
	private SPath path;

	private boolean visible = true;

	/** The path, or null when the fence is empty. */
	public SPath getPath() {
		return path;
	}

	public void setPath(SPath path) {
		this.path = path;
	}

	/** Empty the fence. */
	public void clearPath() {
		path = null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
