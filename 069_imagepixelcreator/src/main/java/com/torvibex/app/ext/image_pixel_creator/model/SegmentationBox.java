/*
 * Describes one rectangular region of a label, with its sequence number and the flat buffer
 * indexes of the pixels it gathered. createBounds starts a box as a 5x5 square around its first
 * pixel (x-2..x+2, y-2..y+2), grows the bounds in place, and moves indexes between boxes when it
 * merges them. deleteSegmentationBox finds a box by sequence and writes 0 at each stored index.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;

//==================================================================
//Class indicating a box of a panel for labels which have values
//==================================================================
public final class SegmentationBox
{
	/**
	 * Taken from one counter per createBounds call, so it is unique across all labels of one
	 * buffer. Merged-away boxes leave gaps because nothing renumbers.
	 */
	private int                  sequence;
	/**
	 * Returned by reference; callers enlarge it with add, so no copy is kept.
	 */
	private SpatialBounds        spatialBounds;
	private ArrayList<Integer>   bufferIndexes;
//==========================================================================================================================================================================================================
public SegmentationBox(int sequence, SpatialBounds segmentationBounds)
{
	this.sequence = sequence;
	this.spatialBounds = segmentationBounds;
	bufferIndexes = new ArrayList<Integer>();
}
//==========================================================================================================================================================================================================
public final int getSequence()
{
	return sequence;
}
//==========================================================================================================================================================================================================
public final SpatialBounds getSpatialBounds()
{
	return spatialBounds;
}
//==========================================================================================================================================================================================================
public final ArrayList<Integer> getBufferIndexes()
{
	return bufferIndexes;
}
//==========================================================================================================================================================================================================
public final void addBufferIndex(Integer bufferIndex)
{
	bufferIndexes.add(bufferIndex);
}
//==========================================================================================================================================================================================================
public final void addBufferIndexes(ArrayList<Integer> indexes)
{
	// Appends without removing duplicates; createBounds removes the source box right after calling
	// this.
	bufferIndexes.addAll(indexes);
}
//==========================================================================================================================================================================================================
}
