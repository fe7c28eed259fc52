/*
 * Computes a boolean attribute for each point that is true only when the point passes an optional
 * base formula, then an optional time filter, then an optional height filter, stopping at the
 * first check that fails. prepareFor stores the reader and level and forwards them to the base
 * formula. The block and tile default checks defer to the base formula. For the height check, each
 * point's coordinate is transformed from sourceCRS to targetCRS and then handed to HeightFilter,
 * which bins it along the plane.
 */
package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

public class FilterByTimeAndHeightFormula extends AttributeFormula {

	/**
	 * The default is false, so a point counts as outside the section unless getFormulaValue sets
	 * it to true.
	 */
	private PointAttribute sectionAttribute = new PointAttribute(
			"sectionPt",
			"Does the point belong to the section?",
			1,
			new AttributeValue(false)
	);
	
	/**
	 * This may be null; in that case only the time and height filters decide the result.
	 */
	private AttributeFormula baseFormula;
	
	private TimeFilter timeFilter;
	
	private HeightFilter heightFilter;
	
	private String targetCRS;
	
	private String sourceCRS;
	
	/**
	 * prepareFor sets these two fields; in this class they are only used for its log message.
	 */
	private int level;
	
	private PointCloudReaderMR reader;
	
	public FilterByTimeAndHeightFormula(
			AttributeFormula baseFormula, 
			TimeFilter timeFilter, 
			HeightFilter heightFilter,
			String targetCRS, String sourceCRS) {
		this.baseFormula = baseFormula;
		this.timeFilter = timeFilter;
		this.heightFilter = heightFilter;
		this.targetCRS = targetCRS;
		this.sourceCRS = sourceCRS;
	}
	
	@Override
	public AttributeValue getDefaultAttributeValue() {
		return sectionAttribute.getDefaultValue();
	}

	@Override
	public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
		this.level = level;
		this.reader = reader;
		if( baseFormula != null) {
			baseFormula.prepareFor(reader, level);
		}
		Message.print(
				CrossSectionsDetector.MODULE, 
				"Loading level " + this.level + ", with " + this.reader.getBlockIndexes(this.level).length + " block.");
		
	}
	
	/**
	 * Without a base formula, this reports false for every block, and isDefaultTile does the same
	 * for every tile.
	 */
	@Override
	public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
		if( baseFormula != null) {
			return baseFormula.isDefaultBlock(blockIndex);
		}
		return false;
	}

	@Override
	public boolean isDefaultTile(BlockIndex index, TileIndex tile) throws Exception {
		if( baseFormula != null) {
			return baseFormula.isDefaultTile(index, tile);
		}
		return false;
	}

	@Override
	public void getFormulaValue( 
			BlockIndex blockIndex,
			TileIndex tileIndex, 
			CloudPoint point, 
			AttributeValue value) throws Exception {
		// Resetting to false first means the output never keeps a value left over from an earlier
		// point.
		getDefaultAttributeValue().copyTo(value);
		if( baseFormula != null) {
			baseFormula.getFormulaValue(blockIndex, tileIndex, point, value);
			if( !value.getBoolean() ) {
				return;
			}
		}
		boolean isInTimeRange;
		// Time is checked before height, so a point outside the time range skips the coordinate
		// transform.
		if( timeFilter != null ) {
			isInTimeRange = timeFilter.checkPointTime(point);
			if( !isInTimeRange ) {
				value.setBoolean(false);
				return;
			}
		}
		boolean isInHeightRange;
		if( heightFilter != null ) {
			// This transform runs once for each point that reaches this step.
			Coord3dDouble coordInPlaneCoordinateSystem = CRSTransform.transformCoordinate(
					point.getCoordinate(), 
					sourceCRS, 
					targetCRS);
			isInHeightRange = heightFilter.checkCoordinate(coordInPlaneCoordinateSystem);
			if( !isInHeightRange ) {
				value.setBoolean(false);
				return;
			}
		}
		
		// This line is reached only when every check that is present has passed; if all three are
		// null, every point is marked true.
		value.setBoolean(true);
	}
	
	/**
	 * This returns true even when heightFilter is null, because the height check reads point
	 * coordinates.
	 */
	public boolean needsGeometry() {
		return true;
	}

	/**
	 * The GPS time attribute is needed, plus any attribute the base formula needs
	 */
	public boolean needsAttribute(int level, PointAttribute attribute) {
		// The level argument is only passed on to the base formula.
		if(attribute.getName().equals(StandardAttributes.GPS_TIME.getName())) {
			// GPS time is requested even when timeFilter is null.
			return true;
		}
		if( baseFormula != null && baseFormula.needsAttribute(level, attribute) ) {
			return true;
		}
		return false;
	}

	protected PointAttribute getAttribute() {
		return sectionAttribute;
	}

	

}
