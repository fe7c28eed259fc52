/*
 * Supplies a color value for each point by handing the point to a ColorizePointCloud and copying
 * the color it ends up with. No block or tile is reported as default, so getFormulaValue runs for
 * every point. The formula asks for point geometry, and it asks for at most one source attribute:
 * the GPS time attribute, and only when onlyGpsTime is set.
 */
package com.torvibex.app.ext.panorama.util.colorize;

import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

final class ColorizeAttributeFormula extends AttributeFormula {
	public static final AttributeValue DEFAULT_COLOR = AttributeValue.createColor(0);
	private ColorizePointCloud pointCloud;
	/**
	 * When true, only the attribute named like the GPS time attribute (case ignored) is requested;
	 * when false, none is.
	 */
	private boolean onlyGpsTime;

	ColorizeAttributeFormula(ColorizePointCloud pointCloud, final boolean onlyGpsTime) {
		this.pointCloud = pointCloud;
		this.onlyGpsTime = onlyGpsTime;
	}

	@Override
	public final void close() {
		super.close();
	}

	public final PointAttribute getFormulaAttribute() {
		return StandardAttributes.COLOR;
	}

	public final AttributeValue getDefaultAttributeValue() {
		return DEFAULT_COLOR;
	}

	public final void prepareFor(PointCloudReaderMR reader, int limitDepth) throws Exception {}

	public final boolean needsGeometry() {
		return true;
	}

	public final boolean needsAttribute(int blockDepth, PointAttribute attribute) {
		// Both diagnostic lines go to standard output on every call, before the flag is checked.
		System.out.println("NEED ATTRIBUTE? '" + attribute.getName() + "'");
		System.out.println("is time? " + attribute.getName().equalsIgnoreCase(StandardAttributes.GPS_TIME.getName()));

		if (onlyGpsTime) {
			return attribute.getName().equalsIgnoreCase(StandardAttributes.GPS_TIME.getName());
		}
		else {
			return false;
		}
	}

	public final boolean isDefaultBlock(BlockIndex block) throws Exception {
		return false;
	}

	public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception {
		return false;
	}

	/**
	 * The color is read back from the point after calculateColor has run, so this relies on that
	 * call setting the point's own color.
	 */
	public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point, AttributeValue value) throws Exception {
		pointCloud.calculateColor(point);
		value.setColor(point.getColor());
	}
}
