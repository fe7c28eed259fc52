/*
 * Parses an oriented bounding box from a 3D Tiles bounding-volume key and turns it into
 * axis-aligned spatial bounds. checkVolume reads twelve numbers into a center and three half-axis
 * vectors. getSpatialBounds adds the box's eight corners, center plus or minus each half axis, to
 * a new bounds object and then applies the model matrix.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.datakey.DataKey;

/**
 * 3D Tile Bounding Volume (box)
 */
public class VolumeBox extends Volume {

	//////////////////////////////////////////////////////////////////////////
	// MEMBERS
	//////////////////////////////////////////////////////////////////////////

	private OPoint3D
		xAxis,
		yAxis,
		zAxis,
		center;

	//////////////////////////////////////////////////////////////////////////
	// FACTORY
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Checks if the key is a box volume definition
	 */
	public static VolumeBox checkVolume(DataKey key) {

		// The array is center x, y, z followed by the x, y and z half-axis vectors, three numbers
		// each.
		double[] box = key.getChildDoubleValues("box");
		int validBox = 12;
		// Fewer than twelve numbers means no box, so the null return lets VolumeFactory go on to
		// try region and sphere. Numbers past the twelfth are ignored.
		if (box.length < validBox)
			return null;
		OPoint3D center = new OPoint3D(box[0], box[1], box[2], false);
		OPoint3D xAxis = new OPoint3D(box[3], box[4], box[5], false);
		OPoint3D yAxis = new OPoint3D(box[6], box[7], box[8], false);
		OPoint3D zAxis = new OPoint3D(box[9], box[10], box[11], false);
		return new VolumeBox(center, xAxis, yAxis, zAxis);

	}

	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////////

	public VolumeBox(OPoint3D center, OPoint3D xAxis, OPoint3D yAxis,
			OPoint3D zAxis) {
		this.center = center;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.zAxis = zAxis;
	}

	//////////////////////////////////////////////////////////////////////////
	// SPATIAL BOUNDS
	//////////////////////////////////////////////////////////////////////////

	@Override
	public SpatialBounds getSpatialBounds(Transform3D matrixTransform,
			String crs) {

		// add the eight box corners: center +/- each half axis
		SpatialBounds bounds = new SpatialBounds();
		// Each sign combination of the three half axes gives one corner. For example, center
		// (10,0,0) with half axes (2,0,0), (0,3,0) and (0,0,1) yields bounds from (8,-3,-1) to
		// (12,3,1).
		bounds.addPoint(
			center.
				addScaled(xAxis, -1.0).
				addScaled(yAxis, -1.0).
				addScaled(zAxis, -1.0));
		bounds.addPoint(
			center.
				addScaled(xAxis, 1.0).
				addScaled(yAxis, -1.0).
				addScaled(zAxis, -1.0));
		bounds.addPoint(
			center.
				addScaled(xAxis, -1.0).
				addScaled(yAxis, 1.0).
				addScaled(zAxis, -1.0));
		bounds.addPoint(
			center.
				addScaled(xAxis, 1.0).
				addScaled(yAxis, 1.0).
				addScaled(zAxis, -1.0));

		bounds.addPoint(
			center.
				addScaled(xAxis, -1.0).
				addScaled(yAxis, -1.0).
				addScaled(zAxis, 1.0));
		bounds.addPoint(
			center.
				addScaled(xAxis, 1.0).
				addScaled(yAxis, -1.0).
				addScaled(zAxis, 1.0));
		bounds.addPoint(
			center.
				addScaled(xAxis, -1.0).
				addScaled(yAxis, 1.0).
				addScaled(zAxis, 1.0));
		bounds.addPoint(
			center.
				addScaled(xAxis, 1.0).
				addScaled(yAxis, 1.0).
				addScaled(zAxis, 1.0));

		// The matrix is applied only after all eight corners are collected, so the corners stay in
		// the volume's own coordinates until this step.
		return bounds.transform3D(matrixTransform);

	}

}
