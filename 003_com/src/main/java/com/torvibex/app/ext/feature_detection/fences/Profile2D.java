package com.torvibex.app.ext.feature_detection.fences;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Management of the scanning operation of the segments
 */
public class Profile2D {
    // Inner, outer limits and plane of the profile
    private SpatialBounds innerBounds;
    /**
     * Both bounds are in the plane's coordinate frame; countInNOut converts global points into it
     * before testing.
     */
    private SpatialBounds outerBounds;
    private OPlane3D plane;

    // Cached center and reference coordinates of the profile
    private Coord3dDouble centerCoordinate;
    /**
     * Both coordinates are cached on first use and never reset, so moving the bounds after a
     * getter has run leaves them stale.
     */
    private Coord3dDouble refCoordinate;

    // Coordinates of the LiDAR points
    private List<Coord3dDouble> coordinates;

    /**
     * Constructor
     *
     * @param innerBounds Inner limits of the profile
     * @param outerBounds Outer limits of the profile
     * @param plane Plane used to calculate the profile
     */
    public Profile2D(
            SpatialBounds innerBounds,
            SpatialBounds outerBounds,
            OPlane3D plane) {
        this.innerBounds = innerBounds;
        this.outerBounds = outerBounds;
        this.plane = plane;
    }

    /**
     * Try to reposition the Profile2D to the position containing the most points
     *
     * @param coordinatesInner List of Coord3dDouble of the points before the reposition
     * @param fenceDetector Detector holding the parameters
     * @return true if the profile has been repositioned
     */
    private boolean reposition(List<Coord3dDouble> coordinatesInner,
                               FenceDetector fenceDetector) {

        // Initialize
        this.coordinates = coordinatesInner;

        // coordinatesInner must be in this profile's plane frame, because the points are tested
        // directly with contains2D. Step sizes are converted separately for each plane axis.
        double maxStep = fenceDetector.params._maxStep; //m

        double maxXStep = PlaneUtils.convertToPlaneXSize(plane, maxStep); //m
        double maxYStep = PlaneUtils.convertToPlaneYSize(plane, maxStep); //m

        double step = fenceDetector.params._step; //m
        double xStep = PlaneUtils.convertToPlaneXSize(plane, step); //m
        double yStep = PlaneUtils.convertToPlaneYSize(plane, step); //m

        SpatialBounds dataBounds = PointsUtils.getBounds(coordinatesInner);
        SpatialBounds originalInnerBounds = innerBounds.copy();
        // Find the shift in X which maximises the precision
        // (collecting more points so being more inside fence)
        double bestX = 0.0;
        // The X search moves one step at a time while the count strictly grows and stops at the
        // first shift that does not. While the best count is still zero every shift is accepted,
        // so a profile that starts empty drifts to the last shift tried. With the defaults, shifts
        // go from 0.02 m up to below 0.2 m.
        int nMostPoint = countInside(innerBounds, coordinatesInner);
        for (double xShift = xStep; xShift < maxXStep; xShift += xStep) {
            // Check the profile with + offset
            SpatialBounds testBounds = Utils.moveXY(innerBounds, xShift, 0);
            int n = countInside(testBounds, coordinatesInner);
            if (nMostPoint == 0 || n > nMostPoint) {
                nMostPoint = n;
                bestX = xShift;
            } else {
                break;
            }
        }
        // The negative side starts again from the unshifted bounds but must beat the best positive
        // count, so a tie keeps the positive result.
        for (double xShift = xStep; xShift < maxXStep; xShift += xStep) {
            // Check the profile with - offset
            SpatialBounds testBounds = Utils
                    .moveXY(innerBounds, -xShift, 0);
            int n = countInside(testBounds, coordinatesInner);
            if (nMostPoint == 0 || n > nMostPoint) {
                nMostPoint = n;
                bestX = -xShift;
            } else {
                break;
            }
        }

        // Calculate the best location
        innerBounds = Utils.moveXY(innerBounds, bestX, 0);
        outerBounds = Utils.moveXY(this.outerBounds, bestX, 0);

        // Find the shift in Y
        if (dataBounds.isInvalid()) {
            // With no usable data extent this returns false, with the X shift already applied.
            return false;
        }
        // If the data top is at most maxYStep above the inner top, or lies below it, the inner top
        // is snapped to the data top instead of searching.
        double outOfBound = dataBounds.getMaxY() - innerBounds.getMaxY();
        if (outOfBound <= maxYStep) {
            // Move to Y top coordinate
            double bestY = dataBounds.getMaxY() - innerBounds.getMaxY();
            innerBounds = Utils.moveXY(innerBounds, 0, bestY);
            outerBounds = Utils.moveXY(this.outerBounds, 0, bestY);
        } else {
            // Search the shift in Y which collects the most points
            double bestY = 0.0;
            // The downward search keeps moving while the count does not drop, so equal counts push
            // the profile lower. The upward search below needs a strict gain.
            for (double yShift = yStep; yShift < maxYStep; yShift += yStep) {
                // Check the profile with - offset
                int n = countInside(Utils.moveXY(innerBounds, 0, -yShift), coordinatesInner);
                if (n < nMostPoint) {
                    break;
                }
                nMostPoint = n;
                bestY = -yShift;
            }
            // This search starts from the same unshifted bounds, and an upward win replaces any
            // downward shift.
            for (double yShift = yStep; yShift < maxYStep; yShift += yStep) {
                // Check the profile with + offset
                int n = countInside(Utils.moveXY(innerBounds, 0, yShift), coordinatesInner);
                if (n <= nMostPoint) {
                    break;
                }
                nMostPoint = n;
                bestY = yShift;
            }
            innerBounds = Utils.moveXY(innerBounds, 0, bestY);
            outerBounds = Utils.moveXY(this.outerBounds, 0, bestY);
        }

        // Check if the profile stayed close to its original location
        Coord2dDouble originalInner2DCenter = originalInnerBounds.getCenter2D();
        Coord2dDouble newInner2DCenter = this.innerBounds.getCenter2D();
        // x
        if (Math.abs(originalInner2DCenter.getX() - newInner2DCenter.getX()) > maxXStep) {
            return false;
        }
        // y
        if (Math.abs(originalInner2DCenter.getY() - newInner2DCenter.getY()) > maxYStep) {
            return false;
        }

        // recalculate x center
        List<Coord3dDouble> insidePoints = new ArrayList<>();
        for (Coord3dDouble point : coordinatesInner) {
            if (innerBounds.contains2D(point)) {
                insidePoints.add(point);
            }
        }
        Coord3dDouble mean = Statistics.getAverage(insidePoints.toArray(new Coord3dDouble[insidePoints.size()]));
        Coord3dDouble center = innerBounds.getCenter3D();

        // The final step recentres X on the mean X of the points now inside the inner bounds.
        if (mean.getX() - center.getX() < maxXStep) {
            innerBounds = Utils.moveXY(innerBounds, mean.getX()-center.getX(), 0);
            outerBounds = Utils.moveXY(outerBounds, mean.getX()-center.getX(), 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the point is geometrically inside the Profile2D
     * Return the number of inner data points
     *
     * @param bounds          Bounds of the profile
     * @param pointCoordinate List of Coord3DDouble to sort
     * @return The total of coordinates which are inside the
     * profile or the total of profile inner coordinates
     */
    private static int countInside(SpatialBounds bounds,
                                   List<Coord3dDouble> pointCoordinate) {
        // The bounds and the points must share the plane frame; only X and Y are tested.
        int innerTotal = 0;
        for (Coord3dDouble coordinate : pointCoordinate) {
            if (bounds.contains2D(coordinate)) {
                innerTotal += 1;
            }
        }
        return innerTotal;
    }

    /**
     * Determines if the scanning process can continue and
     * return the corresponding Profile2D
     *
     * @param newPlane        OPlane3D to create the new Profile2D
     * @param newPlaneData    List of Coord3DDouble contained in the new Profile2D
     * @param fenceDetector   FenceDetector
     * @param log             Whether to print debug messages
     * @return The new Profile2D
     */
    protected Profile2D extendTo(OPlane3D newPlane,
                                 List<Coord3dDouble> newPlaneData,
                                 FenceDetector fenceDetector,
                                 boolean log) {
        // If there is no point => still try the next one
        if (newPlaneData.isEmpty()) {
            // extendTo returns null when the plane has no points, when no cluster is found, when
            // no reference coordinate exists, or when the profile moved more than _maxStep.
            return null;
        }

        // Compute the location on the new profile
        Coord3dDouble previousPos = PlaneUtils.convertFromPlaneCoordinate(plane, innerBounds.getCenter3D());
        // The centres pass through global coordinates so the position carries over from the old
        // plane to the new one.
        Coord3dDouble previousExtPos = PlaneUtils.convertFromPlaneCoordinate(plane, outerBounds.getCenter3D());
        Coord3dDouble newPosition = PlaneUtils.convertToPlaneCoordinate(newPlane, previousPos);
        Coord3dDouble newExtPosition = PlaneUtils.convertToPlaneCoordinate(newPlane, previousExtPos);

        // Calculate sizes of inner bounds
        double xSize = PlaneUtils.convertToPlaneXSize(newPlane, fenceDetector.params._sizeInner);
        double ySize = PlaneUtils.convertToPlaneYSize(newPlane, fenceDetector.params._sizeInner);

        // Create the profile around the new position
        SpatialBounds innerPositionBounds = SpatialBounds.fromCoordinate(newPosition, xSize*0.5, ySize*0.5, 0);
        // The outer bounds are twice the inner size on each axis. For example, an inner box 0.3
        // across gets an outer box 0.6 across.
        SpatialBounds outerPositionBounds = SpatialBounds.fromCoordinate(newExtPosition, xSize*2*0.5, ySize*2*0.5, 0);
        Profile2D extendedProfile = new Profile2D(innerPositionBounds, outerPositionBounds, newPlane);

        // First get all points close to the profile
        List<Coord3dDouble> closestPoints = Utils.clusterFence(newPlaneData, innerPositionBounds, newPlane, fenceDetector.params._proxDist);
        // If no cluster is found near the profile, the extension ends.
        if (closestPoints == null) {
            return null;
        }

        double step = fenceDetector.params._step;
        Utils.print(log, "[repositionew] start new reposition");
        extendedProfile.coordinates = closestPoints;
        // Find the shift in Y
        SpatialBounds dataBounds = PointsUtils.getBounds(closestPoints);
        // Move to Y top coordinate
        double bestY = dataBounds.getMaxY() - extendedProfile.innerBounds.getMaxY();
        // The inner top is snapped to the top of the clustered points with no maxYStep limit,
        // unlike reposition.
        SpatialBounds testBounds = Utils.moveXY(extendedProfile.innerBounds, 0, bestY);
        double bestX = 0.0;
        // Unlike reposition, this X search scans the whole data extent without stopping early and
        // keeps the first shift with the highest count. _step must be positive, or these loops
        // never end.
        int nMostPoint = countInside(testBounds, closestPoints);
        double xStep = PlaneUtils.convertToPlaneXSize(extendedProfile.plane, step);
        // Check the profile with - offset
        for (double d = 0; testBounds.getMinX() - d > dataBounds.getMinX(); d += xStep) {
            // d starts at 0, so the first pass repeats the unshifted count.
            Utils.print(log, "[repositionnew] for 1, d "+d);
            SpatialBounds shiftedBounds = Utils.moveXY(testBounds, -d, 0);
            int n = countInside(shiftedBounds, closestPoints);
            if (n > nMostPoint) {
                nMostPoint = n;
                bestX = -d;
            }
        }
        // Check the profile with + offset
        for (double d = xStep; testBounds.getMaxX() + d < dataBounds.getMaxX(); d += xStep) {
            Utils.print(log, "[repositionnew] for 2, d "+d);
            SpatialBounds shiftedBounds = Utils.moveXY(testBounds, d, 0);
            int n = countInside(shiftedBounds, closestPoints);
            if (n > nMostPoint) {
                nMostPoint = n;
                bestX = d;
            }
        }

        SpatialBounds newCenterPoint = Utils.moveXY(testBounds, bestX, 0);

        // Average X of the points inside the best bounds
        double x = 0;
        int n = 0;
        for (Coord3dDouble coord : closestPoints) {
            if (newCenterPoint.contains2D(coord)) {
                x += coord.getX();
                n += 1;
            }
        }
        // x is the mean X of the points inside the best box, and the box is then centred on it.
        x = x / (1.0 * n);

        double bestMoveX = x - testBounds.getCenterX();
        extendedProfile.innerBounds = Utils.moveXY(testBounds, bestMoveX, 0);
        // testBounds already carries bestY, but outerBounds does not, so the outer bounds get both
        // the X move and the Y snap here.
        extendedProfile.outerBounds = Utils.moveXY(extendedProfile.outerBounds, bestMoveX, bestY);

        // Reject the profile if it moved further than the max step
        Coord3dDouble refCoordinate = getRefCoordinate();
        // The previous reference point is projected onto the new plane, its plane Z is dropped,
        // and it is taken back to global coordinates. It is then compared in 2D with the new
        // reference; a gap over _maxStep rejects the extension.
        Coord3dDouble newRefCoordinate = extendedProfile.getRefCoordinate();
        if (refCoordinate != null && newRefCoordinate != null) {
            Coord3dDouble rotationStart = PlaneUtils.convertToPlaneCoordinate(
                    newPlane, refCoordinate);
            Coord3dDouble newPosition2D = new Coord3dDouble(rotationStart.getX(), rotationStart.getY(), 0);

            Coord3dDouble coordinate = PlaneUtils.convertFromPlaneCoordinate(newPlane, newPosition2D);

            double d = CoordinateUtils.distance2D(coordinate, newRefCoordinate);
            if (d > fenceDetector.params._maxStep) {
                return null;
            }
            return extendedProfile;
        } else {
            return null;
        }
    }

    /**
     * Getter of the center coordinate of the Profile2D
     *
     * @return Coord3dDouble of the center coordinate
     */
    protected Coord3dDouble getCenterCoordinate() {

        // The centre is computed once from the inner bounds centre at plane Z 0, then cached.
        if (this.centerCoordinate != null) {
            return this.centerCoordinate;
        } else {
            this.centerCoordinate = PlaneUtils.convertFromPlaneCoordinate(this.plane, new Coord3dDouble(this.innerBounds.getCenterX(), this.innerBounds.getCenterY(), 0));
            return this.centerCoordinate;
        }
    }

    /**
     * Getter of the reference coordinate of the Profile2D: its center
     * at the height of the highest inner point
     *
     * @return  Coord3dDouble of the reference coordinate
     */
    protected Coord3dDouble getRefCoordinate() {
        // Only a non-null result is cached; a null result is recomputed on the next call.
        if (this.refCoordinate != null) {
            return this.refCoordinate;
        } else {
            if (this.coordinates == null) {
                // This stays null until reposition or extendTo has stored coordinates.
                return null;
            }
            List<Coord3dDouble> insidePoints = new ArrayList<>();
            for (Coord3dDouble coordinate : this.coordinates) {
                if (this.innerBounds.contains2D(coordinate)) {
                    insidePoints.add(coordinate);
                }
            }
            List<Coord3dDouble> globalCoordinates = PlaneUtils.convertFromPlaneCoordinates(this.plane, insidePoints);
            Coord3dDouble position = PlaneUtils.convertFromPlaneCoordinate(this.plane, new Coord3dDouble(this.innerBounds.getCenterX(), this.innerBounds.getCenterY(), 0));
            SpatialBounds bounds = PointsUtils.getBounds(globalCoordinates);
            if (bounds.isInvalid()) {
                return null;
            }
            // Z is the highest global Z among the inner points, so the reference sits at the top
            // of those points.
            position.setZ(bounds.getMaxZ());

            setRefCoordinate(position);
            return this.refCoordinate;
        }
    }

    /**
     * Setter of the reference coordinate of the profile2D
     * @param refc Coord3dDouble of the new reference coordinate
     */
    protected void setRefCoordinate(Coord3dDouble refc) {
        this.refCoordinate = refc;
    }

    /**
     * Get all the LiDAR Coord3DDouble located inside the Profile2D
     * and converts it into the global coordinate system
     *
     * @return List of Coord3dDouble
     */
    protected List<Coord3dDouble> getInnerCoordinates() {
        // coordinates must already be set by reposition or extendTo; otherwise the loop throws a
        // NullPointerException.
        List<Coord3dDouble> buildPointsProfile = new ArrayList<>();
        for (Coord3dDouble coordinate : this.coordinates) {
            if (this.innerBounds.contains2D(coordinate)) {
                buildPointsProfile.add(coordinate);
            }
        }
        return PlaneUtils.convertFromPlaneCoordinates(this.plane, buildPointsProfile);
    }

    /**
     * Setter then reposition the Profile2D to the mostRepresentativeModel point, if necessary
     *
     * @param plane          OPlane3D to set onto the Profile2D
     * @param coordinates    List of Coord3DDouble included into the Profile2D
     * @param mostRepresentativeModel Coord3DDouble of mostRepresentativeModel profile
     * @param fenceDetector  Detector holding the parameters
     * @return A new Profile2D
     */
    protected static Profile2D getProfile2D(OPlane3D plane,
                                            List<Coord3dDouble> coordinates,
                                            Coord3dDouble mostRepresentativeModel,
                                            FenceDetector fenceDetector) {

        // Calculate bounds
        double sizeInner = fenceDetector.params._sizeInner; //m
        // mostRepresentativeModel is combined directly with plane sizes, so it must be in the
        // plane frame.
        double xSize = PlaneUtils.convertToPlaneXSize(plane, sizeInner);
        double ySize = PlaneUtils.convertToPlaneYSize(plane, sizeInner);

        SpatialBounds innerBounds = SpatialBounds.fromCoordinates(
                new Coord3dDouble(mostRepresentativeModel.getX() - xSize*0.5, mostRepresentativeModel.getY() - ySize*0.5, 0),
                new Coord3dDouble(mostRepresentativeModel.getX() + xSize*0.5, mostRepresentativeModel.getY() + ySize*0.5, 0)
        );
        // The outer bounds span three inner widths in X and reach one extra inner height above the
        // inner box, none below. With xSize = ySize = 0.3, the inner box is 0.3 × 0.3 and the
        // outer box is 0.9 wide, from 0.15 below to 0.45 above the centre.
        SpatialBounds outerBounds = SpatialBounds.fromCoordinates(
                new Coord3dDouble(mostRepresentativeModel.getX() - xSize*1.5, mostRepresentativeModel.getY() - ySize*0.5, 0),
                new Coord3dDouble(mostRepresentativeModel.getX() + xSize*1.5, mostRepresentativeModel.getY() + ySize*1.5, 0)
        );

        Profile2D profile = new Profile2D(innerBounds, outerBounds, plane);
        // The boolean from reposition is not used, so a rejected reposition still returns the
        // profile with its shifts applied.
        profile.reposition(coordinates, fenceDetector);

        return profile;
    }

    /**
     * Iterate through a list of LiDAR coordinates and check if they are in
     * the inner or only outer bounds of the Profile2D.
     * Returns the total amount of assessed coordinates
     *
     * @param coordinates List of Coord3DDouble to sort
     * @return An int array composed by the number of inner coordinates and
     * by the number of outer coordinates
     */
    protected int[] countInNOut(List<Coord3dDouble> coordinates) {
        int innerTotal = 0;
        int outerTotal = 0;
        for (Coord3dDouble coordinate: coordinates) {
            // Input points are global here and are converted to the plane frame, unlike in
            // countInside. A point counted as inner is not counted again as outer.
            Coord3dDouble planeInnerCoord = PlaneUtils.convertToPlaneCoordinate(plane, coordinate);
            if (this.innerBounds.contains2D(planeInnerCoord)){
                innerTotal += 1;
            } else if (this.outerBounds.contains2D(planeInnerCoord)) {
                outerTotal += 1;
            }
        }
        return new int[]{innerTotal, outerTotal};
    }
}
