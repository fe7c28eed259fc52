/*
 * Computes a point position by intersecting viewing rays from several viewers. Any measurement
 * with a world position short-circuits the computation. Otherwise each measurement is re-expressed
 * in the CRS of the first one. Every pair of rays is intersected in the ground plane, and the pair
 * results are averaged into the position. The error is the largest per-ray deviation from that
 * position, and the result is finally transformed to the target CRS. Any exception is logged and
 * returns false.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class PointMeasurementTriangulation extends PointMeasurement {

	@Override
	public final boolean getPosition(String targetProjection, OPoint3D position, OPoint3D error) {

		try {
			
			// The first measurement with a world position wins, even when it is not at index 0.
			// That position is returned with zero error, converted to the target CRS if needed.
			for (int i=0; i<measurements.size(); i++)
			{
				ViewerMeasurement m = measurements.get(i);
				
				if (m.getWorldPosition()!=null)
				{
				    // A measurement with a world position needs no triangulation
					position.set( m.getWorldPosition());
					error.setXYZ( 0, 0, 0);
					
					String currentProjection = m.getProjection().getCRS();

					if (targetProjection != null && !targetProjection.equalsIgnoreCase(currentProjection)) 
					{
					
						CRSCoordinate currentCRSCoord = new CRSCoordinate( currentProjection, position.getCoordinate());			
						CRSCoordinate targetCRSCoord = currentCRSCoord.transformTo( targetProjection);
	
						position.set( OPoint3D.fromCoordinate( targetCRSCoord.getCoordinate(), false));
					}

					return true;				
				}	
			}
			
			// At least two rays are needed for an intersection.
			if (measurements.size() < 2) {
				Message.print("PointMeasurementTriangulation", "Too few points: " + measurements.size());
				return false;
			}

			////////////////////////
			//
			// Step 1. Transform (all) points to the coordinate system of the first measurement
			//

            String commonCRS = measurements.get(0).getProjection().getCRS();

			ArrayList<ViewerMeasurement> commonSystemMeasurementList = new ArrayList<ViewerMeasurement>();

			for (ViewerMeasurement m : measurements) {

				// Each projection's origin is transformed into the common CRS, and the projection
				// is rebuilt around it. The pixel is kept, and the world position is left null.
				CRSCoordinate currentSystemOrigin = new CRSCoordinate( m.getProjection().getCRS(), m.getProjection().getOrigin().getCoordinate());				
				CRSCoordinate commonSystemOrigin = currentSystemOrigin.transformTo( commonCRS);

				OPoint3D commonOrigin = OPoint3D.fromCoordinate(commonSystemOrigin.getCoordinate(), false);
				ViewProjection commonProjection = m.getProjection().newOriginAndCRS(commonOrigin, commonCRS);
				
				ViewerMeasurement common = new ViewerMeasurement(m.getViewer(), commonProjection, m.getPixel(), null);
				commonSystemMeasurementList.add(common);

			}

			////////////////////////
			//
			// Step 2: Compute intersection points between (all) point pairs
			//

			ArrayList<OPoint3D> intersectionList = new ArrayList<OPoint3D>();

			// Covers every unordered pair once: n measurements give n(n-1)/2 pairs, for example 3
			// give 3.
			for (int i = 0; i < commonSystemMeasurementList.size() - 1; i++) {

				for (int j = i + 1; j < commonSystemMeasurementList.size(); j++) {

					ViewerMeasurement vm_i = commonSystemMeasurementList.get(i);
					ViewerMeasurement vm_j = commonSystemMeasurementList.get(j);

					OLine3D l_i = DrawUtil.getLineRayFromPixel(vm_i.getProjection(), vm_i.getPixel());
					OLine3D l_j = DrawUtil.getLineRayFromPixel(vm_j.getProjection(), vm_j.getPixel());

					// Reproject the line so that they ARE ON THE GROUND LEVEL

					OLine3D l0_i = new OLine3D(new OPoint3D(l_i.getPoint0().getX(), l_i.getPoint0().getY(), 0.0, false),
							new OPoint3D(l_i.getPoint1().getX(), l_i.getPoint1().getY(), 0.0, false), false);
					OLine3D l0_j = new OLine3D(new OPoint3D(l_j.getPoint0().getX(), l_j.getPoint0().getY(), 0.0, false),
							new OPoint3D(l_j.getPoint1().getX(), l_j.getPoint1().getY(), 0.0, false), false);

					double distanceFrom_l0_i = l0_i.getIntersection(l0_j);
					double distanceFrom_l0_j = l0_j.getIntersection(l0_i);
					
					OPoint3D intersect = null;

					// A non-positive distance along either line rejects the pair, which is logged
					// and contributes no candidate.
					if (distanceFrom_l0_i <= 0)
					{
						Message.print("PointMeasurementTriangulation", "Invalid line0 intersection: " + distanceFrom_l0_i);						
					}
					else if (distanceFrom_l0_j <= 0)
					{
						Message.print("PointMeasurementTriangulation", "Invalid line1 intersection: " + distanceFrom_l0_j);
					}
					else				
					{
						OPoint3D p0_i = l_i.getPoint(distanceFrom_l0_i);
						OPoint3D p0_j = l_j.getPoint(distanceFrom_l0_j);
	
						OPoint3D p0Average = OPoint3D.create();
	
						// The candidate for a pair is the midpoint of the two points taken on the
						// 3D rays.
						p0Average.setX(0.5 * (p0_i.getX() + p0_j.getX()));
						p0Average.setY(0.5 * (p0_i.getY() + p0_j.getY()));
						p0Average.setZ(0.5 * (p0_i.getZ() + p0_j.getZ()));
	
						intersect = p0Average;
					}
					
					if (intersect!=null)
					{
					    intersectionList.add( intersect);
					}
										
				}
			}

			// Fails when every pair was rejected.
			if (intersectionList.size()==0)
			{
				Message.print("PointMeasurementTriangulation", "No intersection candidates");
				return false;
			}
			else
			{
			    Message.print("PointMeasurementTriangulation", intersectionList.size() + " intersection candidates");
			}

			// average value of the intersection points (inside the common crs system)
			OPoint3D avg = OPoint3D.create();
			// The position is the mean of all pair candidates, still in the common CRS.
			for (int i=0; i<intersectionList.size(); i++)
			{
				OPoint3D intersectPoint = intersectionList.get(i);
				avg._add( intersectPoint);
			}
			avg._scale( 1.0 / (double) intersectionList.size());
			avg.copyTo( position);
			
			// ESTIMATING THE ERROR FROM THE DISTANCE OF EACH RAY TO THE POSITION
			OPoint3D predictionPoint3D = new OPoint3D( position.getX(), position.getY(), 0.0, false);
			
            double maxError_xy = 0.0;
            double maxError_plane = 0.0;
            double maxError_z = 0.0;

            OLine3D predictionLine = OLine3D.create();
						
			for(int i=0; i<commonSystemMeasurementList.size(); i++)
			{
				ViewerMeasurement commonMeasurement = commonSystemMeasurementList.get(i);
				
				predictionLine = DrawUtil.getLineRayFromPixel( commonMeasurement.getProjection(), commonMeasurement.getPixel());
				
                // The foot of the perpendicular from the position onto each ray gives that ray's
                // deviation.
                OPoint3D foot = predictionLine.getPoint( predictionLine.getProjection( position));
                
                double d3D = foot.getDistance( position); 
                
				double dx = (foot.getX()-position.getX());
				double dy = (foot.getY()-position.getY());
				
				if (dx<0)
					dx = -dx;
				if (dy<0)
					dy = -dy;

	            double dxy0=0;
	            double dxy1=0;
				
				if (dx < dy)
				{
				    dxy0 = dx;
				    dxy1 = dy;
				}
				else
				{
				    dxy0 = dy;
				    dxy1 = dx;				    
				}

				// horizontal distance
				
				double dxy = dxy1 * Math.sqrt( 1 + (dxy0/dxy1)*(dxy0/dxy1));
												
				double dz = Math.abs( foot.getZ() - position.getZ());

				maxError_xy = Math.max(dxy, maxError_xy);
				maxError_plane = Math.max(d3D, maxError_plane);
				 
	            maxError_z = Math.max(dz, maxError_z);

			}

            // X is the largest 3D distance, Y the largest horizontal distance and Z the largest
            // vertical distance over all rays.
            error.setX( maxError_plane);
			error.setY( maxError_xy);
			error.setZ( maxError_z);

            // TRANSFORM OUTPUT POSITION TO TARGET PROJECTION CRS

            CRSTransform t = new CRSTransform( commonCRS , targetProjection);
            
            Coord3dDouble transformedCoord = t.transform( position.getCoordinate());
            
            position.setX( transformedCoord.getX());
            position.setY( transformedCoord.getY());
            position.setZ( transformedCoord.getZ());
            
			return true;

		} catch (Exception ex) {
			// Any exception, including one from the CRS transforms, is logged and reported as no
			// position.
			Message.printError("PointMeasurementTriangulation", ex, "Error while getting position");
			return false;
		}

	}

}
