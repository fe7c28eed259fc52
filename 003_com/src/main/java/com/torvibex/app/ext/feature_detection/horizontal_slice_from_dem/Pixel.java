/*
 * Represents one square grid cell in the local CRS, with a ground height that stays unset until a
 * DEM value is assigned. createPixels tiles the area of interest, or the point cloud bounds when
 * there is no area, into cells. Callers then fill in DEM heights through setDEMHeight.
 * coordinateIsSlice and getSlicePoints accept a height only when it lies between ground plus
 * heightFromGround and that value plus sliceThickness.
 */
package com.torvibex.app.ext.feature_detection.horizontal_slice_from_dem;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;

import java.util.ArrayList;
import java.util.List;

public class Pixel {
	private SpatialBounds bounds;
	/**
	 * Null means no DEM value was found for the cell center; coordinateIsSlice then rejects every
	 * coordinate in this pixel.
	 */
	private Double demHeight;

	public Pixel(SpatialBounds bounds) {
		this.bounds = bounds;
	}

	protected Coord2dDouble getCenter2D() {
		return bounds.getCenter2D();
	}

	protected void setDEMHeight(Double demHeight) {
		this.demHeight = demHeight;
	}

	protected boolean contains(Coordinate coordinate) {
		return bounds.contains2D(coordinate);
	}

	/**
	 * Both ends are inclusive: with demHeight 100, heightFromGround 2 and sliceThickness 0.5, z =
	 * 102 and z = 102.5 pass, while z = 102.6 fails.
	 */
	protected boolean coordinateIsSlice(Coord3dDouble coordinate,
			double heightFromGround, double sliceThickness) {
		if (demHeight == null)
			return false;
		if (coordinate.getZ() >= (demHeight + heightFromGround)
				&& coordinate.getZ() <= (demHeight + heightFromGround + sliceThickness))
			return true;
		return false;
	}

	protected boolean hasDEMHeight() {
		if (demHeight != null)
			return true;
		return false;
	}

	/**
	 * Reads the points inside this pixel's bounds with a zero margin, then clips them to the area
	 * of interest only when the pixel is not treated as fully inside it.
	 */
	protected List<CloudPoint> getPoints(PointCloudReaderMR pcReader,
			String pcCRS, SpatialArea areaOfInterest, String areaOfInterestCRS) {
		List<CloudPoint> candidatePoints = null;
		try {
			candidatePoints = PointCloudUtils.getCloudPointsBounds2D(pcReader,
					pcCRS, areaOfInterestCRS, bounds, 0.0, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The four corners of the pixel rectangle are used only to decide whether per-point
		// clipping can be skipped.
		Coord2dDouble[] corners = { new Coord2dDouble(bounds.getMinX(),
				bounds.getMinY()),
				new Coord2dDouble(bounds.getMinX(), bounds.getMaxY()),
				new Coord2dDouble(bounds.getMaxX(), bounds.getMinY()),
				new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY()) };
		if (areaOfInterest == null)
			return candidatePoints;
		// If every corner lies inside the area path, the candidates are returned as they are; one
		// corner outside forces a contains test for each point.
		boolean pixelInsideAreaOfInterest = true;
		for (Coord2dDouble corner : corners) {
			if (!areaOfInterest.getPath()
					.contains(corner.getX(), corner.getY())) {
				pixelInsideAreaOfInterest = false;
				break;
			}
		}
		if (pixelInsideAreaOfInterest)
			return candidatePoints;
		else {
			List<CloudPoint> checkedPoints = new ArrayList<CloudPoint>();
			for (CloudPoint point : candidatePoints) {
				if (areaOfInterest.getPath().contains(point.getX(), point.getY())) {
					checkedPoints.add(point);
				}
			}
			return checkedPoints;
		}
	}

	protected List<CloudPoint> getSlicePoints(PointCloudReaderMR pcReader,
			String pcCRS, SpatialArea areaOfInterest, String areaOfInterestCRS,
			double heightFromGround, double sliceThickness) {
		List<CloudPoint> pixelPoints = getPoints(pcReader, pcCRS,
				areaOfInterest, areaOfInterestCRS);
		List<CloudPoint> slicePoints = new ArrayList<CloudPoint>();
		// Uses the same inclusive range as coordinateIsSlice, computed once before the loop over
		// the points.
		double minHeight = demHeight + heightFromGround;
		double maxHeight = demHeight + heightFromGround + sliceThickness;
		for (CloudPoint point : pixelPoints) {
			if (point.getZ() >= minHeight && point.getZ() <= maxHeight) {
				slicePoints.add(point);
			}
		}
		return slicePoints;
	}

	/**
	 * Columns and rows start at the minimum corner and step by pixelSize while below the maximum,
	 * so the last cell can reach past the bounds: with minX 0, maxX 2.5 and size 1, x takes 0, 1
	 * and 2, and the cells end at 3. pixelSize must be positive for the loops to end.
	 */
	protected static Pixel[] createPixels(SpatialArea areaOfInterest,
			SpatialBounds pcBounds, double pixelSize) {
		SpatialBounds extractBounds;
		if (areaOfInterest != null)
			extractBounds = areaOfInterest.getBounds();
		else
			extractBounds = pcBounds;
		List<Pixel> newPixels = new ArrayList<Pixel>();
		for (double x = extractBounds.getMinX(); x < extractBounds.getMaxX(); x = x
				+ pixelSize) {
			for (double y = extractBounds.getMinY(); y < extractBounds.getMaxY(); y = y
					+ pixelSize) {
				SpatialBounds newPixelBounds = SpatialBounds.fromXY(x, y, x
						+ pixelSize, y + pixelSize);
				// With an area, only cells that overlap it are kept; with no area, every cell of
				// the grid is kept.
				if (areaOfInterest == null
						|| areaOfInterest.hasOverlap(newPixelBounds)) {
					newPixels.add(new Pixel(newPixelBounds));
				}
			}
		}
		return newPixels.toArray(new Pixel[newPixels.size()]);
	}
}
