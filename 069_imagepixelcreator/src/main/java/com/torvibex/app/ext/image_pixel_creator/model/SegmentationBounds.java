/*
 * Collects every box found for one non-zero label value of a segmentation buffer.
 * ImageSegmentationObject.createBounds looks entries up by labelId, appends boxes through the list
 * returned by getList, and later merges and removes boxes in that same live list.
 * deleteSegmentationBox also removes boxes directly from it.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import java.util.ArrayList;

//==================================================================
//Class indicating bounds of a label which has a value
//==================================================================
public final class SegmentationBounds
{
	/**
	 * The raw pixel value of the label; createBounds never builds one for 0, which it treats as
	 * background.
	 */
	private int                                    labelId;
	private ArrayList<SegmentationBox> boxes;
	private String                                 label;
//==========================================================================================================================================================================================================
public SegmentationBounds(int labelId)
{
	this.labelId = labelId;
	boxes = new ArrayList<SegmentationBox>();
}
//==========================================================================================================================================================================================================
public final int getLabelId()
{
	return labelId;
}
//==========================================================================================================================================================================================================
public final void addBounds(SegmentationBox bounds)
{
	boxes.add(bounds);
}
//==========================================================================================================================================================================================================
public final ArrayList<SegmentationBox> getList()
{
	return boxes;
}
//==================================================================
//Note that the same labelId can have different label values.
//Thus this method allows assigning a label value for a specific labelId depending on a configuration (by using SegmentationConfigObject).
//==================================================================
public final void setLabel(String text)
{
	label = text;
}
//==================================================================
public final String getLabel()
{
	// Without a label from the config (no config, or setLabel never called or given null) the id
	// is shown as text, e.g. labelId 7 gives "7".
	if (label == null)
		return "" + labelId;
	return label;
}
//==========================================================================================================================================================================================================
}
