package com.torvibex.app.ext.oblique.publics;

/**
 * Interface used to notify when a measurement was made.
 */
public interface IMeasureObliqueListener {

	/**
	 * This method is called when an object was measured; the viewer gives its position, object
	 * and CRS.
	 */
	void measuredObject(IObliqueViewer obliqueViewer);
}
