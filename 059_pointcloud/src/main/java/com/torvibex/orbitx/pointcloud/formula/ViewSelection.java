/*
 * Marks each cloud point TRUE when it lies inside the selected region of a view, and FALSE
 * otherwise. The point is first converted from the source CRS into the view CRS and then must
 * pass, in order, an optional 2D clip area, the view's clip box or else a distance limit,
 * projection to a pixel, and the pixel region. That region is a rectangle, an Area, a per-pixel
 * mask, or the whole view, depending on the constructor. prepareFor must run before the block and
 * tile tests, which read the grids it stores and skip whole blocks or tiles that are not visible
 * or are too far away.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.awt.Rectangle;
import java.awt.geom.Area;

public final class ViewSelection extends AttributeFormula {
	private String sourceCrs;
	private ViewDefinition viewDefinition;
	private Rectangle pixelBounds;
	private Area viewArea;
	private int[] pixelMask;
	/**
	 * Zero or negative disables the distance test; a distance exactly equal to it is rejected,
	 * because every check uses >=.
	 */
	private double maxDistance;

	private Area clipArea;

	private CRSTransform crsTransform;
	/**
	 * Scratch objects reused for every point; projectedPoint first carries the view-CRS point for
	 * the distance check and is then overwritten with pixel coordinates.
	 */
	private Coord3dDouble transformedPoint;
	private OPoint3D projectedPoint;

	private Grid3D blockGrid;
	private Grid3D tileGrid;

	public ViewSelection(String sourceCrs, ViewDefinition viewDefinition,
			double maxDistance) {
		this.sourceCrs = sourceCrs;
		this.viewDefinition = viewDefinition;
		this.maxDistance = maxDistance;

		clipArea = null;
		// Built once and applied to every block bound, tile bound and point.
		crsTransform = new CRSTransform(sourceCrs, viewDefinition.getCRS());
		transformedPoint = new Coord3dDouble(0.0, 0.0, 0.0);
		projectedPoint = OPoint3D.create();
	}

	public ViewSelection(String sourceCrs, ViewDefinition viewDefinition,
			Rectangle pixelBounds, double maxDistance) {
		this(sourceCrs, viewDefinition, maxDistance);
		this.pixelBounds = pixelBounds;
	}

	public ViewSelection(String sourceCrs, ViewDefinition viewDefinition,
			Area viewArea, double maxDistance) {
		this(sourceCrs, viewDefinition, maxDistance);

		// The bounding box drives the coarse visibility test for blocks and tiles, while viewArea
		// gives the exact per-point shape test.
		pixelBounds = viewArea.getBounds();
		this.viewArea = viewArea;
	}

	public ViewSelection(String sourceCrs, ViewDefinition viewDefinition,
			int[] pixelMask, double maxDistance) {
		this(sourceCrs, viewDefinition, maxDistance);

		pixelBounds = getPixelBounds(pixelMask, viewDefinition.getViewWidth(),
				viewDefinition.getViewHeight());
		this.pixelMask = pixelMask;
	}

	/**
	 * @return Clip area tested against the X/Y of points in the view CRS.
	 */
	public final Area getClipArea2D() {
		return this.clipArea;
	}

	/**
	 * @param clipArea
	 *            Clip area tested against the X/Y of points in the view CRS.
	 */
	public final void setClipArea2D(Area clipArea) {
		this.clipArea = clipArea;
	}

	/**
	 * Reads the mask row by row as width*height values and returns the tightest rectangle around
	 * the nonzero ones; for example, with width 4 and nonzero pixels at (1,0) and (2,3), it
	 * returns x 1, y 0, width 2, height 4.
	 */
	public static Rectangle getPixelBounds(int[] pixelMask, int width,
			int height) {
		int minx = width;
		int miny = height;
		int maxx = 0;
		int maxy = 0;

		int p = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int value = pixelMask[p++];

				if (value != 0) {
					minx = Math.min(minx, x);
					miny = Math.min(miny, y);
					maxx = Math.max(maxx, x);
					maxy = Math.max(maxy, y);
				}
			}
		}

		// If no pixel is set, the minimums stay at width and height and the maximums stay at 0, so
		// this detects an all-zero mask when the view has a nonzero size.
		if (maxx < minx || maxy < miny)
			return new Rectangle(0, 0, 0, 0);
		else
			return new Rectangle(minx, miny, maxx - minx + 1, maxy
					- miny + 1);
	}

	@Override
	public final void prepareFor(PointCloudReaderMR reader, int viewLevel)
			throws Exception {
		// Grids for the requested level; isDefaultBlock and isDefaultTile read them.
		blockGrid = reader.getLevelBlockGrid(viewLevel);
		tileGrid = reader.getLevelTileGrid(viewLevel);
	}

	@Override
	public final AttributeValue getDefaultAttributeValue() {
		return FALSE;
	}

	@Override
	public final boolean needsGeometry() {
		return true;
	}

	@Override
	public final boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
		// Returning true lets the whole block take the FALSE default. With a clip box the block is
		// kept, so box filtering happens per point.
		SpatialBounds bounds1 = blockGrid.getTileBounds(blockIndex
				.getGridIndex());
		// Bounds must be in the view CRS before the projection can test them.
		bounds1.transform(crsTransform, false);

		boolean ok = viewDefinition.getProjection().isVisible(
				OBounds3D.fromBounds(bounds1), pixelBounds);

		if (!ok)
			return true;
		else {
			ViewClip clip1 = viewDefinition.getViewClip();

			if (clip1 != null && clip1 instanceof ViewClipBox) {
				return false;
			} else if (maxDistance > 0) {
				double d = bounds1.getPointDistance3D(viewDefinition
						.getProjection().getOrigin());

				if (d >= maxDistance)
					return true;
			}
		}
		return false;
	}

	@Override
	public final boolean isDefaultTile(BlockIndex blockIndex,
			TileIndex tileIndex) throws Exception {
		// Same decision as isDefaultBlock, but on the finer tile grid.
		SpatialBounds bounds1 = tileGrid.getTileBounds(tileIndex
				.getGridIndex());
		bounds1.transform(crsTransform, false);

		boolean ok = viewDefinition.getProjection().isVisible(
				OBounds3D.fromBounds(bounds1), pixelBounds);

		if (!ok)
			return true;
		else {
			ViewClip clip1 = viewDefinition.getViewClip();

			if (clip1 != null && clip1 instanceof ViewClipBox) {
				return false;
			} else if (maxDistance > 0) {
				double d = bounds1.getPointDistance3D(viewDefinition
						.getProjection().getOrigin());

				if (d >= maxDistance)
					return true;
			}
		}
		return false;
	}

	@Override
	public final void getFormulaValue(BlockIndex blockIndex,
			TileIndex tileIndex, CloudPoint point, AttributeValue value)
			throws Exception {
		// Starts at FALSE so that every early return below leaves FALSE.
		FALSE.copyTo(value);

		transformedPoint.setX(point.getX());
		transformedPoint.setY(point.getY());
		transformedPoint.setZ(point.getZ());
		// Transforms in place into the view CRS; later tests all use this result.
		crsTransform.transformTo(transformedPoint, transformedPoint);

		if (clipArea != null) {
			if (!clipArea.contains(transformedPoint.getX(),
					transformedPoint.getY())) {
				return;
			}
		}

		ViewClip clip1 = viewDefinition.getViewClip();

		// A clip box takes precedence, and the distance limit applies only when there is no box.
		if (clip1 != null && clip1 instanceof ViewClipBox) {
			SpatialBox box = ((ViewClipBox) clip1).getBox();

			if (!box.contains(transformedPoint))
				return;
		} else if (maxDistance > 0) {
			projectedPoint.setX(transformedPoint.getX());
			projectedPoint.setY(transformedPoint.getY());
			projectedPoint.setZ(transformedPoint.getZ());

			double d = projectedPoint.getDistance(viewDefinition
					.getProjection().getOrigin());

			if (d >= maxDistance)
				return;
		}

		// A false result means the point has no pixel position, so it stays FALSE.
		boolean r = viewDefinition.getProjection().worldCoordinateToPixel(
				transformedPoint, projectedPoint);

		if (!r)
			return;

		double vx = projectedPoint.getX();
		double vy = projectedPoint.getY();

		if (pixelMask != null) {
			// Truncating gives the pixel cell; for example, vx 3.7 and vy 2.2 in a view 10 wide
			// give index 2*10+3 = 23.
			int x = (int) vx;
			int y = (int) vy;

			if (x >= 0 && y >= 0) {
				if (x >= viewDefinition.getViewWidth()
						|| y >= viewDefinition.getViewHeight())
					return;
			} else {
				return;
			}

			int p = y * viewDefinition.getViewWidth() + x;

			if (pixelMask[p] == 0)
				return;
		} else if (viewArea != null) {
			if (!viewArea.contains(vx, vy))
				return;
		} else if (pixelBounds != null) {
			if (!pixelBounds.contains(vx, vy))
				return;
		} else {
			// With no region given, the whole view [0,width) by [0,height) is selected.
			if (vx < 0 || vy < 0) {
				return;
			}
			if (vx >= viewDefinition.getViewWidth()
					|| vy >= viewDefinition.getViewHeight()) {
				return;
			}
		}

		// Reached only when every test above has passed.
		TRUE.copyTo(value);
	}
}
