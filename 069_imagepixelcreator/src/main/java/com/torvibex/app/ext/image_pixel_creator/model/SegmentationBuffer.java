/*
 * Holds a decoded label raster from one segmentation file together with its config and path, and
 * ImageSegmentationObject finds it by detector name.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.detection.detector.model.SegmentationConfigObject;

//==================================================================
//Class managing segmentation buffer images (int[]) which are opened from segmentation files
//==================================================================
public final class SegmentationBuffer
{
	private SegmentationConfigObject configObject;
	private String    fileName;
	/**
	 * The same array is wrapped by IntBufferImage in ImageSegmentationObject and overwritten in
	 * place with 0 or 1, so edits are seen by every holder of this buffer.
	 */
	private int[]  pixelBuffer;
//==========================================================================================================================================================================================================
public SegmentationBuffer(SegmentationConfigObject configObject, String fileName, int[] pixelBuffer)
{
	this.configObject = configObject;
	this.fileName = fileName;
	this.pixelBuffer = pixelBuffer;
}
//==================================================================
public final SegmentationConfigObject getConfigObject()
{
	return configObject;
}
//==================================================================
public final String getDetectorName()
{
	// Delegates to the config; loadSegmentations skips files without a config, so buffers it
	// creates always have one.
	return configObject.getDetectorName();
}
//==================================================================
public final String getFileName()
{
	return fileName;
}
//==================================================================
public final int[] getPixelBuffer()
{
	return pixelBuffer;
}
//==========================================================================================================================================================================================================
}
