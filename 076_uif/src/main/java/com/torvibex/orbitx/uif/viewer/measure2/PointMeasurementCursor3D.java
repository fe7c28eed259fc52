/*
 * Derives a point position from the first viewer measurement only. A world position is taken as
 * exact with zero error. Otherwise the 3D cursor position is used, and the error comes from the
 * object point closest to it. The result is finally transformed into the target CRS when that
 * differs from the measurement's CRS.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.DistanceComparator3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.tool.message.Message;

import java.util.Arrays;

public final class PointMeasurementCursor3D extends PointMeasurement {

	@Override
	public final boolean getPosition(String targetProjection, OPoint3D position, OPoint3D error) {

		if (measurements.size() == 0) {
			Message.print("PointMeasurementCursor3D", "Too few points: " + measurements.size());
			return false;
		}

		ViewerMeasurement m = measurements.get(0);

		// The list may hold a null entry at index 0; that is reported as failure rather than
		// thrown.
		if (m == null) {
			Message.print( "PointMeasurementCursor3D", "No viewer measurement");
			return false;
		}

		if (m.getWorldPosition()!=null)
		{
		    position.set(m.getWorldPosition());
		    error.setXYZ(0.0, 0.0, 0.0);
		}
		else if (m.getCursorPosition()!=null)
		{
            position.set(m.getCursorPosition().getPosition());
		    
	        ViewCursorPosition cursorPosition = m.getCursorPosition();
	    
	        // The error stays zero when the cursor carries no object points.
	        error.setXYZ(0.0, 0.0, 0.0);
	       
	        if (cursorPosition.getObjectPoints() != null && cursorPosition.getObjectPoints().length > 0) {
	            
	            // Sort so that the object point closest to the cursor position comes first
	            
	            OPoint3D objectPoints[] = cursorPosition.getObjectPoints();
	            OPoint3D pixelPoint = cursorPosition.getPosition();
	            
	            // Sorts the object points by distance to the cursor position so that index 0 is
	            // the closest one.
	            Arrays.sort(objectPoints, new DistanceComparator3D( pixelPoint));
	            
	            //
	            // ERROR ESTIMATE FROM THE CLOSEST OBJECT POINT
	            //
	            OPoint3D closest3DPoint0 = cursorPosition.getObjectPoints()[0];
	            
	            // X gets the full 3D distance, Y the horizontal part and Z the vertical part. For
	            // example, a delta of (3, 4, 12) gives an error of (13, 5, 12).
	            OPoint3D delta = closest3DPoint0.subtract(cursorPosition.getPosition());
	            OPoint3D px = new OPoint3D( delta.getX(), delta.getY(), 0.0, false);
	            OPoint3D pz = new OPoint3D( 0.0, 0.0, delta.getZ(), false);
	            
	            error.setX( delta.getLength());
	            error.setY( px.getLength());
	            error.setZ( pz.getLength());
	        }	    
		}
		else {
			Message.print( "PointMeasurementCursor3D", "Measurement without world or cursor3D position");
			return false;
		}
		
		// A null target keeps the current CRS, and the names are compared case-insensitively. Only
		// the position is transformed; the error keeps its value.
		String currentProjection = m.getProjection().getCRS();

		if (targetProjection != null && !targetProjection.equalsIgnoreCase(currentProjection)) {
		
			CRSCoordinate currentCRSCoord = new CRSCoordinate( currentProjection, position.getCoordinate());			
			CRSCoordinate targetCRSCoord = currentCRSCoord.transformTo( targetProjection);

			position.set( OPoint3D.fromCoordinate( targetCRSCoord.getCoordinate(), false));
		}

		return true;

	}

}
