/*
 * Groups a list of SPath bounds with the config and file they belong to.
 * ImageSegmentationObject.addPixelBounds creates one per call, and clearPixels drops them all.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;

//==================================================================
//Class indicating pixels of an image for segmentation by panel pixels
//==================================================================
public final class SegmentationPixels
{
	private SegmentationConfigObject configObject;
	private String    fileName;
	/**
	 * Stored as the caller passed it, so later changes to that list show up here.
	 */
	private ArrayList<SPath>  bounds;
//==========================================================================================================================================================================================================
public SegmentationPixels(SegmentationConfigObject configObject, String fileName, ArrayList<SPath> bounds)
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
	// Reads the name from the config, so a null config makes this call throw.
	return configObject.getDetectorName();
}
//==================================================================
public final String getFileName()
{
	return fileName;
}
//==================================================================
public final ArrayList<SPath> getBounds()
{
	return bounds;
}
//==========================================================================================================================================================================================================
}
