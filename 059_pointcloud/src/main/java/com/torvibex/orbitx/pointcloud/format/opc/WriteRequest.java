package com.torvibex.orbitx.pointcloud.format.opc;

import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.TileDataFilter;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * This class has a definition of a request to write some point data into a
 * file.
 */
public final class WriteRequest {
	private PointCloudProvider pointCloud;
	private String pointCloudCRS;
	private String pointCloudDensity;
	private TileDataFilter tileDataFilter;
	private double cellSize;
	private int densityFilterThreshold;
	private boolean intensity8;
	private double timeOffset;
	private Properties targetOptions;
	
	/**
	 * New write request
	 * @param pointCloud Point cloud to write
	 * @param pointCloudCRS CRS
	 * @param pointCloudDensity Density 
	 * @param tileDataFilter Filter
	 */
	public WriteRequest(PointCloudProvider pointCloud, String pointCloudCRS, String pointCloudDensity,
			TileDataFilter tileDataFilter) {
		this.pointCloud = pointCloud;
		this.pointCloudCRS = pointCloudCRS;
		this.pointCloudDensity = pointCloudDensity;
		this.tileDataFilter = tileDataFilter;
		// A cell size of 0.0 and a threshold of -1 are the values in effect until setProperties or
		// the setters change them. Target options stay null until setTargetOptions is called.
		this.cellSize = 0.0;
		this.densityFilterThreshold = -1;
		this.intensity8 = false;
		this.timeOffset = 0.0;
	}

	/**
	 * @return Point cloud to write
	 */
	public final PointCloudProvider getPointCloud() {
		return pointCloud;
	}

	/**
	 * @return CRS
	 */
	public final String getPointCloudCRS() {
		return pointCloudCRS;
	}

	/**
	 * Sets the CRS
	 * @param pointCloudCRS CRS
	 */
	public final void setPointCloudCRS(String pointCloudCRS) {
		this.pointCloudCRS = pointCloudCRS;
	}
	
	/**
	 * @return Density
	 */
	public final String getPointCloudDensity() {
		return pointCloudDensity;
	}

	/**
	 * @return Filter
	 */
	public final TileDataFilter getTileDataFilter() {
		return tileDataFilter;
	}

	/**
	 * @return Cell size
	 */
	public final double getCellSize() {
		return cellSize;
	}

	/**
	 * Sets the cell size
	 * @param cellSize Cell size
	 */
	public final void setCellSize(double cellSize) {
		this.cellSize = cellSize;
	}

	/**
	 * @return Density threshold
	 */
	public final int getDensityFilterThreshold() {
		return densityFilterThreshold;
	}

	/**
	 * Sets the density threhold
	 * @param densityFilterThreshold Density threshold
	 */
	public final void setDensityFilterThreshold(int densityFilterThreshold) {
		this.densityFilterThreshold = densityFilterThreshold;
	}
	
	/**
	 * @return 8bit intensity
	 */
	public final boolean getIntensity8() {
		return intensity8;
	}

	/**
	 * Sets the intentity option
	 * @param intensity8 8bit intensity
	 */
	public final void setIntensity8(boolean intensity8) {
		this.intensity8 = intensity8;
	}

	/**
	 * @return Time offset
	 */
	public final double getTimeOffset() {
		return timeOffset;
	}

	/**
	 * Sets the time offset
	 * @param timeOffset Time offset
	 */
	public final void setTimeOffset(double timeOffset) {
		this.timeOffset = timeOffset;
	}

	/**
	 * Gets the target options
	 * @return Target options
	 */
	public final Properties getTargetOptions() {
		return targetOptions;
	}

	/**
	 * Sets the target options
	 * @param targetOptions Target options
	 */
	public final void setTargetOptions(Properties targetOptions) {
		this.targetOptions = targetOptions;
	}

	/**
	 * Loads some properties
	 * @param writeProperties Properties
	 */
	public final void setProperties(Properties writeProperties) {
		// Each key is applied only when present, so a missing key keeps the current value.
		if (writeProperties.getProperty("block.size") != null) {
			// For example, " 2.5 " is trimmed and becomes 2.5. A result of 0.0 or less leaves the
			// cell size unchanged.
			double cellSize = Numbers.getDouble(Strings.trim(
					writeProperties.getProperty("block.size", "")), 0.0);
			Message.print("WriteRequest", "Cell size " + cellSize);
			if (cellSize > 0.0) {
				this.cellSize = cellSize;
			}
		}
		
		if (writeProperties.getProperty("density.filter.threshold") != null) {
			// Unlike the cell size, any parsed value is stored, so a value that gives -1 resets
			// the threshold.
			int densityFilterThreshold = Numbers.getInteger(Strings.trim(
					writeProperties.getProperty("density.filter.threshold", "")), -1);
			Message.print("WriteRequest", "Density filter threshold " + densityFilterThreshold);
			this.densityFilterThreshold = densityFilterThreshold;
		}
		
		if (writeProperties.getProperty("intensity.8bit") != null) {
			// Only "true", in any letter case, turns this on; "TRUE" gives true, while "yes" or
			// "1" gives false.
			boolean intensity8 = Strings.equalsIgnoreCase(Strings.trim(
					writeProperties.getProperty("intensity.8bit", "false")), "true");
			Message.print("WriteRequest", "Intensity 8-bit? " + intensity8);
			this.intensity8 = intensity8;
		}
	}

	/**
	 * Reads some properties from a file
	 * @param writeOptionsFileName File name
	 * @throws Exception If something happens
	 */
	public final void readFromFile(String writeOptionsFileName) throws Exception {
		// When no properties are found the request is left unchanged.
		Properties writeProperties = StandardWriters.getWriteProperties(writeOptionsFileName);
		if (writeProperties == null) {
			return;
		}
		Message.print("WriteRequest", "Read OPC write configuration " + writeProperties);
		// Values from the file override anything set earlier through the setters.
		setProperties(writeProperties);
	}

}
