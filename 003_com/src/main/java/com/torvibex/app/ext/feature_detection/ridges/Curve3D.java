package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a curve in a 3-dimensional point cloud.
 */
public class Curve3D {
    
    private List<CloudPoint> points;
    
    /**
     * The given list is kept, not copied, so addPoint appends to the caller's list.
     */
    public Curve3D(List<CloudPoint> points){
    	this.points = points;
    }
    
    /**
     * Get the coordinates of the extremes of the curve.
     * @return the two end points of the curve
     */
    protected CloudPoint[] getEnds(){
    	return Points3D.getEndsCurve(points);    
    }
    
    /**
     * Returns the best fit 3D line equation for the current point, by considering
     * region of width d.
     * @param CloudPoint pt
     * @param double d
     * @return Equation3D
     */
    public Equation3D getEquation(CloudPoint pt, double d){
    	List<CloudPoint> closestPoints = new ArrayList<CloudPoint>();
    	// Widens the radius (d, 2d, 3d, ...) until more than one point falls inside, the fewest
    	// that can fit a line. With fewer than two points on the curve the loop is skipped and the
    	// equation gets an empty list.
    	int count = 1;
    	while(closestPoints.size() <= 1 && points.size() > 1){
    		closestPoints = Points3D.getClose(pt, points, count*d);
    		count++;
    	}
    	return new Equation3D(Points3D.convertToCoordinates(closestPoints)); 
    }
    
    /**
     * Returns the next point which based on the step length d and 
     * the equation.
     * @param pt
     * @param d
     * @return the next point on the curve
     */
    public CloudPoint getNextPoint(CloudPoint pt, double d){
    	// The search radius is 2·a·|d| with a starting at 2, so 4|d|, 6|d|, 8|d|, ...; d = 0.5
    	// gives 2, 3, 4. At least two points are needed to fit the local line.
    	int a = 2;
    	List<CloudPoint> closest = new ArrayList<CloudPoint>();
    	if (points.size() < 2 || d == 0)
    		throw new IllegalArgumentException("at least two points and a non-zero step are needed");
    	CloudPoint[] ends = getEnds();
    	do {
    		closest.clear();
    		closest = Points3D.getClose(pt, points, 2 * a * Math.abs(d));
    		a++;
    	} while (closest.size()<2 );    	
    	
    	// endsLine are the ends of the local neighbourhood and ends those of the whole curve.
    	// Comparing them tells which part of the curve pt sits in.
    	CloudPoint[] endsLine = Points3D.getEndsLine(closest);    	
    	Equation3D eq = new Equation3D(Points3D.convertToCoordinates(closest));    	    	
    	
		CloudPoint[] neibpoints= new CloudPoint[3];
		for(int i=0; i < 3; i++)
			neibpoints[i]= new CloudPoint();
		
		int plus;
		int case0;
		int case1;			
		int case2;
    	
    	// Z NEIGHBORS   
    	plus = 0;
    	case0 = 0;
    	case1 = 0;
    	case2 = 0;
    	 
    	// Slope 1 gives atan 45° and sin about 0.707, so d = 2 steps Z by about 1.414.
    	double zStep = Math.abs(d * Math.sin(Math.atan(eq.getSlopeYZ())));
    	
    	// plus starts at 1 when ends[0] is the higher end. case0 or case1 means both local ends
    	// are nearer ends[0] or ends[1]; case2 means pt is nearer ends[0]. In the first two
    	// branches the step rises when d > 0, in the last it falls, and d = 0 counts as negative.
    	// The Y and X blocks repeat this rule on their own axis.
    	if (ends[0].getZ() > ends[1].getZ())
    		plus=1 ;
    	if ((Math.abs(endsLine[0].getZ() - ends[0].getZ() ) < Math.abs(endsLine[0].getZ() - ends[1].getZ()) ) && 
    			(Math.abs(endsLine[1].getZ() - ends[0].getZ() ) < 
    			Math.abs(endsLine[1].getZ() - ends[1].getZ()) ) )
    		case0=1 ;    		
    	if ((Math.abs(endsLine[0].getZ() - ends[1].getZ() ) < Math.abs(endsLine[0].getZ() - ends[0].getZ()) ) && 
    			(Math.abs(endsLine[1].getZ() - ends[1].getZ() ) < 
    			Math.abs(endsLine[1].getZ() - ends[0].getZ()) ) )
    		case1=1 ;   
    	if ((Math.abs(pt.getZ() - ends[0].getZ() ) < 
        			Math.abs(pt.getZ() - ends[1].getZ()) ))
        	case2=1;  
    		
    	if (((plus!=0) && (case0!=0)) || ((plus==0) && (case1!=0))){    		
    		if (d>0)
    			plus=1;
    		else
    			plus=0;
    			
    	}else if (((plus!=0) && (case2!=0) )|| ((plus==0) && (case2==0))){    		
    		if (d>0)
    			plus=1;
    		else
    			plus=0;    		
    	}else	
    		if (d>0)
    			plus=0;
			else
				plus=1;    		
    
    	// A point has two neighbors (x,y or z varies, depending on which one is 
    	// the smallest coordinate change)    	
    	Double z;
    	if (plus!=0)
    		z=pt.getZ()+zStep;
    	else
    		z=pt.getZ()-zStep;  
    	
    	neibpoints[0].setZ(z);
    	// Z neighbour: Z is fixed and X and Y come from the fitted line at that Z.
    	neibpoints[0].setX(eq.getX(null, z));
    	neibpoints[0].setY(eq.getY(null, z));
    	
    	// Y NEIGHBORS   
    	plus = 0;
    	case0 = 0;
    	case1 = 0;
    	case2 = 0;
    	 
    	// yStep and xStep split d by the same XY angle, so xStep² + yStep² = d². Slope 0.75 and d
    	// = 5 give yStep 3 and xStep 4.
    	double yStep = Math.abs(d * Math.sin(Math.atan(eq.getSlopeXY()) ));
    	
    	if (ends[0].getY() > ends[1].getY())
    		plus=1 ;
    	if ((Math.abs(endsLine[0].getY() - ends[0].getY() ) < Math.abs(endsLine[0].getY() - ends[1].getY()) ) && 
    			(Math.abs(endsLine[1].getY() - ends[0].getY() ) < 
    			Math.abs(endsLine[1].getY() - ends[1].getY()) ) )
    		case0=1 ;    		
    	if ((Math.abs(endsLine[0].getY() - ends[1].getY() ) < Math.abs(endsLine[0].getY() - ends[0].getY()) ) && 
    			(Math.abs(endsLine[1].getY() - ends[1].getY() ) < 
    			Math.abs(endsLine[1].getY() - ends[0].getY()) ) )
    		case1=1 ;  
    	
    	if ((Math.abs(pt.getY() - ends[0].getY() ) < 
        			Math.abs(pt.getY() - ends[1].getY()) ))
        	case2=1;  
    	
    	if (((plus!=0) && (case0!=0)) || ((plus==0) && (case1!=0))){
    		
    		if (d>0)
    			plus=1;
    		else
    			plus=0;
    			
    	}else if (((plus!=0) && (case2!=0) )|| ((plus==0) && (case2==0))){
    		
    		if (d>0)
    			plus=1;
    		else
    			plus=0;    		
    	}else	
    		if (d>0)
    			plus=0;
			else
				plus=1;    		
    	
    	Double y;
    	if (plus!=0)
    		y=pt.getY()+yStep;
    	else
    		y=pt.getY()-yStep;
    	
    	neibpoints[1].setY(y);
    	// Y neighbour: Y is fixed and X and Z come from the line.
    	neibpoints[1].setX(eq.getX(y, null));
    	neibpoints[1].setZ(eq.getZ(null, y));  
    	
    	// X NEIGHBORS    	
    	plus = 0;
    	case0 = 0;
    	case1 = 0;
    	case2 = 0;

    	double xStep = Math.abs(d *  Math.cos(Math.atan(eq.getSlopeXY()) ));
    	
    	if (ends[0].getX() > ends[1].getX())
    		plus=1 ;
    	if ((Math.abs(endsLine[0].getX() - ends[0].getX() ) < Math.abs(endsLine[0].getX() - ends[1].getX()) ) && 
    			(Math.abs(endsLine[1].getX() - ends[0].getX() ) < 
    			Math.abs(endsLine[1].getX() - ends[1].getX()) ) )
    		case0=1 ;    		
    	if ((Math.abs(endsLine[0].getX() - ends[1].getX() ) < Math.abs(endsLine[0].getX() - ends[0].getX()) ) && 
    			(Math.abs(endsLine[1].getX() - ends[1].getX() ) < 
    			Math.abs(endsLine[1].getX() - ends[0].getX()) ) )
    		case1=1 ;    		
      	if ((Math.abs(pt.getX() - ends[0].getX() ) < 
        			Math.abs(pt.getX() - ends[1].getX()) ))
        	case2=1;  
    
    	if (((plus!=0) && (case0!=0)) || ((plus==0) && (case1!=0))){
    		if (d>0)
    			plus=1;
    		else
    			plus=0;
    	}else if (((plus!=0) && (case2!=0) )|| ((plus==0) && (case2==0))){
    		if (d>0)
    			plus=1;
    		else
    			plus=0;    		
    	}else
    		if (d>0)
    			plus=0;
			else
				plus=1;
    
    	
    	Double x;
    	if (plus!=0)
    		x=pt.getX()+xStep;
    	else
    		x=pt.getX()-xStep;
    	// x computed
    	
    	neibpoints[2].setX(x);
    	// X neighbour: X is fixed and Y and Z come from the line.
    	neibpoints[2].setY(eq.getY(x, null));
    	neibpoints[2].setZ(eq.getZ(x, null));
    	
    	// Keeps the candidate whose distance from pt is nearest to d. Candidates with a NaN
    	// distance are skipped, and the first valid one is always taken.
    	Double distMin = 0.0;
    	CloudPoint pNext = null;
    	
    	// find the right neighbor from the 3 solutions
    	for (int i=0; i<3; i++){
    		CloudPoint cand = neibpoints[i];
    		Double dist = cand.getDistance(pt);
    		if (!Double.isNaN(dist)){
    			if ((pNext==null) || 	
    					(Math.abs(dist-d) < Math.abs(distMin-d)) ){
    				distMin=dist;
    				pNext=cand;    	     		
    			}		
    		}
		}
    	
    	// A non-finite coordinate is rebuilt: if the other two equal pt's, it steps along this
    	// axis, otherwise it keeps pt's value. X is rebuilt before Y and Y before Z, so later
    	// checks see the rebuilt values.
    	if (Double.isInfinite(pNext.getX()) || Double.isNaN(pNext.getX()))
    	{
    		if ((pNext.getY()==pt.getY()) && (pNext.getZ()==pt.getZ()))
    			pNext.setX(pt.getX()+ xStep );
    		else
    			pNext.setX(pt.getX());
    	}
    	
    	if (Double.isInfinite(pNext.getY()) || Double.isNaN(pNext.getY()))
    	{
    		if ((pNext.getX()==pt.getX()) && (pNext.getZ()==pt.getZ()))
    			pNext.setY(pt.getY()+ yStep );
    		else
    			pNext.setY(pt.getY());
    	}
    	    	
    	if (Double.isInfinite(pNext.getZ()) || Double.isNaN(pNext.getZ()))   
    	{
    		if ((pNext.getX()==pt.getX()) && (pNext.getY()==pt.getY()))
    			pNext.setZ(pt.getZ()+ zStep );
    		else
    			pNext.setZ(pt.getZ());
    	}
    	
    	
    	return pNext;
    }    
    
    
    
    /**
     * Returns the next point which based on the step length d and 
     * the equation.
     * @param pt
     * @param d
     * @return the next point on the curve
     */
    public CloudPoint getNextPoint2(CloudPoint pt, double d){
    	if (points.size() < 2 || d == 0)
    		throw new IllegalArgumentException("at least two points and a non-zero step are needed");
    	int a = 2;
    	List<CloudPoint> closest = new ArrayList<CloudPoint>();
    	do {
    		closest.clear();
    		closest = Points3D.getClose(pt, points, 2 * a * Math.abs(d));
    		a++;
    	} while (closest.size()<2 );
    	
    	OLine3D l;
    	CloudPoint[] endsLine = Points3D.getEndsLine(closest);    	
    	
		// Orients the line from the segment end farther from pt toward the nearer one.
		if (CoordinateUtils.distance3D(endsLine[0].getCoordinate(), pt.getCoordinate()) < 
				CoordinateUtils.distance3D(endsLine[1].getCoordinate(), pt.getCoordinate()))

			l = OLine3D.fromCoordinates(endsLine[1].getCoordinate(), 
					endsLine[0].getCoordinate());    	
    	else
			l = OLine3D.fromCoordinates(endsLine[0].getCoordinate(), 
					endsLine[1].getCoordinate());
    	
    	// Only the local copy of d changes; the caller's value is untouched.
    	d++;
    	Coord3dDouble c2 = l.getPoint(d).getCoordinate();
    	CloudPoint p = new CloudPoint();
    	p.setX(c2.getX());
    	p.setY(c2.getY());
    	p.setZ(c2.getZ());
    	
    	return p;
    }
     
     /**
      * Looks for the point on the curve closest to the given point.
      * @param CloudPoint pt
      * @param double d
      * @return CloudPoint
     */
    public CloudPoint getClosestOnCurve(CloudPoint pt, double d){
    	// The result lies on the locally fitted line, not necessarily on a point of the curve.
    	Equation3D eq = getEquation(pt, d);  
    	return Points3D.convertToCloudPoints(eq.getClosestOnLine(pt.getCoordinate()));
    }
    
    protected void addPoint(CloudPoint c){
    	points.add(c);
    }
    
    /**
     * Tell is it is worth adding the point to the given curve
     * @param Coord3dDouble d
     * @return true if the point should be added
     */
    protected boolean shouldAddPoint(Coord3dDouble d){
    	// With no list or fewer than two points there is nothing to lie between, so any point is
    	// accepted.
    	if ((points==null) || (points.size()<2))
    		return true;
    	else {
    		// Radius 3 is fixed, not scaled by any step. When no point falls inside there is
    		// nothing to lie between, so the point is accepted.
    		List<CloudPoint> closest = Points3D.getClose(d, points, 3);
    		if (closest.isEmpty())
    			return true;
    		Coord3dDouble[] ends = new Coord3dDouble[2];
    		ends[0] = closest.get(0).getCoordinate();
    		ends[1] = closest.get(closest.size()-1).getCoordinate();
    		// Rejects d when it is nearer to each end than the ends are to each other, so it lies
    		// between them. With ends at 0 and 4 on a line, d at 1 gives 4 > 1 and 4 > 3 and is
    		// rejected; d at 5 gives 4 > 5 false and is accepted.
    		if (CoordinateUtils.distance3D(ends[0], ends[1]) > 
    				CoordinateUtils.distance3D(ends[0], d) && 
    				CoordinateUtils.distance3D(ends[0], ends[1]) > 
    				CoordinateUtils.distance3D(ends[1], d))
    			return false;
    	}    		
    	return true;
    }
    
    
}
