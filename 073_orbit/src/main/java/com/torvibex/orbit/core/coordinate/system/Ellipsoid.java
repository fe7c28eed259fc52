package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

/**
 * An ellipsoid of revolution (or 'ellipsoid of rotation') is a quadric 
 * surface obtained by rotating an ellipse about one of its principal axes.
 * It is characterized by its semi-major axis 'a' and its semi-minor axis 'b'.
 */
public final class Ellipsoid {

    /**
     * The organisation code, such as EPSG code.
     */  
    private int code;

    /**
     * The ellipsoid name, such as "WGS-84".
     */  
    private String name;
    
    /**
     * The code number of the unit for the semi-major and semi-minor axis (see registry).
     */  
    private int unitCode;
    
    /**
     * Both axes are held in the standard length unit (code 9001), converted in the constructor;
     * unitCode keeps the unit they were given in.
     */
    private double semiMajorAxis;
    private double semiMinorAxis;
    private double flattening;
    private double inverseFlattening;
    private double eccentricity;
    private double eccentricitySquared;
    
    /**
     * Either inverseFlattening or semiMinorAxis may be passed as 0.0, and is then derived from the
     * other values.
     */
    public Ellipsoid(int code, String name, int unitCode, double semiMajorAxis, 
            double inverseFlattening, double semiMinorAxis) {
        this.code = code;
        this.name = name;
        this.unitCode = unitCode;
        this.semiMajorAxis = unitCode == 9001 ? semiMajorAxis : Registry.getUnit(this.unitCode).toStandard(semiMajorAxis);
        this.inverseFlattening = inverseFlattening;
        this.semiMinorAxis = unitCode == 9001 ? semiMinorAxis : Registry.getUnit(this.unitCode).toStandard(semiMinorAxis);
        // no inverse flattening given: derive it from the axes
        if(this.inverseFlattening == 0.0) {
            // Example: a = 6378137 and b = 6356752.3142 give about 298.257. For a sphere (a == b)
            // the division gives Infinity, so flattening and eccentricity become 0.
            this.inverseFlattening = semiMajorAxis / (semiMajorAxis - semiMinorAxis);
        }
        flattening = 1.0 / this.inverseFlattening;
        // no semi-minor axis given: derive it from the flattening
        if(this.semiMinorAxis == 0.0) 
            this.semiMinorAxis = this.semiMajorAxis * (1.0 - flattening);
        // e² = 2f - f². For f = 1/298.257223563 this is about 0.00669438.
        eccentricity = Math.sqrt(2.0 * flattening - flattening * flattening);
        eccentricitySquared = eccentricity * eccentricity;
    }

    public final int getCode() {
        return code;
    }
    
    public final String getName() {
        return name;
    }

    public final int getUnitCode() {
        return unitCode;
    }
    
    public final double getA() {
        return semiMajorAxis;
    }

    public final double getB() {
        return semiMinorAxis;
    }

    public final double getF() {
        return flattening;
    }

    public final double getInvF() {
        return inverseFlattening;
    }

    public final double getE() {
        return eccentricity;
    }
    
    /**
     * Radius of curvature in the meridian at the given latitude.
     * @param lat latitude in radians
     * @return the radius in metres
     */
    public final double getMeridianRadius(double lat) {
            double v = eccentricity * Math.sin(lat);
            return semiMajorAxis * (1.0 - eccentricitySquared) / Math.pow(1.0 - v * v, 1.5);
    }
    
    /**
     * Radius of the parallel circle at the given latitude.
     * @param lat latitude in radians
     * @return the radius in metres
     */
    public final double getParallelRadius(double lat) {
            double v = eccentricity * Math.sin(lat);
            return semiMajorAxis * Math.cos(lat) / Math.sqrt(1.0 - v * v);
    }

    /**
     * N = a / sqrt(1 - e² sin² lat), with lat in radians. At the equator N equals a.
     */
    public final double getPrimeVerticalRadius(double lat) {
        double v = eccentricity * Math.sin(lat);
        return semiMajorAxis / Math.sqrt(1.0 - v * v);
    }

    /**
     * Same as getPrimeVerticalRadius but takes sin(lat), so callers that already hold the sine
     * compute it only once.
     */
    private double primeVerticalRadiusFromSin(double sinLat) {
        double v = eccentricity * sinLat;
        return semiMajorAxis / Math.sqrt(1.0 - v * v);
    }

    public final double getMeterPerRadOfLon(double lat) {
        return getParallelRadius(lat);
    }
    
    /**
     * Latitude in radians; the ...2 variants take degrees. At the equator with a = 6378137 this
     * gives about 111319.49 m.
     */
    public final double getMeterPerDegreeOfLon(double lat) {
        return getMeterPerRadOfLon(lat) * Math.PI / 180.0;
    }

    public final double getMeterPerDegreeOfLon2(double latDegree) {
        return getMeterPerDegreeOfLon(latDegree * Math.PI / 180.0);
    }
    
    public final double getMeterPerRadOfLat(double lat) {
        return getMeridianRadius(lat);
    }

    /**
     * Latitude in radians; getMeterPerDegreeOfLat2 takes degrees.
     */
    public final double getMeterPerDegreeOfLat(double lat) {
        return getMeterPerRadOfLat(lat) * Math.PI / 180.0;
    }

    public final double getMeterPerDegreeOfLat2(double latDegree) {
        return getMeterPerDegreeOfLat(latDegree * Math.PI / 180.0);
    }

    /**
     * Transforms a geographic coordinate into a geocentric one. 
     * The coordinates have radians unit (lon and lat).
     * @param src
     * @param dst 
     */
    public final void toGeoCentric(Coordinate src, Coordinate dst) {
        // x is longitude, y is latitude, z is the height in metres. All inputs are read before dst
        // is written, so dst may be the same object as src.
        double lon = src.getX();
        double lat = src.getY();
        double alt = src.getZ();
        double sin_lat = Math.sin(lat);
        double n = primeVerticalRadiusFromSin(sin_lat);
        double x = (n + alt) * Math.cos(lat) * Math.cos(lon);
        double y = (n + alt) * Math.cos(lat) * Math.sin(lon);
        // z scales N by (1 - e²); for e = 0 this reduces to the sphere formula.
        double z = (n * (1 - eccentricitySquared) + alt) * sin_lat;
        dst.setX(x);
        dst.setY(y);
        dst.setZ(z);
    }

    /**
     * Transforms a geographic coordinate into a geocentric one. 
     * The coordinates have degree unit (lon and lat).
     * @param src
     * @param dst 
     */
    public final void toGeoCentricDeg(Coordinate src, Coordinate dst) {
        // Converts lon and lat to radians first; the height is used as given.
        double lon = src.getX() * (Math.PI / 180.0);
        double lat = src.getY() * (Math.PI / 180.0);
        double alt = src.getZ();
        double sin_lat = Math.sin(lat);
        double n = primeVerticalRadiusFromSin(sin_lat);
        double x = (n + alt) * Math.cos(lat) * Math.cos(lon);
        double y = (n + alt) * Math.cos(lat) * Math.sin(lon);
        double z = (n * (1 - eccentricitySquared) + alt) * sin_lat;
        dst.setX(x);
        dst.setY(y);
        dst.setZ(z);
    }
    
    public final Coord3dDouble toGeoCentricDeg2(Coordinate src) {
        // Writes into a new coordinate, so src is left unchanged.
        Coord3dDouble dst = new Coord3dDouble(0, 0, 0);
        toGeoCentricDeg(src, dst);
        return dst;
    }
    
    /**
     * Transforms a geocentric coordinate to a geographic one.  
     * @param src
     * @param dst 
     */
    public final void toGeoGraphic(Coordinate src, Coordinate dst) {
        // Inputs are read into locals first, so dst may be the same object as src.
        double x = src.getX();
        double y = src.getY();
        double z = src.getZ();
        double rho_inv = 1.0 / Math.sqrt(x * x + y * y);
        // Starts from the geocentric latitude atan(z / p), where p is the distance from the polar
        // axis.
        double tan_beta = z * rho_inv;
        double lat = Math.atan(tan_beta);
        // Runs exactly 7 passes of lat = atan((z + e² N sin lat) / p). There is no convergence
        // test, so this count sets the accuracy.
        for(int i = 0; i < 7; ++i) {
            double sin_lat = Math.sin(lat);
            double vr = primeVerticalRadiusFromSin(sin_lat);
            lat = Math.atan((z + eccentricitySquared * vr * sin_lat) * rho_inv);
        }
        // atan2 gives the longitude in (-π, π] for every quadrant.
        double hrad = Math.atan2(y, x);
        double r = getPrimeVerticalRadius(lat);
        // Height = p / cos lat - N, with p written as x / cos lon.
        double aht = x * (1 / Math.cos(hrad)) * (1 / Math.cos(lat)) - r;
        dst.setX(hrad);
        dst.setY(lat);
        dst.setZ(aht);
    }
    
    /**
     * Transforms a geocentric coordinate to a geographic one. 
     * The result is in degrees (lon and lat).
     * @param src
     * @param dst 
     */
    public final void toGeoGraphicDeg(Coordinate src, Coordinate dst) {
        double x = src.getX();
        double y = src.getY();
        double z = src.getZ();
        double rho_inv = 1.0 / Math.sqrt(x * x + y * y);
        double tan_beta = z * rho_inv;
        double lat = Math.atan(tan_beta);
        for(int i = 0; i < 7; ++i) {
            double sin_lat = Math.sin(lat);
            double vr = primeVerticalRadiusFromSin(sin_lat);
            lat = Math.atan((z + eccentricitySquared * vr * sin_lat) * rho_inv);
        }
        double hrad = Math.atan2(y, x);
        double r = getPrimeVerticalRadius(lat);
        double aht = x * (1 / Math.cos(hrad)) * (1 / Math.cos(lat)) - r;
        // Only the angles are converted to degrees; the height keeps the axis unit.
        dst.setX(hrad * (180.0 / Math.PI));
        dst.setY(lat * (180.0 / Math.PI));
        dst.setZ(aht);
    }

    public final Coord3dDouble toGeoGraphicDeg2(Coordinate src) {
        Coord3dDouble dst = new Coord3dDouble(0, 0, 0);
        toGeoGraphicDeg(src, dst);
        return dst;
    }
    
    public final boolean isCompatible(Ellipsoid other) {
        // Equal codes mean compatible. Otherwise the unit codes must match and both stored axes
        // must differ by at most 0.001. Flattening is not compared separately.
        if(other.code == code) {
            return true;
        }
        if(other.unitCode != unitCode) {
            return false;
        }
        if(Math.abs(other.semiMajorAxis - semiMajorAxis) > 0.001) {
            return false;
        }
        if(Math.abs(other.semiMinorAxis - semiMinorAxis) > 0.001) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "[Ellipsoid:code=" + code + ",name='" + name + "']";
    }
    
}
