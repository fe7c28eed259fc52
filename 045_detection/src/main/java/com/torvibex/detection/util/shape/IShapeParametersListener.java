package com.torvibex.detection.util.shape;

import java.io.File;

/**
 * Implementations receive the shape file after it has changed.
 */
public interface IShapeParametersListener {
	
	/**
	 * Get the shape file changed
	 * @param shapeFile
	 */
	public void changeShape(File shapeFile);
}
