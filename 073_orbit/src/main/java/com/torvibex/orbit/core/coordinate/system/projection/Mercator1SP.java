package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.coordinate.system.ParameterValueList;

/**
 * This class define the Mercator 1SP projection method.
 */
public final class Mercator1SP extends OperationMethod {

    /**
     * Instances are built either from a parameter list or through create.
     */
    public static final int METHOD_CODE = 9804;
    private double latOrigin;
    private double lonOrigin;
    private double scaleFactor;
    private double falseEasting;
    private double falseNorthing;

    /**
     * Creates a new Mercator 1SP operation method object.
     *
     * @param pvl List of parameters for this operation
     */
    public Mercator1SP(ParameterValueList pvl) {
        super(METHOD_CODE, "Mercator (1SP)", pvl);
        // A null pvl gives the defaults: zeros, with a scale factor of 1. create relies on this
        // and then overwrites every field.
        latOrigin = (pvl != null ? pvl.getValue(8801) : 0.0);
        lonOrigin = (pvl != null ? pvl.getValue(8802) : 0.0);
        scaleFactor = (pvl != null ? pvl.getValue(8805) : 1.0);
        falseEasting = (pvl != null ? pvl.getValue(8806) : 0.0);
        falseNorthing = (pvl != null ? pvl.getValue(8807) : 0.0);
    }

    /**
     * Creates a new <code>Mercator1SP</code> operation method.
     */
    public static Mercator1SP create(double latOrigin, double lonOrigin, double scaleFactor, double falseEasting, double falseNorthing) {
        Mercator1SP merc = new Mercator1SP(null);
        merc.latOrigin = latOrigin;
        merc.lonOrigin = lonOrigin;
        merc.scaleFactor = scaleFactor;
        merc.falseEasting = falseEasting;
        merc.falseNorthing = falseNorthing;
        return merc;
    }

    /**
     * Calculate projected coordinates from ellipsoidal coordinates.
     * 
     * @param srcLonLat
     *            Geographic coordinate value to project
     * @param dstEquidistant
     *            Point result
     */
    @Override
    public final void forward(CRS sRef,
                              Coordinate srcLonLat, 
                              CRS dRef,
                              Coordinate dstEquidistant)
    {
        double lon = srcLonLat.getX();
        double lat = srcLonLat.getY();

        // The semi-major axis of sRef is used as the sphere radius, and lon and lat are in
        // radians.
        double a = sRef.getEllipsoid().getA() * scaleFactor;

        double x = a * (lon - lonOrigin) + falseEasting;
        // At lat = 0 this gives y = falseNorthing. As lat approaches ±π/2, the denominator or
        // numerator approaches zero and y grows without bound.
        double y = falseNorthing + a * 0.5 * Math.log((1.0 + Math.sin(lat)) / (1.0 - Math.sin(lat)));

        dstEquidistant.setX(x);
        dstEquidistant.setY(y);
        dstEquidistant.setZ(srcLonLat.getZ());
    }

    /**
     * Calculate ellipsoidal coordinates from projected coordinates.
     * 
     * @param dstLonLat
     *            Geographic point result
     * @param srcEquidistant
     *            Projected coordinate value to convert
     */
    @Override
    public final void reverse(CRS sRef, Coordinate dstLonLat, CRS dRef, Coordinate srcEquidistant) {
        double x = srcEquidistant.getX();
        double y = srcEquidistant.getY();

        // Uses the same sRef radius as forward, so both directions share one scale.
        double a = sRef.getEllipsoid().getA() * scaleFactor;

        double lon = (x - falseEasting) / a + lonOrigin;
        // Inverse of forward's y. With y = falseNorthing, atan(exp(0)) = π/4, which gives lat = 0.
        double lat = 2.0 * ((Math.PI / 4.0) - Math.atan(Math.exp((falseNorthing - y) / a)));

        dstLonLat.setX(lon);
        dstLonLat.setY(lat);
        dstLonLat.setZ(srcEquidistant.getZ());
    }
}
