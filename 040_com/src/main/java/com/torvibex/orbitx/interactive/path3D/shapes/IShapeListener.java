/*
 * Callbacks that a shape chooser uses to find its shapes folder and report selection changes.
 */
package com.torvibex.orbitx.interactive.path3D.shapes;

import java.io.File;

public interface IShapeListener {	
	
	public File getShapesDirectory();	
	
	public void shapeChanged();
	
	public File getSelectedShapeFile();
}
