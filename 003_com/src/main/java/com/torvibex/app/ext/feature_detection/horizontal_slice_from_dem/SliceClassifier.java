/*
 * Computes a boolean "slice" attribute for each point of a cloud as an AttributeFormula. Each
 * point is moved from the cloud CRS to the local CRS, checked against the optional area, and
 * matched to a pixel; that pixel's height test sets the value. prepareFor stores the reader and
 * level that isDefaultBlock and isDefaultTile read, so it must run before them. Blocks and tiles
 * that fall outside the area are reported as default, so they keep false without testing each
 * point.
 */
package com.torvibex.app.ext.feature_detection.horizontal_slice_from_dem;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

public class SliceClassifier extends AttributeFormula {
	/**
	 * The default value is false, which every point keeps unless a pixel test succeeds.
	 */
	private PointAttribute attribute = new PointAttribute("slice",
			"Does the point belong to the horizontal slcie?",
			1, new AttributeValue(false));
	private Pixel[] pixels;
	private SpatialArea area;
	private double heightFromGround;
	private double sliceThickness;
	private PointCloudReaderMR reader;
	private int level;
	private String localCRS;
	private String resourceCRS;

	public SliceClassifier(Pixel[] pixels, SpatialArea area,
			double heightFromGround, double sliceThickness, String localCRS,
			String pcCRS) {
		this.pixels = pixels;
		this.area = area;
		this.heightFromGround = heightFromGround;
		this.sliceThickness = sliceThickness;
		this.localCRS = localCRS;
		this.resourceCRS = pcCRS;
	}

	@Override
	public AttributeValue getDefaultAttributeValue() {
		return attribute.getDefaultValue();
	}

	@Override
	public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex,
			CloudPoint inputPoint, AttributeValue outputAttributeValue)
			throws Exception {
		// The output is reset to the default first, so a true left in a reused output value cannot
		// carry over to this point.
		getDefaultAttributeValue().copyTo(outputAttributeValue);
		Coord3dDouble coordinate = inputPoint.getCoordinate();
		Coord3dDouble coordInLocalCrs = CRSTransform.transformCoordinate(
				coordinate, resourceCRS, localCRS);
		boolean coordinateIsSlice = false;
		if (area == null
				|| area.getPath().contains(coordInLocalCrs.getX(),
						coordInLocalCrs.getY())) {
			// Only the first pixel whose bounds contain the point is consulted, and its result is
			// final even when it is false.
			for (Pixel pixel : pixels) {
				if (pixel.contains(coordInLocalCrs)) {
					coordinateIsSlice = pixel.coordinateIsSlice(
							coordInLocalCrs, heightFromGround, sliceThickness);
					break;
				}
			}
		}
		if (coordinateIsSlice) {
			outputAttributeValue.setBoolean(true);
		}
	}

	@Override
	public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
		// Depends on reader and level having been stored by prepareFor.
		SpatialBounds blockBounds = reader.getLevelBlockGrid(level)
				.getTileBounds(blockIndex.getGridIndex());
		blockBounds.transformCRS(resourceCRS, localCRS);
		// With no area, every block returns false and is fully evaluated; with an area, only
		// blocks that overlap it are evaluated.
		if (area != null) {
			if (area.hasOverlap(blockBounds)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)
			throws Exception {
		SpatialBounds tileBounds = reader.getLevelTileGrid(level)
				.getTileBounds(tileIndex.getGridIndex());
		// Tiles follow the same rule as blocks, but they come from the tile grid of the prepared
		// level.
		tileBounds.transformCRS(resourceCRS, localCRS);
		if (area != null) {
			if (area.hasOverlap(tileBounds)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has to be called before the default-block and default-tile checks, because they need the
	 * reader and the level stored here.
	 */
	@Override
	public void prepareFor(PointCloudReaderMR pointCloudReader,
			int sourceLevel) throws Exception {
		this.level = sourceLevel;
		this.reader = pointCloudReader;
		Message.print(HorizontalSliceFromDEM.MODULE, "Loading level "
				+ level + ", with "
				+ reader.getBlockIndexes(level).length + " block.");
	}

	public boolean needsGeometry() {
		return true;
	}

	protected PointAttribute getAttribute() {
		return attribute;
	}
}
