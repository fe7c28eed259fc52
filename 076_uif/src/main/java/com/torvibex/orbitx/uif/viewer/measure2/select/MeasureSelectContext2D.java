package com.torvibex.orbitx.uif.viewer.measure2.select;

import java.awt.Point;

/**
 * Interface implemented by a class to use the 2D by ray intersection selecting and measuring feature of the map viewer.
 * 
 */
public interface MeasureSelectContext2D
{
	
	/**
	 * Try to select or measure an object indicated by the specified mouse click point on the map. Use the
	 * specified context to accept, reject or open a menu for the possible one or more found objects.
	 */
	public void tryToMeasureSelectOnMap2D(Point mousePoint);
	
	/**
	 * Clear the measure selection (highlighted object).
	 */
	public void clearMeasureSelectionOnMap2D();

	/**
	 * Return true if one or more objects are selected for measure.
	 */
	public boolean hasMeasureSelectionOnMap2D();

	/**
	 * Open a dialog or menu to decide what to do with the selected objects.
	 */
	public void doMeasureSelectOnMap2D();

}
