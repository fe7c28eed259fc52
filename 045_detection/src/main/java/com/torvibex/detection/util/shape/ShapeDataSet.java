/*
 * Holds a data set, an active flag and a 2D position on a path, which starts at (0, 0). The
 * position is set by parsing an "x_y" string, and blank or malformed text resets it to (0, 0). The
 * name and location getters return null when no data set is held.
 */
package com.torvibex.detection.util.shape;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Numbers;

import java.io.File;

public class ShapeDataSet {
	
	private I_DataSet dataSet;
	private boolean active;
	private Coord2dDouble positionOnPath;

	/**
	 * constructor
	 * @param dataSet
	 * @param active
	 */
	public ShapeDataSet(I_DataSet dataSet, boolean active) {
		this.dataSet = dataSet;
		this.active = active;
		
		this.positionOnPath = new Coord2dDouble(0.0, 0.0);
	}
	/**
	 * @return the dataSet
	 */
	public I_DataSet getDataSet() {
		return dataSet;
	}
	public File getDataSetLocation() {
		if (this.dataSet == null) {
			return null;
		}
		
		// The File is built from the data set name, so it is relative unless that name is an
		// absolute path.
		return new File(this.dataSet.getDataSetName());
	}
	public String getDataSetName() {
		if (this.dataSet == null) {
			return null;
		}
		
		return this.dataSet.getDataSetName();
	}
	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}
	/**
	 * Get the position on the path
	 * @return
	 */
	public Coord2dDouble getPositionOnPath() {
		return this.positionOnPath;
	}
	/**
	 * Set the position on the path
	 * @param position
	 */
	public void setPositionOnPath(String position) {
		if (position == null || position.trim().length() == 0) {
			this.positionOnPath = new Coord2dDouble(0.0, 0.0);
		}
		else {
			// "12.5_3" splits into two parts, giving (12.5, 3.0). "1_2_3" gives three parts, so
			// the position resets to (0, 0).
			String[] dst = position.split("_");
			if (dst.length != 2) {
				this.positionOnPath = new Coord2dDouble(0.0, 0.0);
			}
			else {
				double x = Numbers.getDouble(dst[0], 0.0);
				double y = Numbers.getDouble(dst[1], 0.0);
				
				this.positionOnPath = new Coord2dDouble(x, y);
			}
		}
	}
}
