package com.torvibex.orbitx.interactive.support.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.tool.message.Message;

/**
 * Duplicate a segment into a new SPath.
 * 
 */
public class LineSegment {

	
	/**
	 * Duplicate a segment.  The user can choose two points of a spatial object
	 * and this method duplicates the points between coordinate 1 and coordinate 2.
	 * 
	 * @param object The spatial object
	 * @param coord1 The first point clicked, must be on the object
	 * @param coord2 The second point clicked, must be on the object
	 * @param indPart The part containing the two points (coordinate1 and coordinate2)
	 * @param indSegm1 The index of the segment which contains the first point (inside the part)
	 * @param indSegm2 The index of the segment which contains the second point (inside the part)
	 * @return the duplicated path, or null if it cannot be built
	 */
	public SPath get(SpatialObject object, Coordinate coord1, Coordinate coord2, int indPart, int indSegm1, int indSegm2){
		if(!(object instanceof SpatialPath)){
			Message.print("Segment", "This type of spatial object is not supported !!!!");
			return null;
		}
		
		SpatialPath opath = (SpatialPath)object;
		
		// The two clicks count as the same point only when X and Y are exactly equal; Z is not
		// compared here.
		if( coord1.getX() == coord2.getX() && coord1.getY() == coord2.getY() ){
			Message.print("Segment", "Warning : You have clicked on the same point !!!!");
			return null;
		}
		
		SPart path = opath.getPath().getPart(indPart);
		
		//boolean for knowing if the part is an Area 
		boolean converMustBeClosed = path.getEndType() == 7;
		
		SPart newPath = path.copy(true);
		
		//Management of the direction of the part
		if(converMustBeClosed && !Areas.isPartClockwise(newPath)){
			newPath.inverse();
			
			indSegm1 = newPath.getSegmentCount()-indSegm1-1;
			indSegm2 = newPath.getSegmentCount()-indSegm2-1;
			Coordinate c = coord1;
			coord1 = coord2;
			coord2 = c;
		}
		
		UtilSpatialPath util = new UtilSpatialPath();

		//if the first point is after the second
		if( indSegm1 > indSegm2){
			
			if(converMustBeClosed){
				
				SPart newPath2 = newPath.copy(true);
				// Drops the closing segment, then everything up to the first click's segment,
				// which leaves the tail from the first click to the end.
				UtilSpatialPath.removePoints(newPath, newPath.getSegmentCount()-1, newPath.getSegmentCount()-1);
				UtilSpatialPath.removePoints(newPath, 0, indSegm1);
				
				// The second copy keeps the head of the part, from its start up to the second
				// click's segment.
				UtilSpatialPath.removePoints(newPath2, indSegm2+1, newPath2.getSegmentCount()-1);
				
				Coordinate coord = coord1.copy();
				// Prepends the exact clicked coordinate, so the copy starts at the click rather
				// than at a vertex.
				UtilSpatialPath.addSegmentsToPart(newPath, 1, 0, 
						new Coordinate[]{ coord });
				
				Coordinate lastCoord = newPath2.getEndCoordinate();
				// The click is appended only when it differs in 3D from the last kept vertex,
				// which avoids a doubled point.
				if(!lastCoord.isEqual3D(coord2)){
					Coordinate lastPt = coord2.copy();
					UtilSpatialPath.addSegmentsToPart(newPath2, 2, newPath2.getSegmentCount(), 
							new Coordinate[]{lastPt});
				}
				
				// Joins the head after the tail, so the result runs from coord1 across the part's
				// start to coord2.
				newPath.addPart(newPath2, false);
				
				UtilSpatialPath.addSegmentsToPart(newPath, 7, newPath.getSegmentCount(), new Coordinate[]{  });
	
			}else{
				UtilSpatialPath.removePoints(newPath, indSegm1+1, newPath.getSegmentCount()-1);
				UtilSpatialPath.removePoints(newPath, 0, indSegm2);
				
				Coordinate coord = coord2.copy();
				UtilSpatialPath.addSegmentsToPart(newPath, 1, 0, 
						new Coordinate[]{ coord });
				
				Coordinate end = newPath.getEndCoordinate();
				
				if(!end.isEqual3D(coord1)){
					Coordinate lastPt = coord1.copy();
					UtilSpatialPath.addSegmentsToPart(newPath, 2, newPath.getSegmentCount(), 
							new Coordinate[]{ lastPt });
				}
				
			}
			
		}else{
			UtilSpatialPath.removePoints(newPath, indSegm2+1, newPath.getSegmentCount()-1);
			UtilSpatialPath.removePoints(newPath, 0, indSegm1);
		
			Coordinate coord = coord1.copy();
			UtilSpatialPath.addSegmentsToPart(newPath, 1, 0, 
					new Coordinate[]{ coord });
			
			Coordinate end = newPath.getEndCoordinate();
			if(!end.isEqual3D(coord2)){
				Coordinate lastPt = coord2.copy();
				UtilSpatialPath.addSegmentsToPart(newPath, 2, newPath.getSegmentCount(), 
						new Coordinate[]{lastPt});
			}
			
			if(converMustBeClosed){
				UtilSpatialPath.addSegmentsToPart(newPath, 7, newPath.getSegmentCount(), new Coordinate[]{  });
			}
		}
		
		
		// The count includes the closing segment appended above, so a closed copy needs at least 4
		// segments to be returned.
		if(converMustBeClosed && newPath.getSegmentCount()<=3){
			Message.print("Segment", "The duplicated part has too less points.  An area must have at leat 3 points");
			return null;
		}
		
		
		// The result keeps the coordinate model of the source part.
		SPath dupPath = new SPath( path.getCoordinateModel() );
		dupPath.addPart(newPath);
		
		return dupPath;
		
	}
	
}
