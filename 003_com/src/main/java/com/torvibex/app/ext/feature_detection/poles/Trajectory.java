/*
 * Holds lines reprojected from one coordinate reference system to another and finds the one whose
 * bounding-box center lies nearest a polygon's centroid. The constructor leaves the array null
 * when given no lines; getLinesCount then reports 0 and getLine returns null.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;

import java.util.List;

public class Trajectory {
	
	private SpatialLine[] lines;
	
	public Trajectory(List<SpatialLine> lines, String crsFrom, String crsTo){
		
		if(lines == null || lines.isEmpty()){
			return;
		}
		
		this.lines = new SpatialLine[lines.size()];
		
		for(int i=0; i < lines.size(); i++){
			// Each line is reprojected once here from crsFrom to crsTo, and the result is cast
			// back to SpatialLine.
			this.lines[i] = (SpatialLine) 
			lines.get(i).transformCRS(crsFrom, crsTo);
		}
		
		
	}
	
	protected int getLinesCount(){
		if(this.lines == null){
			return 0;
		}
		else{
			return this.lines.length;
		}
		
	}
	
	protected SpatialLine[] getLines(){
		
		return lines;
		
	}
	
	
	/**
	 * Compares 2D distances from each line's bounding-box center to the polygon centroid, not
	 * distances to the line itself; on a tie the earlier line wins because the test is strict.
	 */
	protected SpatialLine getLine(SpatialArea polygon){
		
		if(lines == null){
			return null;
		}
		
		double smallestDistance = Double.MAX_VALUE;
		SpatialLine closerLine = null;
		
		Coord2dDouble centroid = polygon.getCentroid();
		
		for(SpatialLine l : this.lines){
			
			Coord2dDouble lineCenter = l.getBoundingBox().getCenter2D();
			
			double distance = CoordinateUtils.distance2D(lineCenter, centroid);
			
			if(distance < smallestDistance){
				closerLine = l;
				smallestDistance = distance;
			}
			
		}
		
		return closerLine;
		
	}

}
