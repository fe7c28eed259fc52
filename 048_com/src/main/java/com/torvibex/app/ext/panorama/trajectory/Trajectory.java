package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * List of points corresponding to a vehicle moving trajectory.
 */
public final class Trajectory implements MemoryUser {   
    private String crs;
    
    private LocalGeoGraphicPlane plane;
    
    /** List of points corresponding to a vehicle moving trajectory.*/
    private ArrayList<TPoint> points;
           
    /** Distance between two successive points. */
    private double step;
    
    private double minError;
    private double maxError;

    /** Create new empty trajectory. */
    public Trajectory() {
        points = new ArrayList<TPoint>(1000);
    }
    
    /** 
     * Create new Trajectory from elements. 
     * @param crs String
     * @param plane LocalGeoGraphicPlane
     * @param points ArrayList<TPoint>
     * @param step double
     */
    public Trajectory(String crs, LocalGeoGraphicPlane plane, 
    		ArrayList<TPoint> points, double step) {
    	this.crs  = crs;
    	this.plane = plane;
    	this.points   = points;
    	this.step = step;
    	
    	// Only points with positive error count. With none, minError and maxError both stay 0,
    	// which getMinMaxError treats as no error data.
    	boolean first = true;
    	
    	for (int i = 0; i < points.size(); ++i) {
    		TPoint point;
    		
    		if ((point = points.get(i)).e <= 0d)
    			continue;
    		
    		if (first) {
    			minError = point.e;
    			maxError = point.e;
    			first = false;
    		} else {
	    		if (point.e < minError) minError = point.e;
	    		if (point.e > maxError) maxError = point.e;
	 		}
	    }
    }
 
    /**
     * Get the coordinate reference system associated to these points.
     * @return String 
     */
    public final String getCRS() {
    	return crs;
    }
    
    /**
     * Get the list of points.
     * @return ArrayList
     */
    public final ArrayList<TPoint> getPointList() {   	
    	return this.points;
    }
    
	/** Check if an index is valid in point container. */
	public final boolean isValidPointIndex(int index) {
		if ((index >= 0) && (index < points.size()))
			return true;
		else
			return false;
	}
	
    /** 
     * Get the trajectory point with index. 
     * @param index int
     * @param cd Coord3dDouble
     * @param transform CRSTransform
     */
    public final void getPoint(int index, 
    		Coord3dDouble cd, CRSTransform transform) {
    	TPoint point;
    	double x, y, z;
    	
    	point = points.get(index);
    	x = point.x;
    	y = point.y;
    	z = point.z;
    	
        // Stored points are in local plane metres and are converted back to CRS units before any
        // transform.
        if (plane != null) {
        	x = plane.fromMetricX(x);
        	y = plane.fromMetricY(y);
        }
     
        cd.setX(x);
        cd.setY(y);
        cd.setZ(z);
        
        // Transform coordinate
        if (transform != null) {
        	transform.transformTo(cd, cd);
        }
    }
    
    /**
     * Get point at location.
     * @param index int
     * @param transform CRSTransform
     * @return Coord3dDouble
     */
    public final Coord3dDouble getPoint(int index, CRSTransform transform) {
    	Coord3dDouble cd = new Coord3dDouble(0d, 0d, 0d);
    	
    	getPoint(index, cd, transform);
    	
    	return cd;
    }
   
    /**
     * Return index step in the current view 
     * @param view ViewDefinition
     * @param separation double
     * @return double
     */
    public final double getIndexStepForView(
    	ViewDefinition view, double separation) {
    	Coord3dDouble origin;
    	double scale;
    	
    	// Return zero step when in 3D mode or when view has no system area
    	if (view.is3D()) return 0d;
    	if (!view.hasSystemArea()) return 0d;
    	
        // The scale converts a separation in render units into system units before the offset is
        // added to the view origin.
        scale = view.getWorkSet().getRenderToSystemScale();
        
        if (view.getCRS() == null) return 0d;
        if (this.crs == null) return 0d;
        
        // Compute two successive coordinates on the current view
        origin = CRSTransform.transformCoordinate(
        		new Coord3dDouble(view.getOriginX(), view.getOriginY(), 0d), 
        		view.getCRS(), this.crs);
        Coord3dDouble second = CRSTransform.transformCoordinate(new Coord3dDouble(
        		view.getOriginX() + separation*scale, view.getOriginY(), 0d), 
        		view.getCRS(), this.crs);
        
        // Both ends go into plane metres so the distance has the same units as step.
        if (this.plane != null) {
        	origin.setX(plane.toMetricX(origin.getX()));
        	origin.setY(plane.toMetricY(origin.getY()));
        	second.setX(plane.toMetricX(second.getX()));
        	second.setY(plane.toMetricY(second.getY()));
        }
        
        // Example: 50 m between the two points with a step of 5 m gives 10 indices.
        return CoordinateUtils.distance2D(origin, second) / this.step;
    }
    
    /**
     * Read point trajectory from input.
     * @param trajectoryReader TrajectoryReader
     * @param minSep double
     * @param keepPointsPlan boolean
     * @param cRS String
     * @throws Exception
     */
    public final void read(TrajectoryReader trajectoryReader,
    		double minSep, boolean keepPointsPlan, String cRS)
    				throws Exception {
    	
    	// Determine if trajectory is associated with a geographic CRS
		boolean isGeographic = CRS.getCRS(cRS).isGeoGraphic();
		
    	plane = null;
    	crs   = cRS;
		
    	// step is the minimum separation, so getIndexStepForView can turn a ground distance into a
    	// number of indices.
    	step = minSep;
    	double minSepSq = minSep*minSep;
    	points.clear();
    	
    	// Read points
    	TPoint previous = null;
    	int nRead = 0;
    	int nKept = 0;
    	
        TPoint point = new TPoint();
        double distanceSq;

        
        while (trajectoryReader.readPoint(point)) {
        	nRead++;
        	
			// The first point read in a geographic CRS becomes the plane origin. All later x, y
			// are stored as metres relative to it.
			if ((isGeographic) && (plane == null)) {
	    		// x, y specify origin
	    		plane = new LocalGeoGraphicPlane(crs, point.x, point.y);
	    	}
	    	
	    	if (plane != null) {
	    		// point.x, point.y are geographic, converted to meters in the local plane
	    		point.x = plane.toMetricX(point.x);
	    		point.y = plane.toMetricY(point.y);
	    	}
	    	
        	if (keepPointsPlan) {
	        	// Check plan position of these coordinates
	        	if ((minSepSq > 0d) && (previous != null)) {
		            distanceSq = point.distanceSq(previous);
		           	if (distanceSq < minSepSq)
		          		continue;
		        }
	        }
        	
  		    // The reader refills the same TPoint on every call. Storing it directly would make
  		    // every list entry the last point read.
  		    previous = point.copy();
        	points.add(previous);
        	nKept++;
        	
        	if (point.e > 0d) {
	        	// A value of 0 means "not yet set". Only positive errors enter the range.
	        	if ((minError == 0d) || (point.e < minError)) minError = point.e;
	        	if ((maxError == 0d) || (point.e > maxError)) maxError = point.e;
        	}
        }
       
        Message.print("Trajectory", 
        		"Read " + nKept + " of " + nRead + " trajectory points");
    }
 
    /**
     * Add Trajectory memory consumption to MemoryUse.
     * @param use MemoryUse
     */
    @Override
    public final void addMemoryUse(MemoryUse use) {
    	// Estimated as a fixed 56 bytes per point on top of the object overhead.
    	use.add("PointList(" + points.size() + ")",
    		points.size()*(MemoryUse.getObjectSize() + 56L));
	}
    
    /** 
     * Get the minimum and maximum trajectory error. 
     * @param trajectorys Trajectory[] 
     * @return double[] 
     */
    public static double[] getMinMaxError(Trajectory[] trajectorys) {
    	double[] minMax = null;
    	
    	// A null array is handled as empty and yields {0, 0}.
    	if (trajectorys == null)
    		trajectorys = new Trajectory[0];
    	
    	for (Trajectory trajectory : trajectorys) {
    		// Check min max for every trajectory
    		if ((trajectory.minError == 0d) && (trajectory.maxError == 0d))
    			continue;
    		
    		if (minMax == null) {
    			// First trajectory with non zero min max error
    			minMax = new double[] { 
    			trajectory.minError, trajectory.maxError };
    			// If only one bound is nonzero, both take that value so the range is never
    			// anchored at 0.
    			if (minMax[0] == 0d) minMax[0] = minMax[1];
    			if (minMax[1] == 0d) minMax[1] = minMax[0];
    		} else {
    			if (trajectory.minError < minMax[0])
    				minMax[0] = trajectory.minError;
    			if (trajectory.maxError > minMax[1])
    				minMax[1] = trajectory.maxError;
    		}
    	}
    	
    	if (minMax == null)
    		minMax = new double[] {0d, 0d };
    	return minMax;
    }
}
