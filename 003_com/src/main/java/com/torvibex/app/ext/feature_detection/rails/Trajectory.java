package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Trajectory made of consecutive 3D line segments, walked either forward or
 * in reverse order according to the detection direction.
 */
public class Trajectory{
    private List<OLine3D> lines;
    private List<OLine3D> reversedLines;
    private boolean forward=true;
    private double planeThickness;
    private double marginWindows;
    
    /**
     * Trajectory is a set of lines described in Detector CRS
     */
    public Trajectory(List<OLine3D> lines, double planeThickness, double marginWindows){
        // The list is held by reference rather than copied, and forward mode reads it directly.
        this.lines=lines;   
        this.planeThickness=planeThickness;
        this.marginWindows=marginWindows;
    }
    
    /**
     * Set the travel direction the vehicle is following thanks to the
     * detection lines.
     * Assume the path followed by detection lines is very correlated to the 
     * trajectory shape
     */
    public void setDetectionDirection(Coord3dDouble[] detectionLine){
        if(detectionLine==null || detectionLine.length<2)
            return;
        Coord3dDouble start=detectionLine[0];
        Coord3dDouble end=detectionLine[1];
        OLine3D oLine=OLine3D.fromCoordinates(start, end);
        OPoint3D mid=oLine.getPoint(0.5);
        // Only a disagreeing direction switches the trajectory to reverse; an agreeing or
        // unmatched detection line keeps it forward and builds no reversed list.
        int trajectoryLine=getTrajectoryLine(null,mid);
        OLine3D traject=getTrajectoryLine(trajectoryLine);
        if(traject!=null && !LineUtils.checkDirection(oLine, traject))
            forward=false;
        else
            return;
        //Create reversed lines
        reversedLines=new ArrayList<>();
        // Reversed index i holds lines[size-1-i] with its ends swapped; with 5 lines, reversed
        // index 0 is lines[4] turned around. This is a snapshot, so later changes to the lines
        // list do not reach it.
        for(int i=lines.size()-1;i>=0;i--){
            OLine3D line=lines.get(i);
            reversedLines.add(line.swapDirection());
        }
    }
    protected int getLinesCount(){
        return lines.size();
    }
    /**
     * Extract trajectory from path given by detector, transformed into the
     * detector coordinate system
     * @param detector detector holding the trajectory path and parameters
     * @return the trajectory, or null if no line could be transformed
     * @throws Exception 
     */
    public static Trajectory getTrajectory(RailDetector detector) throws Exception{
        String path=detector.params._trajectoryPath;
        Message.print("DetectorRails", "Getting trajectory from: " +path);
        String crs=DataSetCRS.getResourceCRS(path);
        Trajectory t;
        List<SpatialLine> trajectory;
	//Read LineString
        if((trajectory=FileUtils.getLines("DetectorRails",path))!=null && !trajectory.isEmpty()){
            List<SpatialLine> t2=new ArrayList<SpatialLine>();
            // Transform coordinate system according to the detector coordinate system
            for(SpatialLine line : trajectory)
                t2.add((SpatialLine)line.transformCRS(crs,detector.DETECTOR_CRS) );
            if(t2.isEmpty())
                return null;
            else
                trajectory=t2;
            // In this branch every line string contributes its segments in file order, and no
            // segment joins the end of one line to the start of the next.
            t=new Trajectory(toOLines(trajectory), detector.params._planeThickness, detector.params._marginWindows);
        }
        else{
		//Not a lineString: maybe a collection of points
	    Coord3dDouble[] coords=FileUtils.getCoordinates3DFromFile(path);
            // Transform coordinate system according to the detector coordinate system
	    Coord3dDouble[] coordsLocal=new Coord3dDouble[coords.length];
	    for(int i=0;i<coords.length;i++)
	        coordsLocal[i]=CRSTransform.transformCoordinate(coords[i],crs,detector.DETECTOR_CRS);
            List<OLine3D> lines=new ArrayList<OLine3D>();
	    // Consecutive points form segments; n points give at most n-1 of them. Each pair whose
	    // segment cannot be built, such as two coincident points, is skipped. With points A, B, B,
	    // C the result is A-B and B-C.
	    for(int i=1;i<coordsLocal.length;i++){
                try{
                    OLine3D l=OLine3D.fromCoordinates(coordsLocal[i-1],coordsLocal[i]);
                    lines.add(l);
                }catch(Exception e){//The line is reduced to a point
                    continue;
                }
	    }
            t=new Trajectory(lines, detector.params._planeThickness, detector.params._marginWindows);
	}	
	return t;
    }
    /**
     * Extract trajectory from path given by detector, transformed into the
     * detector coordinate system
     * @param detector detector holding the trajectory path and parameters
     * @return the trajectory, or null if no line could be transformed
     * @throws Exception 
     */
    public static Trajectory getTrajectory(com.torvibex.app.ext.feature_detection.rails_embedded.RailDetector detector) throws Exception{
        String path=detector.params._trajectoryPath;
        Message.print("DetectorRails", "Getting trajectory from: " +path);
        String crs=DataSetCRS.getResourceCRS(path);
        Trajectory t;
        List<SpatialLine> trajectory;
	//Read LineString
        if((trajectory=FileUtils.getLines("DetectorRails",path))!=null && !trajectory.isEmpty()){
            List<SpatialLine> t2=new ArrayList<SpatialLine>();
            // Transform coordinate system according to the detector coordinate system
            for(SpatialLine line : trajectory)
                t2.add((SpatialLine)line.transformCRS(crs,detector.DETECTOR_CRS) );
            if(t2.isEmpty())
                return null;
            else
                trajectory=t2;
            t=new Trajectory(toOLines(trajectory), detector.params._planeThickness, detector.params._marginWindows);
        }
        else{
		//Not a lineString: maybe a collection of points
	    Coord3dDouble[] coords=FileUtils.getCoordinates3DFromFile(path);
            // Transform coordinate system according to the detector coordinate system
	    Coord3dDouble[] coordsLocal=new Coord3dDouble[coords.length];
	    for(int i=0;i<coords.length;i++)
	        coordsLocal[i]=CRSTransform.transformCoordinate(coords[i],crs,detector.DETECTOR_CRS);
            List<OLine3D> lines=new ArrayList<OLine3D>();
	    // Consecutive points form segments; n points give at most n-1 of them. Each pair whose
	    // segment cannot be built, such as two coincident points, is skipped.
	    for(int i=1;i<coordsLocal.length;i++){
                try{
                    OLine3D l=OLine3D.fromCoordinates(coordsLocal[i-1],coordsLocal[i]);
                    lines.add(l);
                }catch(Exception e){//The line is reduced to a point
                    continue;
                }
	    }
            t=new Trajectory(lines, detector.params._planeThickness, detector.params._marginWindows);
	}
	
	return t;
    }
    /**
     * GET THE POINT ON TRAJECTORY
     * @param trajectory Line segment
     * @param p The point to find a position onto the trajectory line
     * @return The 3D point projected onto the trajectory line
     */
    protected static Coord3dDouble getTrajectoryPoint(OLine3D trajectory, Coord2dDouble p){
        //Change Z to trajectory Z
        final OPoint3D op=new OPoint3D(p.getX(), p.getY(),trajectory.getPoint(0.5).getZ(),true);
        OPoint3D pOnTrajectory=trajectory.getProjectionPoint(op);
        return pOnTrajectory.getCoordinate();
    }
    /**
     * GET THE SCANNING BOUNDS FOR A TRAJECTORY
     * Uses the trajectory line nearest to the first point, the segment between
     * the first two points and its parallel through the third point.
     * @param detectionLine three points defining the scan
     * @return the scanning bounds, or null if fewer or more than three points are given
     */
    public SPath getBoundsSegment(Coord3dDouble[] detectionLine){
         //Determine the setting of the scan for the current progress of the rail
        if(detectionLine.length==1){
            return null;
        }
        if(detectionLine.length==2){
            //Another segment of the rail is not determined yet
            return null;
        }
        // Only exactly three points define a scan: the first two give the scan length and
        // direction, and the third gives the width through its parallel.
        if(detectionLine.length==3){
            Coord3dDouble p1=detectionLine[0];
            Coord3dDouble p2=detectionLine[1];
            Coord3dDouble p3=detectionLine[2];
            OPoint3D p1p=OPoint3D.fromCoordinate(p1,true);
            int index=getTrajectoryLine(null,p1p);
            OLine3D traject=getTrajectoryLine(index);
            if(traject==null)
                return null;
            OLine2D traject2d=LineUtils.to2D(traject);
            OLine3D s1=OLine3D.fromCoordinates(p1,p2);
            OLine3D s2=LineUtils.getParallel(s1,OPoint3D.fromCoordinate(p3,true));
            OPoint3D mid=s1.getPoint(0.5);//Use a point on the middle of the segment
            // The width runs from the middle of the first segment to its projection on the
            // parallel through the third point, so the window is centred on that segment.
            OPoint3D p1c=s2.getProjectionPoint(mid);
            SPath segment= getBoundsSegment(traject2d, mid ,p1c, marginWindows,
                        CoordinateUtils.distance2D(p1, p2));
            return segment;
        }
        //The line is not correctly done yet, the scanning can not start
        return null;
    }
    /**
     * GET THE SCANNING BOUNDS FOR A TRAJECTORY
     * Uses the trajectory line nearest to the first point, the segment between
     * the first two points and its parallel through the third point.
     * @param detectionLine three points defining the scan
     * @return the scanning bounds, or null if fewer or more than three points are given
     */
    public SPath getBoundsSegment0s(Coord3dDouble[] detectionLine){
         //Determine the setting of the scan for the current progress of the rail
        if(detectionLine.length==1){
            return null;
        }
        if(detectionLine.length==2){
            //Another segment of the rail is not determined yet
            return null;
        }
        if(detectionLine.length==3){
            Coord3dDouble p1=detectionLine[0];
            Coord3dDouble p2=detectionLine[1];
            Coord3dDouble p3=detectionLine[2];
            OPoint3D p1p=OPoint3D.fromCoordinate(p1,true);
            int index=getTrajectoryLine(null,p1p);
            OLine3D traject=getTrajectoryLine(index);
            if(traject==null)
                return null;
            OLine2D traject2d=LineUtils.to2D(traject);
            OLine3D s1=OLine3D.fromCoordinates(p1,p2);
            OLine3D s2=LineUtils.getParallel(s1,OPoint3D.fromCoordinate(p3,true));
            OPoint3D mid=s1.getPoint(0.5);//Use a point on the middle of the segment
            OPoint3D p1c=s2.getProjectionPoint(mid);
            SPath segment= getBoundsSegment(traject2d, mid ,p1c, marginWindows,
                        CoordinateUtils.distance2D(p1, p2));
            return segment;
        }
        //The line is not correctly done yet, the scanning can not start
        return null;
    }
    /**
     * Method to determine the coordinates of the scan bounds
     * @param trajectoryLine The trajectory line
     * @param pt1 First point, from which the perpendicular to the trajectory is built
     * @param pt2 Second point
     * @param margin margin added on both sides across the trajectory
     * @param length length to give to the scan
     * @return A closed path of 4 corners
     */
    public static SPath getBoundsSegment(OLine2D trajectoryLine, OPoint3D pt1,OPoint3D pt2,
		double margin, double length){
        // Positions along the perpendicular through pt1 measure how far each point lies across the
        // trajectory.
        OLine2D perpendicular = LineUtils.getPerpendicular(trajectoryLine, pt1.to2D());
        double pt1Linear=perpendicular.getProjection(pt1.to2D());
        double pt2Linear=perpendicular.getProjection(pt2.to2D());
        double line1Linear=0,line2Linear=0;
        // The margin is a distance and must be converted into the perpendicular's parameter units
        // before it is added to projected positions.
        double marginLinear = LineUtils.convertToLineDistance(perpendicular, margin);
        // Sorting the two positions keeps line1 on the low side and line2 on the high side
        // whichever side pt2 lies. Example: pt1Linear 2, pt2Linear 0, margin converting to 0.5
        // gives line1 at -0.5 and line2 at 2.5.
        if(pt1Linear<pt2Linear){
            line1Linear=pt1Linear-marginLinear;
            line2Linear=pt2Linear+marginLinear;
        }else{
            line1Linear=pt2Linear-marginLinear;
            line2Linear=pt1Linear+marginLinear;
        }
        OLine2D line1 = LineUtils.getParallel(trajectoryLine, perpendicular.getPoint(line1Linear));
        OLine2D line2 = LineUtils.getParallel(trajectoryLine, perpendicular.getPoint(line2Linear));
	
	//The scanning line should be as parallel as possible to the trajectory
	//So compute the mean point
	//Extend the bound to the given length
	double mc1=line1.getProjection(pt1.to2D())+line1.getProjection(pt2.to2D());
	mc1*=0.5;
        double mc2=line2.getProjection(pt1.to2D())+line2.getProjection(pt2.to2D());
	mc2*=0.5;
	double mn1, mx1, mn2, mx2;
        // Each boundary line has its own parameter scale, so the length is converted for each one
        // separately before half of it is taken on each side of the centre.
        double lengthLinear1 = LineUtils.convertToLineDistance(line1, length);
	mn1=mc1-lengthLinear1*0.5;
	mx1=mc1+lengthLinear1*0.5;
        double lengthLinear2 = LineUtils.convertToLineDistance(line2, length);
	mn2=mc2-lengthLinear2*0.5;
	mx2=mc2+lengthLinear2*0.5;
	
        Coord2dDouble[] coords=new Coord2dDouble[4];
	// Corners run forward along line1 and back along line2, which keeps the four-sided outline
	// from crossing itself.
	coords[0]=line1.getPoint(mn1).getCoordinate();
	coords[1]=line1.getPoint(mx1).getCoordinate();
	coords[2]=line2.getPoint(mx2).getCoordinate();
	coords[3]=line2.getPoint(mn2).getCoordinate();
	SPart part=SPart.fromCoordinates(coords,true);
   	SPath boundsLines=SPath.fromPart(part);
	return boundsLines;
    }
    /**
     * Get the line of the trajectory related to the point. Searches from the
     * given start index to the end, then from the beginning if nothing was found
     * @param startIndex index to start the search from, or null for 0
     * @param pt trajectory has 3d line, so it needs z to define the position in
     * @return the index of the nearest line, or -1 if none
     */
    public int getTrajectoryLine(Integer startIndex, OPoint3D pt){
	OLine3D line;
        if(lines==null)
            return -1;
	int startLine=0;
        if(startIndex!=null)
            startLine=startIndex;
        double projectionRatio;
        Integer index=null;
        double distanceToLine=0.0;
        // Indexes found here refer to the list of the current direction (lines when forward,
        // reversedLines otherwise), so they must be read back through getTrajectoryLine(int) while
        // the direction is unchanged.
        if(forward){
            for(int i=startLine;i<lines.size();i++){
                line=lines.get(i);
                projectionRatio = line.getProjection(pt);
                // A segment is a candidate only if the foot of the perpendicular from pt falls
                // within it (ratio 0 to 1). A point beyond the ends of every segment gives -1.
                if(projectionRatio>=0.0 && projectionRatio<=1.0){
                    double d=line.getPoint(projectionRatio).getDistance(pt);
                    // The strict comparison keeps the earliest segment on equal distances, so the
                    // search order decides ties.
                    if(index==null || d<distanceToLine){
                        index=i;
                        distanceToLine=d;
                    }
                }
            }
            // Segments before startLine are searched only when nothing matched from startLine
            // onward, so a later match always wins over a closer earlier one.
            if(index==null){//Search for the line from all trajectory
                for(int i=0;i<startLine;i++){
                    line=lines.get(i);
                    projectionRatio = line.getProjection(pt);
                    if(projectionRatio>=0.0 && projectionRatio<=1.0){
                        double d=line.getPoint(projectionRatio).getDistance(pt);
                        if(index==null || d<distanceToLine){
                            index=i;
                            distanceToLine=d;
                        }
                    }
                }                
            }
            if(index==null)
                return -1;
            return index;
        }
        //Reversed
        for(int i=startLine;i<reversedLines.size();i++){
            line=reversedLines.get(i);
            projectionRatio = line.getProjection(pt);
            if(projectionRatio>=0.0 && projectionRatio<=1.0){
                double d=line.getPoint(projectionRatio).getDistance(pt);
                if(index==null || d<distanceToLine){
                    index=i;
                    distanceToLine=d;
                }
            }
        }
        if(index==null){//Search for the line from all trajectory
            for(int i=0;i<startLine;i++){
                line=reversedLines.get(i);
                projectionRatio = line.getProjection(pt);
                if(projectionRatio>=0.0 && projectionRatio<=1.0){
                    double d=line.getPoint(projectionRatio).getDistance(pt);
                    if(index==null || d<distanceToLine){
                        index=i;
                        distanceToLine=d;
                    }
                }
            }                
        }
        if(index==null)
            return -1;
        return index;
    }
    /**
     * Get the trajectory line at the given index, in the current direction
     * @param line index of the line
     * @return the line, or null for a negative index
     */
    public OLine3D getTrajectoryLine(int line){
        if(line<0)
            return null;
        // An index of size or more throws from List.get; only negative indexes map to null.
        if(forward)
            return lines.get(line);
        if(!forward)
            return reversedLines.get(line);
        return null;
    }    
    /**
     * Return the perpendicular plane defined by the direction line and the point
     */
    public static OPlane3D getPerpendicularPlane(OLine3D direction, OPoint3D point){
	// A null direction or point gives a null plane instead of an exception.
	if(direction==null || point==null)
            return null;
	
        OPlane3D plane = PlaneUtils.createVertical(direction, point);
	//Verticalize the plane, then normalize it
        plane = PlaneUtils.verticalizePlane(plane);
        plane = PlaneUtils.normalizePlane(plane);
	return plane;
    }
    
    /**
     * Each line with k coordinates yields at most k-1 segments; two lines of 3 and 2 coordinates give 3
     * segments, none bridging the two lines.
     */
    private static List<OLine3D> toOLines(List<SpatialLine> spatialLines){
        List<OLine3D> lines=new ArrayList<>();
        for(SpatialLine line : spatialLines){
            SPath path=line.getPath();
            for(int i=1;i<path.getCoordinateCount();i++){
                try{
                    lines.add(OLine3D.fromCoordinates(path.getCoordinate(i-1), path.getCoordinate(i)));
                }catch(Exception e){//The line is reduced to a point
                    continue;
                }
            }
        }
        return lines;
    }
}
