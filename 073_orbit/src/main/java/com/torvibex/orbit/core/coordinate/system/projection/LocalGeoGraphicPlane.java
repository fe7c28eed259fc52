package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

/**
 * This class defines a LocalGeoGraphicPlane operation to transform
 * geographic coordinate in a  local plane with
 * metric coordinates derived from the geographic coordinate system.
 * The local geographic plane must be based on a geographic CRS for
 * the transform to work properly.
 */
public final class LocalGeoGraphicPlane extends OperationMethod {

    public static final int METHOD_CODE = -1001;
    private String baseCRS; // base CRS on which to build the local geographic plane
    // base CRS properties
    private Ellipsoid ellipsoid;
    // projection parameters relative to base CRS
    private double lon0;
    private double lat0;
    // derivatives of these transformations
    private double meterPerRadLon;
    private double radPerMeterLon;
    private double meterPerRadLat;
    private double radPerMeterLat;

    /**
     * Creates a new local geographic plane transform. The local geographic
     * plane uses the specified base CRS as the geographic coordinates
     * around which to build the local geographic plane
     * (specified in radians).
     *
     * @param baseCRS      Base CRS on which to build the local geographic plane.
     * @param E            The ellipsoid on which positions are computed.
     * @param lon0         Longitude of origin (center of local geographic plane), in radians.
     * @param lat0         Latitude of origin (center of local geographic plane), in radians.
     */
    public LocalGeoGraphicPlane(String baseCRS,
                                Ellipsoid E,
                                double lon0,
                                double lat0) {
        // create an operation method
        super(METHOD_CODE, "LocalGeoGraphicPlane", null);

        // A null ellipsoid is resolved from baseCRS, so baseCRS must then name a CRS that
        // CRSFactory can find.
        if (E == null) {
            // use ellipsoid of base CRS
            E = CRSFactory.getCRS(baseCRS).getEllipsoid();
        }

        this.baseCRS = baseCRS;

        // store ellipsoid
        this.ellipsoid = E;

        // store longitude and latitude of origin (center of local geographic plane)
        this.lon0 = lon0;
        this.lat0 = lat0;

        // compute derivatives, meter/rad and rad/meter
        // of coordinate transformation
        meterPerRadLon = ellipsoid.getMeterPerRadOfLon(lat0);
        // The reciprocals are cached so the inverse is a multiply. A zero scale would make the
        // reciprocal infinite and every inverse result non-finite.
        radPerMeterLon = 1.0 / meterPerRadLon;
        meterPerRadLat = ellipsoid.getMeterPerRadOfLat(lat0);
        radPerMeterLat = 1.0 / meterPerRadLat;
    }

    /**
     * Creates a new local geographic plane transform. The local geographic
     * plane uses the specified base CRS as the geographic coordinates
     * around which to build the local geographic plane
     * (specified in degrees).
     *
     * @param baseCRS      Base CRS on which to build the local geographic plane.
     * @param lon0         Longitude of origin (center of local geographic plane), in degrees.
     * @param lat0         Latitude of origin (center of local geographic plane), in degrees.
     */
    public LocalGeoGraphicPlane(String baseCRS, double lon0, double lat0) {
        // Degrees are converted to radians here, and a null ellipsoid makes the main constructor
        // look it up from baseCRS.
        this(baseCRS, null, lon0 * (Math.PI / 180.0), lat0 * (Math.PI / 180.0));
    }

    /**
     * Creates a new local geographic plane transform. The local geographic
     * plane uses the specified base CRS as the geographic coordinates
     * around which to build the local geographic plane
     * (specified in degrees).
     *
     * @param crs          Base CRS on which to build the local geographic plane.
     * @param lon0         Longitude of origin (center of local geographic plane), in degrees.
     * @param lat0         Latitude of origin (center of local geographic plane), in degrees.
     */
    public static LocalGeoGraphicPlane create(CRS crs, double lon0, double lat0) {
        // Takes the ellipsoid directly from crs, so no lookup by code is needed.
        return new LocalGeoGraphicPlane(crs.getStringCode(), crs.getEllipsoid(),
                lon0 * (Math.PI / 180.0), lat0 * (Math.PI / 180.0));
    }

    ////////////////////////////////////////////////////////////////
    // Getters of internal parameters
    ////////////////////////////////////////////////////////////////

    public final String getBaseCRS() {
        return baseCRS;
    }

    public final Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

    public final double getLon0() {
        return lon0;
    }

    public final double getLat0() {
        return lat0;
    }

    public final double getMeterPerRadLon() {
        return meterPerRadLon;
    }

    public final double getMeterPerRadLat() {
        return meterPerRadLat;
    }

    /**
     * For example, a meterPerRadLon of 6,356,000 gives 6,356,000 × π/180 ≈ 110,933 m per degree.
     */
    public final double getMeterPerDegLon() {
        return meterPerRadLon * (Math.PI / 180.0);
    }

    public final double getMeterPerDegLat() {
        return meterPerRadLat * (Math.PI / 180.0);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Coordinate transformations
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Converts a longitude from degrees to metric using a local geographic plane.
     *
     * @param lonDeg Longitude in degrees.
     *
     * @return A metric x value.
     */
    public final double toMetricX(double lonDeg) {
        // Converted to radians before subtracting, because lon0 is stored in radians. There is no
        // wrap at ±180°: with lon0 at 179° and lonDeg at -179°, the offset is -358°, not +2°.
        double lon = lonDeg * (Math.PI / 180.0);

        // apply transformation to get metric location
        return (lon - lon0) * meterPerRadLon;
    }

    /**
     * Converts a latitude from degrees to metric using a local geographic plane.
     *
     * @param latDeg Latitude in degrees.
     *
     * @return A metric y value.
     */
    public final double toMetricY(double latDeg) {
        // For example, with meterPerRadLat of 6,356,000, a point 0.01° north of lat0 is 1.745e-4
        // rad, or y ≈ 1109 m.
        double lat = latDeg * (Math.PI / 180.0);

        // apply transformation to get metric location
        return (lat - lat0) * meterPerRadLat;
    }

    /**
     * Converts a coordinate pair in degrees to metric using a local geographic plane.
     *
     * @param coord Coordinate pair of geographic coordinates in degrees.
     *
     * @return Metric x-y-z coordinate.
     */
    public final Coord3dDouble toMetric(Coordinate coord) {
        // Only x and y are scaled. z is passed through unchanged.
        double lon = coord.getX() * (Math.PI / 180.0);
        double lat = coord.getY() * (Math.PI / 180.0);

        // apply transformation to get metric location
        double x = (lon - lon0) * meterPerRadLon;
        double y = (lat - lat0) * meterPerRadLat;
        return new Coord3dDouble(x, y, coord.getZ());
    }

    /**
     * Converts a coordinate pair in degrees to metric using a local geographic plane.
     *
     * @param point 3D point of geographic coordinates in degrees.
     *
     * @return Metric x-y-z point.
     */
    public final OPoint3D toMetricPoint(OPoint3D point) {
        double lon = point.getX() * (Math.PI / 180.0);
        double lat = point.getY() * (Math.PI / 180.0);

        // apply transformation to get metric location
        double x = (lon - lon0) * meterPerRadLon;
        double y = (lat - lat0) * meterPerRadLat;
        return new OPoint3D(x, y, point.getZ(), true);
    }

    /**
     * Converts a metric x value to longitude in degrees using a local geographic plane.
     *
     * @param x Metric x value.
     *
     * @return Longitude in degrees.
     */
    public final double fromMetricX(double x) {
        // apply transformation to get degrees
        return (lon0 + x * radPerMeterLon) * (180.0 / Math.PI);
    }

    /**
     * Converts a metric y value to latitude in degrees using a local geographic plane.
     *
     * @param y Metric y value.
     *
     * @return Latitude in degrees.
     */
    public final double fromMetricY(double y) {
        // apply transformation to get degrees
        return (lat0 + y * radPerMeterLat) * (180.0 / Math.PI);
    }

    /**
     * Converts a metric x-y coordinate pair to geographic coordinates
     * in degrees using a local geographic plane.
     *
     * @param coord Metric x-y-z coordinate pair.
     *
     * @return Coordinate in geographic coordinates in degrees.
     */
    public final Coord3dDouble fromMetric(Coordinate coord) {
        // Uses the same fixed scales as toMetric, so a round trip returns the input up to
        // floating-point error.
        double x = coord.getX();
        double y = coord.getY();

        // apply transformation to get degrees
        double lon = (lon0 + x * radPerMeterLon) * (180.0 / Math.PI);
        double lat = (lat0 + y * radPerMeterLat) * (180.0 / Math.PI);
        return new Coord3dDouble(lon, lat, coord.getZ());
    }

    /**
     * Converts a metric x-y coordinate to geographic coordinates
     * in degrees using a local geographic plane.
     *
     * @param point Metric x-y coordinate.
     *
     * @return Coordinate in geographic coordinates in degrees.
     */
    public final OPoint3D fromMetricPoint(OPoint3D point) {
        double x = point.getX();
        double y = point.getY();

        // apply transformation to get degrees
        double lon = (lon0 + x * radPerMeterLon) * (180.0 / Math.PI);
        double lat = (lat0 + y * radPerMeterLat) * (180.0 / Math.PI);
        return new OPoint3D(lon, lat, point.getZ(), true);
    }

    /**
     * Converts a geographic bounding box in degrees to metric using a local
     * geographic plane. Only the min and max corners are converted.
     *
     * @param sb Spatial bounds of geographic coordinates in degrees, to convert.
     *
     * @return Bounding box of converted metric coordinates, empty if the input is not valid.
     */
    public final SpatialBounds toMetric(SpatialBounds sb) {
        // Each axis maps linearly and independently of the other, so the two corners are enough to
        // bound the converted box.
        SpatialBounds metricSb = new SpatialBounds();

        // An invalid input yields a new, empty bounds object, never null.
        if (sb.isValid()) {
            metricSb.addCoordinate(toMetric(sb.getMin3D()));
            metricSb.addCoordinate(toMetric(sb.getMax3D()));
        }

        return metricSb;
    }

    /**
     * Converts a metric bounding box to geographic coordinates in degrees
     * using a local geographic plane. Only the min and max corners are converted.
     *
     * @param sb Spatial bounds of metric coordinates to convert.
     *
     * @return Bounding box of geographic coordinates in degrees, empty if the input is not valid.
     */
    public final SpatialBounds fromMetric(SpatialBounds sb) {
        SpatialBounds geoSb = new SpatialBounds();
        if (sb.isValid()) {
            geoSb.addCoordinate(fromMetric(sb.getMin3D()));
            geoSb.addCoordinate(fromMetric(sb.getMax3D()));
        }

        return geoSb;
    }

    /**
     * Computes the metric distance between two coordinates, using a local
     * geographic plane centered on the first one.
     *
     * @param c1     First CRSCoordinate.
     * @param c2     Second CRSCoordinate.
     * @param planar true to compute the planar distance (using only the x-y
     *               coordinates).
     * @return Distance in meter.
     */
    public static double getMetricDistance(CRSCoordinate c1, CRSCoordinate c2, boolean planar) {
        // transform to 4326
        CRSCoordinate c1_4326 = c1.transformTo("4326");
        // Both points are brought to 4326 so that the plane built on that code reads their x and y
        // as degrees.
        CRSCoordinate c2_4326 = c2.transformTo("4326");

        // create metric
        LocalGeoGraphicPlane metric = new LocalGeoGraphicPlane("4326", c1_4326.getCoordinate().getX(), c1_4326.getCoordinate().getY());
        // The plane is centred on c1, so mc1 comes out as (0, 0, z). Accuracy falls as c2 moves
        // away from c1.
        Coordinate mc1 = metric.toMetric(c1_4326.getCoordinate());
        Coordinate mc2 = metric.toMetric(c2_4326.getCoordinate());

        // The planar result ignores z. The 3D result uses the z difference unconverted.
        if (planar) {
            double dx = (mc1.getX() - mc2.getX());
            double dy = (mc1.getY() - mc2.getY());
            return Math.sqrt(dx * dx + dy * dy);
        } else {
            double dx = (mc1.getX() - mc2.getX());
            double dy = (mc1.getY() - mc2.getY());
            double dz = (mc1.getZ() - mc2.getZ());
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
    }

    /**
     * Get the bounds in metric in a CRSSpatialBounds, which
     * allows to get min-max coordinates and to transform it back to various
     * CRS.
     *
     * @param crsc         CRSCoordinate to convert.
     * @param maxDistance  Max distance in meter.
     *
     * @return The corresponding CRSSpatialBounds
     */
    public static CRSSpatialBounds getMetricBounds(final CRSCoordinate crsc, double maxDistance) {
        // create the local CRS
        String sourceMetricCRSCode = crsc.getCRS();
        // Registers a new dynamic CRS when the source is geographic. It must stay registered until
        // the transform back below has run, and it is only dropped after that.
        String localMetricCRSCode = createMetricCRS(sourceMetricCRSCode, crsc.getCoordinate());

        // transform the input to local metric CRS
        CRSCoordinate metricCRSC = crsc.transformTo(localMetricCRSCode);

        // create bounds in metric
        SpatialBounds sb = SpatialBounds.fromCoordinate(metricCRSC
                .getCoordinate(), maxDistance, maxDistance, maxDistance);

        // transform back to source CRS
        sb = sb.transformToCRS(localMetricCRSCode, sourceMetricCRSCode);

        // get as crs spatial bounds
        CRSSpatialBounds metricCRS = new CRSSpatialBounds(sourceMetricCRSCode, sb);

        // drop local CRS, only if one was created
        if (localMetricCRSCode != null && !localMetricCRSCode.equals(sourceMetricCRSCode)) {
            dropLocalCRS(CRSFactory.findCRS(localMetricCRSCode), true);
        }

        return metricCRS;
    }

    /**
     * From two coordinates in the same CRS, computes the metric distance.
     *
     * @param crsCode CRS of input coordinates.
     * @param c1     First coordinate.
     * @param c2     Second coordinate.
     * @param asGeo true to compute the planar distance (using only the x-y coordinates).
     *
     * @return Distance in meter.
     */
    public static double getMetricDistance2(String crsCode, Coordinate c1, Coordinate c2, boolean asGeo) {
        // asGeo is passed through as the planar flag of getMetricDistance.
        return getMetricDistance(new CRSCoordinate(crsCode, c1), new CRSCoordinate(crsCode, c2), asGeo);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Calculate a local geographic plane coordinate from the normal, geographic
     * coordinate system.
     *
     * @param src Geographic coordinate value to project, in radians.
     * @param dst Local geographic plane coordinate result of projecting the input point, in meters.
     */
    @Override
    public final void forward(CRS sRef,
                              Coordinate src, 
                              CRS dRef,
                              Coordinate dst)
    {
        // Unlike toMetric, src is already in radians here, so no degree conversion is applied.
        double lon = src.getX();
        double lat = src.getY();

        // transform the source lon lat coordinate to meter coordinate
        double x = (lon - lon0) * meterPerRadLon;
        double y = (lat - lat0) * meterPerRadLat;

        dst.setX(x);
        dst.setY(y);
        dst.setZ(src.getZ());
    }

    /**
     * Calculates the inverse of this projection. That is, calculate the
     * geographic coordinate system from the given local geographic plane
     * coordinates.
     *
     * @param src Geographic coordinate result of projecting the input point, in radians.
     * @param dst Local geographic plane coordinate value to project, in meters.
     */
    @Override
    public final void reverse(CRS sRef, Coordinate src, CRS dRef, Coordinate dst)  {
        // The metric input is read from dst and the radian result is written into src, following
        // the argument order of the signature.
        double x = dst.getX();
        double y = dst.getY();

        // apply transformation to get radians
        double lon = lon0 + x * radPerMeterLon;
        double lat = lat0 + y * radPerMeterLat;

        src.setX(lon);
        src.setY(lat);
        src.setZ(dst.getZ());
    }

    /**
     * Determines if the parameters of the target object are valid for this
     * operation method
     *
     * @param target the target algorithm to be checked
     *
     * @return true if the input parameters are valid
     */
    @Override
    public final boolean isCompatible(OperationMethod target) {
        if (!(target instanceof LocalGeoGraphicPlane)) {
            return false;
        }

        LocalGeoGraphicPlane nonDynamic = (LocalGeoGraphicPlane) target;
        // Only method codes are compared. Origin and ellipsoid play no part.
        if (nonDynamic.getCode() == this.getCode()) {
            return true;
        }

        return false;
    }

    /**
     * Create a local CRS (to be used with DYNAMIC CRS).
     *
     * @param crsName      Name of the CRS, or null to build one from the parameters.
     * @param baseCRS      Geographic base CRS, or null for WGS84 2D.
     * @param lon0         Longitude of origin, in radians.
     * @param lat0         Latitude of origin, in radians.
     * @param addToDynamic true to register the CRS as a dynamic CRS.
     *
     * @return The new local CRS.
     */
    public static CRS createLocalCRS(String crsName, CRS baseCRS, double lon0, double lat0, boolean addToDynamic) {
        // A null base falls back to WGS84 2D before the name is built, so the name always carries
        // a code.
        if (baseCRS == null) {
            // use default geographic (WGS84 2D)
            baseCRS = CRS.getWGS84_2D();
        }

        if (crsName == null) {
            // The name writes the radian origin back in degrees, so lon0 = π/4 appears as
            // lon=45.0, or the nearest printed double.
            crsName = "LocalGeoGraphicPlane:crs=" + baseCRS.getCode()
                    + ",lon=" + (lon0 * (180.0 / Math.PI))
                    + ",lat=" + (lat0 * (180.0 / Math.PI));
        }

        // check CRS is geographic
        if (!baseCRS.isGeoGraphic()) {
            // The plane scales lon/lat offsets, which only makes sense for a geographic base.
            throw new RuntimeException(
                    "LocalGeoGraphicPlane : Cannot create a local CRS on top of a non-geographic CRS "
                    + baseCRS);
        }

        // get a code that will not interfer with the EPSG codes
        int localCode = CRSFactory.getNextDynamicCRSId();

        // create the new operation
        Operation localOp = new Operation(localCode, "LocalGeoGraphicPlane", 2, baseCRS.getCode(), localCode, 0, new LocalGeoGraphicPlane("" + baseCRS.getCode(), baseCRS.getEllipsoid(), lon0, lat0));

        // create the new local CRS
        CRS crs = new CRS(localCode, crsName, 0, 6, 0, null, baseCRS, localOp, null);

        // add it to the crs list
        if (addToDynamic) {
            // A CRS registered here stays registered until it is passed to dropLocalCRS.
            CRSFactory.addDynamicCRS(crs);
        }

        return crs;
    }

    /**
     * Create a local crs but that its position is specified in degrees
     * @param name
     * @param sourceCRS
     * @param degLon0
     * @param degLat0
     * @param addToDynamic
     * @return The new local CRS.
     */
    public static CRS createDegLocalCRS(String name, CRS sourceCRS, double degLon0, double degLat0, boolean addToDynamic) {
        // Converts degrees to radians before delegating. (deg / 180) × π equals deg × π/180.
        return createLocalCRS(name, sourceCRS, (degLon0 / 180) * Math.PI, (degLat0 / 180) * Math.PI, addToDynamic);
    }

    /**
     * Returns a local CRS that is connected to the selected CRS crs above the position (lon0, lat0) given in the crs
     * Two cases are possible:
     * 1- The crs is not geographic, so the same crs is returned
     * 2- The crs is geographic so a new local CRS is created and registered as dynamic CRS
     * @param crsCode
     * @param coordinate Position in degrees.
     * @return The code of the local CRS.
     */
    public static String getLocalCRS(String crsCode, Coordinate coordinate) {
        CRS crs = CRS.getCRS(crsCode);
        // Every call on a geographic CRS registers a new dynamic CRS, even for a repeated
        // position, and the caller is responsible for dropping it.
        if (crs.isGeoGraphic()) {
            // create an equivalent local CRS
            CRS localCRS = LocalGeoGraphicPlane.createLocalCRS(null, crs, coordinate.getX() * (Math.PI / 180.0),
                    coordinate.getY() * (Math.PI / 180.0), true);

            // Logs each creation, so repeated calls produce one message per new CRS.
            Message.print("LocalGeoGraphicPlane", "Created local CRS " + localCRS.getCode()
                    + " for position " + coordinate + " in CRS " + crsCode);

            return "" + localCRS.getCode();
        } else {
            // consider it as a local CRS
            return crsCode;
        }
    }

    public static void dropLocalCRS(CRS crs, boolean removeDynamic) {
        // With removeDynamic false, this call does nothing.
        if (removeDynamic) {
            CRSFactory.removeDynamicCRS(crs);
        }
    }

    /**
     * Returns a metric CRS that is connected to the source crs
     * If a local CRS code is returned, always remove the CRS after use
     * by calling dropLocalCRS(CRS, boolean)
     *
     * @param sourceCRS
     * @param positionSampleInSourceCRS Position in degrees.
     *
     * @return The code of the metric CRS, or null if sourceCRS is null.
     */
    public static String createMetricCRS(String sourceCRS, Coordinate positionSampleInSourceCRS) {
        // A null source gives a null result rather than an exception.
        if (sourceCRS == null) {
            return null;
        }

        CRS crs = CRS.findCRS(sourceCRS);
        // An unknown code is returned unchanged and no CRS is created. Comparing the result with
        // sourceCRS shows whether anything needs dropping.
        if (crs == null) {
            return sourceCRS;
        }

        if (crs.isGeoGraphic()) {
            // positionSampleInSourceCRS must be in degrees. It becomes the origin of the plane.
            CRS localCRS = LocalGeoGraphicPlane.createLocalCRS(null, crs, positionSampleInSourceCRS.getX() * (Math.PI / 180.0),
                    positionSampleInSourceCRS.getY() * (Math.PI / 180.0), true);

            return localCRS.getStringCode();

        } else {
            // consider it as a local CRS
            return sourceCRS;
        }
    }
}
