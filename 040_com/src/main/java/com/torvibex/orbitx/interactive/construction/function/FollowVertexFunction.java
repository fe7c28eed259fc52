package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * When clicking the action button is created a new construction point on the distance of the selected points
 * from the nearest polyline. The method executing the action is called when pressing the button.
 * 
 */
 
public final class FollowVertexFunction extends AbstractFunction implements ToolAction.Listener  {
	/** Name of the function */
	private String functionName="FollowVertexFunction";

	/** Construction function group */
	private ConstructionFunctionGroup group;
	
	/** Application command*/
	private ToolAction startAction;
	
	/** Construction function initialized */
	private boolean initialized=false;
	
	/** Button for the action that starts the construction tool */
	private JButton button;
	
	/**
	 * Constructor, create the button and sets its insets
	 * @param group construction function group used by this function
	 */
	public FollowVertexFunction(ConstructionFunctionGroup group){
		this.group = group;
		startAction=ToolActionFactory.create("constructioneditor_distance_on_object","interactive.constructioneditor.cpt.distance.object","Distance Object Point","Create a new construction point, following the distance on the object",this);
		button = startAction.createButton(false,true,true);
		button.setMargin(new Insets(0,0,0,0)); 
	}
	
	/**
	 * Returns the toolAction
	 * @return ToolAction
	 */
	public final ToolAction getStartAction(){
		return startAction;
	}
	
	/**
	 * Returns the JButton of the application command
	 * @return Button
	 */
	public final JButton getButton(){
		return button;
	}
	
	/**
	 * Returns the function name
	 * @return Name
	 */
	public final String getName() {
		return functionName;
	}
	
	/**
	 * Returns the label of the start action
	 * @return Label
	 */
	public final String getDisplayName() {
		return startAction.getLabel();
	}
	
	/**
	 * Returns the icon associated to the start action
	 * @return Icon
	 */
	public final Image getDisplayIcon() {
		return getDisplayIcon(startAction);
	}
	
	/**
	 * Returns the group
	 * @return Group
	 */
	public final ViewportFunctionGroup getGroup() {
		return group;
	}
	
	/**
	 * Returns if this is a selection function (is not selectable)
	 */
	public final boolean isSelectFunction() {
		return false;
	}
	
	/**
	 * Returns if this is an edit function (is editable)
	 */
	public final boolean isEditFunction() {
		return true;
	}
	
	/**
	 * Enables or disables the start action
	 * @param visible
	 */
	public final void setEnabled(boolean visible) {
		startAction.setEnabled(visible);
	}

	/**
	 * Action for creating a point trough the distance from a polyline (path) of a selected construction point
	 * 
	 * @param action The action which calls for this method
	 */
	public final void actionPerformed(ToolAction action) {
		// Runs once per selected construction point. Each point is projected onto the active
		// object under it, and a new point is placed the group's distance further along that
		// object's path.
		if (action==startAction) {
			// Display the construction objects
			group.setConstructionsVisible(true);
			
			// When the function is activated for the first time, set the construction state
			if(!initialized) {
				initialized = true;
			}
			
			// Copied before the loop because the loop replaces the selection with the created
			// points; the copy keeps the original inputs stable while the selection changes.
			List<ObjectReference> objectRef = new ArrayList<ObjectReference>(group.getSelectedPoints());
			boolean clearExisting = true;  // we need to clear selection and add first object
			
			// for each selected point create a point on the distance
			for (int i=0; i<objectRef.size(); i++){
				SpatialInformationObject object = group.getDataSet().getObject(objectRef.get(i));
				OPoint2D followPoint;
				if( (followPoint=getFollowedPoint(object))!=null){
					CoordinateModel model=Constructions.COORDINATE_MODEL;
					SpatialPoint point=SpatialPoint.create(model,model.createXY(followPoint.getX(),followPoint.getY()));
					// The same 101 is passed to getReference below; the two must stay in step for
					// the reference to find the created object.
					SpatialInformationObject followPointObject = group.getDataSet().createObject(101,point);
					// Avoid a crash by returning without proceeding since the object is not valid (object was not created)
					if(followPointObject == null) {
						// This return also skips every remaining selected point, not only the
						// current one.
						return;
					}
					Message.print("FollowVertexFunction","Successfully created construction object "+followPointObject.getObjectId());
					ObjectReference ref = group.getDataSet().getReference(101,followPointObject);
					// The first created point replaces the selection and later ones are appended,
					// so afterwards only the new points are selected.
					group.addSelectedPoint(ref, clearExisting);
					clearExisting = false;
					group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
				}else{
					// Shown once for each selected point that yields no position, e.g. no object
					// under it, no active path near it, or an exception while searching.
					MessageDialog.showWarningDialog(null, Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance", "Wrong Distance"), "Warning");
				}
			}
			
		}
	}
	
	/**
	 * Returns the active cursor
	 * @return Cursor
	 */
	public final Cursor getActiveCursor() {
		return Cursor.getDefaultCursor();
	}

	/**
	 * Deactivate
	 */
	 public final void deactivate() {

	 }

     /**
      * Returns the length along the path from its start-point to the foot point of the given point.
      * @param path Path
      * @param pt Point
      * @return The length along the path up to the foot point
      */
    private double getDistanceAlongPath(SPath path, OPoint2D pt) {
		// Tolerance of 5.0 in viewport size converted to system units, so the match width follows
		// the zoom. Segments are summed in full until the first one whose projection falls inside
		// it within this tolerance; then only the part up to the foot point is added. Example:
		// segments of 10 and 20, foot at projection 0.25 on the second, gives 10 + 20 * 0.25 = 15.
		// If no segment matches, the full path length is returned.
		double minSnapDistance = group.getDataSetEditor().getTransformManager().toSystemSize(5.0);		
		
        double length = 0;        
        for(int p=0; p < path.getPartCount(); p++) {
            
            LineSegmentIterator segIter = LineSegmentIterator.fromPart(path.getPart(p),0);
        
	        while(segIter.hasNext()){
		        LineSegment segment = segIter.next();
		        
		        try{		
			        OLine2D line = OLine2D.fromCoordinates(segment.getPoint0(), segment.getPoint1());		        
			        
			        double projection    = line.getProjection(pt);
			        double dist          = line.getDistance(pt);
			        double lineLength    = line.getLength();
			        
			        if( (projection >= 0) && (projection <= 1) && (Math.abs(dist) <= minSnapDistance) ){
				        // projection is the fraction of the segment from point 0 to the foot
				        // point, hence the range test 0..1 above.
				        length+=Math.abs(lineLength)* projection;
				        return length;
			        }else{
				        length+=lineLength;
			        }
		        }catch(Exception e){
			        // A segment whose line cannot be built is skipped, and its length is not added
			        // to the total.
			        Message.print("FollowVertexFunction","Can't make line in method getFirstPartLength !!!!");
		        }
	        }
        }
        return length;
    }
	
    /**
     * Returns the start point of the first line of the path
     * @param path The polyline
     * @return The start-point of the line
     */
    private static OPoint2D getStartPoint(SPath path){
    	// Only the first part's start coordinate is used, even for multi-part paths.
    	return OPoint2D.fromCoordinate(path.getFirstPart().getStartCoordinate(), false);
    }
    
    /**
     * Returns the distance point with a positive distance (= after the footpoint)
     * 
     * @param path The polyline of the lot
     * @param pt   The chosen point, whose foot point on the lot is taken
     * @param footPointDistance  The distance of the footpoint to the end
     * @param definedDistanceStart The user-defined distance
     * 
     * @return The point following the user-defined distance
     */
    private OPoint2D getPositiveDistancePoint(SPath path, OPoint2D pt, double footPointDistance, double definedDistanceStart){
    	// footPointDistance here is the remaining length from the foot point to the path end. If
    	// the requested distance exceeds it, the surplus is measured again from the start of part
    	// 0, as on a closed path; callers reach that branch only for closed paths, since open
    	// paths are clamped to the end point first.
    	double definedDistance = definedDistanceStart;
    	LineSegmentIterator segIter = null;
    	
    	int partStartId = 0;
    	double totalDistance=0;
    	
		if(footPointDistance < definedDistance){			
			// Example: remaining length 30 and distance 45 leave 15 to walk from the path start.
			definedDistance = definedDistance - footPointDistance;
			segIter = LineSegmentIterator.fromPart(path.getPart(0), 0);
			getStartPoint(path);
			
		}else{
		
			// Same 5.0 viewport tolerance as getDistanceAlongPath, so both locate the same foot
			// segment.
			double minSnapDistance = group.getDataSetEditor().getTransformManager().toSystemSize(5.0);		
		    for(int p=0; p < path.getPartCount(); p++) {
		    	segIter = LineSegmentIterator.fromPart(path.getPart(p),0);		            
			    while (segIter.hasNext()) {
				    LineSegment segment = segIter.next();
				    try{
				        OLine2D line = OLine2D.fromCoordinates(segment.getPoint0(), segment.getPoint1());
				        
				        // We need the distances between the foot and the end point of this line
				        // and the angle of this line to the end
				        
				        double projection    = line.getProjection(pt);
				        double dist          = line.getDistance(pt);
				        double lineLength    = line.getLength();
				        
				        if( (projection >= 0) && (projection <= 1) && (Math.abs(dist) <= minSnapDistance) ){
					        // Length from the foot point to this segment's end point.
					        double distanceToEnd = Math.abs(lineLength)* (1d-projection);
					        totalDistance += distanceToEnd;
					        
					        if(totalDistance >= definedDistance) {
						        // The distance point is on this part --> Compute the point
						        double x = line.getPoint0().getX() + Math.cos(line.getAngle())*(Math.abs(lineLength)*projection + definedDistance);
						        double y = line.getPoint0().getY() + Math.sin(line.getAngle())*(Math.abs(lineLength)*projection + definedDistance);
					     
						        return new OPoint2D(x,y,false);
					        }
					        
					        // Unless the foot point is the end point of this segment, stop searching this part
					        if(projection != 1.d) {
						        break;
					        }
				        }
				        
				    }catch(Exception e){
				        Message.print("FollowVertexFunction","Can't make line in method getPositiveDistancePoint - 1 !!!!");
				    }
			    }
			    
			    // When having found the foot-point, don't check anymore
			    if(totalDistance != 0.d){
			    	break;
			    }
			    // Here, check the next part as the footpoint has not been found on current one
			    partStartId++;
		    }
		}
		
		// Adds following segment lengths until the running total reaches the requested distance.
		// Example: 5 left on the foot segment, next segments 4 and 10, distance 12: after 9, the
		// remaining 3 is placed on the 10-long segment from its start.
		for(int p=partStartId; p < path.getPartCount(); p++) {
			// The iterator of the start part is already positioned
	    	if(p != partStartId){
	    		segIter = LineSegmentIterator.fromPart(path.getPart(p),0);
	    	}
		    while (segIter.hasNext()) {
			    LineSegment segment = segIter.next();
			    try{
			        OLine2D line = OLine2D.fromSegment(segment);
			        double length       = line.getLength();
			        
			        // distance up to the end point of this segment reaches the remaining user defined distance:
			        // compute the point.
			        if(totalDistance + length >= definedDistance){	
			        	double remainingDistance = definedDistance - totalDistance;
				        // Compute intersection point.
				        OPoint2D startPt = line.getPoint0();
				        double x = startPt.getX() + Math.cos(line.getAngle())*remainingDistance;
				        double y = startPt.getY() + Math.sin(line.getAngle())*remainingDistance;
					     
				        return new OPoint2D(x,y,false);
				      }else{
				        totalDistance += Math.abs(length);
				      }
			    }catch(Exception e){
			        Message.print("FollowVertexFunction","Can't make line in method getPositiveDistancePoint - 2 !!!!");
			    }
		    }
	    }
		// Reached when the rest of the path is shorter than the requested distance.
		return null;
    }
    
    /**
     * Returns the distance point with a negative distance (= before the footpoint)
     * 
     * @param path The polyline of the lot
     * @param footPointDistance  Distance of the footpoint from the start
     * @param distanceStart The user-defined distance (is negative)
     * 
     * @return The point following the user-defined distance
     */
    private static OPoint2D getNegativeDistancePoint(SPath path, double footPointDistance, double distanceStart){

		// distanceStart is negative; its magnitude is subtracted from the foot point's distance
		// from the start, giving an absolute along-path distance that is then walked from the path
		// start.
		double distance = -distanceStart;

		double definedDistance = footPointDistance - distance;
		
		// Going behind the start wraps round from the end, as on a closed path. Example: length
		// 100, foot at 10, distance -25 gives 100 - 15 = 85.
		if(footPointDistance < distance) {
  			definedDistance = Lines.getPathLength(path) - (distance-footPointDistance);
  		}

		double totalDistance = 0.0;    
		
        for(int p=0; p < path.getPartCount(); p++) {
            LineSegmentIterator segIter = LineSegmentIterator.fromPart(path.getPart(p),0);
            
			while (segIter.hasNext()) {
				LineSegment segment = segIter.next();
				try{
				    OLine2D line = OLine2D.fromSegment(segment);
				    double len  = line.getLength();
				        
				    if(totalDistance+len >= definedDistance){
				        // The point is on this segment
				        double diff = definedDistance - totalDistance;
				     
				        OPoint2D startPt = line.getPoint0();
				         
				        double x = startPt.getX() + Math.cos(line.getAngle()) * diff;
				        double y = startPt.getY() + Math.sin(line.getAngle()) * diff;
				         
				        return new OPoint2D(x,y,false);
				    }else{
				        totalDistance += Math.abs(len);
				    }
				}catch(Exception e){
				    Message.print("FollowVertexFunction","Can't make line in method getNegativeDistancePoint !!!!");
				}
			}
		}        
        // The point was not found.
        return null;
	}

    /**
     * Find the nearest polygon or line (to have anchor point) with object holder from the point.
     * 
     * @param holders ObjectHolders
     * @param pt point to check
     * 
     * @return  Path nearest to the point or null if no one found
     */
    private SPath findNearestPath(ObjectHolder[] holders, OPoint2D pt) throws Exception{
    	// Among the holders only the object active in the selection buffer is considered; unknown
    	// data sets and point objects are skipped. A path counts only if a foot point lies inside
    	// one of its segments and closer than the snap distance.
    	UtilSpatialPath utilPath = new UtilSpatialPath();
		
    	SPath path = null;
    	double dist;
    	// Starting minDist at the snap distance makes it the upper limit; with strict < a tie
    	// keeps the earlier path.
    	double minDist = dist = UtilSpatialPath.getSnapDistance(group.getDataSetEditor().getSnapManager());
    	
    	// Get the active object from the selection buffer
		ObjectWrapper objectWrapper = group.getDataSetEditor().getSelectedObjects().getActiveObject();
		
    	for (int i=0; i<holders.length; i++) {
    		ObjectHolder holder = holders[i];
            if( (holder.getDataSetName().equals(objectWrapper.getDataSetName()))
            		&&(holder.getModelId()==objectWrapper.getModelId())
            		&&(holder.getObjectId()==objectWrapper.getObjectId())){
            	// only the active object is checked
            }else{
            	continue;
            }
            
            I_DataSet ds = group.getDataSetEditor().getOrbitClient().findDataSet(holder.getDataSetName());            
            if(ds==null){
            	continue;
            }
            
        	SpatialObject spatialObject = holder.getObject().getSpatialObject();
        	if(spatialObject instanceof SpatialPoint){
        		continue;
        	}
        	SPath pathTmp = spatialObject.getPath();            

        	for(int p=0; p < pathTmp.getPartCount(); p++) {
        		LineSegmentIterator segIter = LineSegmentIterator.fromPart(pathTmp.getPart(p),0);
            
        		while (segIter.hasNext()) {
        			LineSegment segment = segIter.next();
        			Object[] footPoint;
        			if( (footPoint=utilPath.getFootPoint(segment.getPoint0().getX(), segment.getPoint0().getY(), 
        					segment.getPoint1().getX(), segment.getPoint1().getY(), pt))!=null){
        				OPoint2D pointProjected = (OPoint2D)footPoint[0];
        				// getFootPoint returns the projected point at index 0 and, at index 1,
        				// whether it falls inside the segment.
        				boolean inLine = (Boolean)footPoint[1];
        				if(inLine){
        					dist = pointProjected.getDistance(pt);
                			if(dist<minDist){
                				minDist = dist;
                				path = pathTmp;
                			}
        				}        				
        			}        			
        		}        		
        	}        	
        }
    	return path;
    }
	
	/**
	 * Returns the followed point (the point at the user-defined distance from the projection of the chosen point on the active shape)
	 */
	private OPoint2D getFollowedPoint(SpatialInformationObject spatialInformationObject) {

		// Returns the point on the line closest to the affine point
		SpatialPoint baseSpatialPoint = (SpatialPoint)spatialInformationObject.getSpatialObject();
		// Only the first coordinate of the selected point is used.
		Coordinate c = baseSpatialPoint.getCoordinate(0);
		OPoint2D affinePoint = new OPoint2D(c.getX(), c.getY(), false);
		
		// Get the point in screen coordinates
	    Point2D.Double pointAffinScreen = group.getDataSetEditor().getTransformManager().toComponent(affinePoint.getX(), affinePoint.getY());

		ObjectHolder[] holders=null;
		try	{
			// Objects are searched at the point's screen pixel; the int cast truncates the
			// position.
			holders=group.getDataSetEditor().getUIManager().findObjects((int)pointAffinScreen.x, (int)pointAffinScreen.y);
			// If the user didn't click on any object
			if(holders==null || holders.length==0) {
				return null;
			}	
			
			// Retrieve the user-defined distance
			double definedDistance = group.getDistance();
			// Get dist from start node to the foot point on line
			SPath path;
			
			if( (path =findNearestPath(holders,affinePoint))==null){
				return null;
			}

			double footPointDistance = getDistanceAlongPath(path,affinePoint);
			
			// The sign of the group distance picks the direction: negative goes toward the path
			// start, otherwise toward the end.
			if(definedDistance<0){ // the defined distance is negative i.e. behind the foot point
				
				// if the distance is larger than the length from the start node to the foot point
				if(footPointDistance < -definedDistance && !path.isClosed()) {
					return getStartPoint(path);
				}else{
					return getNegativeDistancePoint(path, footPointDistance, definedDistance);
				}
				
			}else{// positive distance (following the foot point)
				
				// Compute the footpoint distance to end
				double footPointDistanceToEnd = Lines.getPathLength(path) - footPointDistance;

				// Same clamp at the other end, using the end coordinate of the first part.
				if(footPointDistanceToEnd < definedDistance && !path.isClosed()) {
					return OPoint2D.fromCoordinate(path.getFirstPart().getEndCoordinate(), false);
				}else{
					return getPositiveDistancePoint(path, affinePoint, footPointDistanceToEnd, definedDistance);
				}
			}
		
		} catch (Exception e) {
			// Any failure is logged and yields null, which the caller reports as a wrong distance.
			Message.printError("FollowVertexFunction",e,"Can't get object !!!");
		}		
		return null;
	}
}
