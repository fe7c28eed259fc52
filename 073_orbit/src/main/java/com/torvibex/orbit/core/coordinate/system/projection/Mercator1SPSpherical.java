package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/** This class define the Mercator 1SP Spherical projection method.
*/
public final class Mercator1SPSpherical extends OperationMethod{
	
    public static final int METHOD_CODE = 9841;
	private double latOrigin;
	private double lonOrigin;
	private double scaleFactor;
	private double falseEasting;
	private double falseNorthing;
	
    /**
     * Creates a new Mercator 1SP (spherical) operation method object.
     *
     * @param pvl List of parameters for this operation
     */
	public Mercator1SPSpherical(ParameterValueList pvl) {
        super(METHOD_CODE, "Mercator (1SP) (Spherical)", pvl);
        // pvl is dereferenced without a check, so it must be non-null. There are no defaults here.
        latOrigin = pvl.getValue(8801);
        lonOrigin = pvl.getValue(8802);
        scaleFactor = pvl.getValue(8805);
        falseEasting = pvl.getValue(8806);
        falseNorthing = pvl.getValue(8807);
	}

	/**
	 * Calculate projected coordinates from ellipsoidal coordinates.
	 *
	 * @param srcLonLat Geographic coordinate value to project
	 * @param dstEquidistant Point result
	 */
	@Override
	public final void forward(CRS srcCrs,
                              Coordinate srcLonLat,
                              CRS dstCrs,
                              Coordinate dstEquidistant)
	{
	    double lon = srcLonLat.getX();
	    double lat = srcLonLat.getY();

		// The semi-major axis of srcCrs is the sphere radius, and inputs are in radians.
		double a = srcCrs.getEllipsoid().getA() * scaleFactor;

		double x = a * (lon - lonOrigin) + falseEasting;
		// At lat = 0, y equals falseNorthing. y diverges as lat approaches ±π/2.
		double y = falseNorthing + a * 0.5 * Math.log ((1.0 + Math.sin(lat)) / (1.0 - Math.sin(lat)));

		dstEquidistant.setX( x );
		dstEquidistant.setY( y );
        dstEquidistant.setZ(srcLonLat.getZ());
	}

	/**
	 * Calculate ellipsoidal coordinates from projected coordinates. 
	 *
	 * @param dstLonLat Geographic point result
	 * @param srcEquidistant Projected coordinate value to convert
	 */
	@Override
	public final void reverse(CRS srcCrs,
                              Coordinate dstLonLat,
                              CRS dstCrs,
                              Coordinate srcEquidistant)
	{
	    double x = srcEquidistant.getX();
	    double y = srcEquidistant.getY();

		double a = srcCrs.getEllipsoid().getA() * scaleFactor;

		double lon = (x - falseEasting) / a + lonOrigin;
		// The inverse of forward's y. With y = falseNorthing, this yields lat = 0.
		double lat = 2.0 * ( (Math.PI / 4.0) - Math.atan( Math.exp( (falseNorthing-y) / a ) ) );

		dstLonLat.setX( lon );
		dstLonLat.setY( lat );
        dstLonLat.setZ(srcEquidistant.getZ());
	}

}
