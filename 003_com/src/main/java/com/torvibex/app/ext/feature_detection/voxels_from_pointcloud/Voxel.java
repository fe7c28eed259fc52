/*
 * Stores a voxel's center together with the count and mean intensity of its points, computed once
 * in the constructor.
 */
package com.torvibex.app.ext.feature_detection.voxels_from_pointcloud;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.List;

public class Voxel {
	
	private Coord3dDouble center;
	private int pointsCount;
	private double averageIntensity;
	
	public Voxel(Coord3dDouble center, List<CloudPoint> voxelPoints){
		this.center = center;
		calculateStatistics(voxelPoints);
	}
	
	private void calculateStatistics(List<CloudPoint> voxelPoints){
		pointsCount = 0;
		averageIntensity=0D;
		for(CloudPoint cp_ : voxelPoints){
			pointsCount++;
			averageIntensity+= 1D*cp_.getIntensity();
		}
		// Intensities 10 and 20 give 30 / 2 = 15; an empty list divides 0 by 0 and leaves NaN.
		averageIntensity /= 1D*pointsCount;
	}
	
	protected int getPointsCount(){
		return this.pointsCount;
	}
	
	protected double getAverageIntensity(){
		return this.averageIntensity;
	}
	
	protected Coord3dDouble getCenter(){
		return this.center;
	}
}
