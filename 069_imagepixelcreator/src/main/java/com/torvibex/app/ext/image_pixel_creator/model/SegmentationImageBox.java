/*
 * Identifies one chosen box by detector name and sequence; deleteSegmentationBox matches these two
 * values against the loaded rectangles to find the box to remove.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.orbit.core.spath.SPath;

//==================================================================
//Class managing selected image detection rectangles
//on a panorama
//==================================================================
public final class SegmentationImageBox
{
	private String    detectorName;
	/**
	 * Must equal the sequence that createBounds gave the box for the same detector, or
	 * deleteSegmentationBox finds nothing and returns false.
	 */
	private int       sequence;
	private SPath     imageBox;        //image bounds of the selected image detection rectangle
//==========================================================================================================================================================================================================
public SegmentationImageBox(String detectorName, int sequence, SPath imageBox)
{
	this.detectorName = detectorName;
	this.sequence = sequence;
	this.imageBox = imageBox;
}
//==================================================================
public final String getDetectorName()
{
	return detectorName;
}
//==================================================================
public final int getSequence()
{
	return sequence;
}
//==================================================================
public final SPath getImageBox()
{
	return imageBox;
}
//==========================================================================================================================================================================================================
}
