/*
 * Keeps the label boxes that createBounds built from one segmentation file, with its config and
 * path. ImageSegmentationObject keeps one per loaded file when a dimension is given and finds it
 * by detector name to delete or mark boxes. deleteSegmentationBoxes removes the whole entry.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.detection.detector.model.SegmentationConfigObject;

import java.util.ArrayList;

//==================================================================
//Class managing segmentation rectangles arraylist
//which are created from segmentation files
//==================================================================
public final class SegmentationRectangles
{
	private SegmentationConfigObject configObject;
	private String    fileName;
	/**
	 * Live list: deleteSegmentationBox removes boxes from the nested lists in place rather than
	 * building new ones.
	 */
	private ArrayList<SegmentationBounds> bounds;
//==========================================================================================================================================================================================================
public SegmentationRectangles(SegmentationConfigObject configObject, String fileName, ArrayList<SegmentationBounds> bounds)
{
	this.configObject = configObject;
	this.fileName = fileName;
	this.bounds = bounds;
}
//==================================================================
public final SegmentationConfigObject getConfigObject()
{
	return configObject;
}
//==================================================================
public final String getDetectorName()
{
	return configObject.getDetectorName();
}
//==================================================================
public final String getFileName()
{
	return fileName;
}
//==================================================================
public final ArrayList<SegmentationBounds> getBounds()
{
	return bounds;
}
//==========================================================================================================================================================================================================
}
