/*
 * Snaps a cursor position to construction geometry held in a ConstructionDataSet, acting as one
 * provider for the viewport SnapManager. findCloserPoint first checks the Context visibility
 * callback and that the view has a system area. It then builds a square search box from the pixel
 * tolerance and tries three searches in turn: construction points, the intersection of two
 * construction lines, and perpendicular foot points on construction lines. Each search takes the
 * best coordinate so far and returns either it or a closer candidate. The two flags set by
 * setSnapPrefs decide which searches may run.
 */
package com.torvibex.orbitx.interactive.support.snap;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.interactive.construction.ConstructionDataSet;
import com.torvibex.orbitx.interactive.util.Distance;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.tool.message.Message;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class SnapToConstructions implements SnapManager.Provider {
    private SnapManager snapManager;
    private ConstructionDataSet constructionDataSet;
    /**
     * Gates both the construction point search and the line intersection search; it stays false
     * until setSnapPrefs is called.
     */
    private boolean pointSnapEnabled;
    /**
     * Gates only the foot point search; it is also false by default.
     */
    private boolean lineSnapEnabled;
    /**
     * Consulted at the start of every findCloserPoint call; returning false from isVisible makes
     * this provider hand back the incoming coordinate unchanged.
     */
    private Context context;

    public SnapToConstructions(SnapManager snapManager, ConstructionDataSet dataSet, Context context) {
        this.snapManager = snapManager;
        this.constructionDataSet = dataSet;
        this.context = context;
    }

    /**
     * The first argument becomes the point and intersection flag and the second the foot point
     * flag, regardless of the parameter names.
     */
    public void setSnapPrefs(boolean area, boolean surface) {
        this.pointSnapEnabled = area;
        this.lineSnapEnabled = surface;
    }

    /**
     * Scans every construction point, using the first coordinate of each SpatialPoint, and keeps
     * the one inside bounds with the smallest 2D distance to coord, starting from the distance of
     * currentCoord. A point equal in 2D to dCoordToExc is skipped, and ties keep the earlier
     * candidate because the comparison is strict.
     */
    private Coordinate nearestConstructionPoint(Coordinate coord, Coordinate dCoordToExc,
            Rectangle2D.Double bounds, Coordinate currentCoord) {
        if (!this.pointSnapEnabled) {
            return currentCoord;
        }

        // Only meaningful when currentCoord is non-null; otherwise the first accepted point
        // overwrites this zero before any comparison.
        double dDist = 0.0;
        if (currentCoord != null) {
            dDist = CoordinateUtils.distance2D(coord, currentCoord);
        }

        int nSize = this.constructionDataSet.getSizePoints();
        for (int nInd = 0; nInd < nSize; nInd++) {
            SpatialPoint point3D = (SpatialPoint) this.constructionDataSet.getPoint(nInd).getSpatialObject();
            Coordinate pointCoord = point3D.getCoordinate(0);

            if (bounds.contains(pointCoord.getX(), pointCoord.getY())) {
                // With a null EPSG code, Distance.isNear2D falls back to isEqual2D, so no
                // transform or tolerance applies to the exclusion test.
                if ((dCoordToExc == null) || (!Distance.isNear2D(pointCoord, dCoordToExc, null))) {
                    if (currentCoord == null) {
                        currentCoord = pointCoord;
                        dDist = CoordinateUtils.distance2D(coord, currentCoord);
                    } else {
                        double dNewDist = CoordinateUtils.distance2D(coord, pointCoord);
                        if (dNewDist < dDist) {
                            currentCoord = pointCoord;
                            dDist = dNewDist;
                        }
                    }
                }
            }
        }

        return currentCoord;
    }

    /**
     * Collects construction lines whose foot point from the cursor lies inside bounds and is not
     * the excluded coordinate, then intersects only the first two collected. Fewer than two
     * candidates, no intersection, or an intersection outside bounds or equal to the excluded
     * coordinate leaves currentCoord unchanged. This search is gated by the point flag, not the
     * line flag.
     */
    private Coordinate nearestLineIntersection(Coordinate coord, Coordinate dCoordToExc,
                                               Rectangle2D.Double bounds, Coordinate currentCoord) {
        if (!this.pointSnapEnabled) {
            return currentCoord;
        }

        CoordinateModel cm = CoordinateModel.CM_3D;
        OPoint2D origin = new OPoint2D(coord.getX(), coord.getY(), false);

        List<OLine2D> lines = new ArrayList<>();
        int nSize = this.constructionDataSet.getSizeLines();
        for (int i = 0; i < nSize; i++) {
            SpatialPath path = (SpatialPath) this.constructionDataSet.getLine(i).getSpatialObject();
            // Only the first two coordinates of each path define the line; any further vertices
            // are ignored.
            Coordinate[] aCoords = path.listCoordinates();
            OPoint2D a = new OPoint2D(aCoords[0].getX(), aCoords[0].getY(), false);
            OPoint2D b = new OPoint2D(aCoords[1].getX(), aCoords[1].getY(), false);
            OLine2D line = new OLine2D(a, b, false);

            // A null result from getFootPoint drops the line; otherwise element 0 holds the foot
            // point as an OPoint2D.
            Object[] footPointInf = UtilSpatialPath.getFootPoint(a.getX(), a.getY(), b.getX(), b.getY(), origin);
            if (footPointInf != null) {
                OPoint2D footPoint = (OPoint2D) footPointInf[0];
                Coordinate footPointCoord = cm.createXY(footPoint.getX(), footPoint.getY());
                if (bounds.contains(footPoint.getX(), footPoint.getY())) {
                    if ((dCoordToExc == null) ||
                            (!Distance.isNear2D(footPointCoord, dCoordToExc, null))) {
                        lines.add(line);
                    }
                }
            }
        }

        if (lines.size() < 2) {
            return currentCoord;
        }

        OLine2D a = lines.get(0);
        OLine2D b = lines.get(1);
        // The returned Double is a position along b that getPoint turns into the crossing point;
        // null leaves the result unchanged.
        Double bProp = b.checkIntersection(a);
        if (bProp == null) {
            return currentCoord;
        }
        OPoint2D p = b.getPoint(bProp);
        // Built with z set to 0, so the snapped intersection carries no height from the lines.
        Coordinate pCoord = new Coord3dDouble(p.getX(), p.getY(), 0);
        if (!bounds.contains(p.getX(), p.getY())
                || ((dCoordToExc != null) && Distance.isNear2D(pCoord, dCoordToExc, null))) {
            return currentCoord;
        }

        if (currentCoord == null) {
            return pCoord;
        }
        // The existing candidate wins only when it is strictly closer; on a tie the intersection
        // is returned.
        if (CoordinateUtils.distance2D(currentCoord, coord) < CoordinateUtils.distance2D(pCoord, coord)) {
            return currentCoord;
        }
        return pCoord;
    }

    /**
     * Keeps the foot point nearest the cursor that lies inside bounds and is not equal in 2D to
     * the excluded coordinate. Here the parameter named coordinate plays the excluded role.
     */
    private Coordinate nearestLineFootPoint(Coordinate coord, Coordinate coordinate,
            Rectangle2D.Double bounds, Coordinate currentCoord) {
        if (!this.lineSnapEnabled) {
            return currentCoord;
        }

        double dDist = 0.0;
        if (currentCoord != null) {
            dDist = CoordinateUtils.distance2D(coord, currentCoord);
        }

        CoordinateModel cm = CoordinateModel.CM_3D;
        OPoint2D origin = new OPoint2D(coord.getX(), coord.getY(), false);

        int nSize = this.constructionDataSet.getSizeLines();
        for (int i = 0; i < nSize; i++) {
            SpatialPath path = (SpatialPath) this.constructionDataSet.getLine(i).getSpatialObject();
            Coordinate[] aCoords = path.listCoordinates();
            OPoint2D a = new OPoint2D(aCoords[0].getX(), aCoords[0].getY(), false);
            OPoint2D b = new OPoint2D(aCoords[1].getX(), aCoords[1].getY(), false);

            Object[] footPointInf = UtilSpatialPath.getFootPoint(a.getX(), a.getY(), b.getX(), b.getY(), origin);
            if (footPointInf != null) {
                OPoint2D footPoint = (OPoint2D) footPointInf[0];
                // Distance from the cursor to its foot point, compared against dDist to pick the
                // nearest line.
                double tempdist = footPoint.getDistance(origin);
                Coordinate footPointCoord = cm.createXY(footPoint.getX(), footPoint.getY());
                if (bounds.contains(footPoint.getX(), footPoint.getY())) {
                    if ((coordinate == null) || (!Distance.isNear2D(footPointCoord, coordinate, null))) {
                        if (currentCoord == null) {
                            currentCoord = footPointCoord;
                            dDist = tempdist;
                        } else {
                            if (tempdist < dDist) {
                                currentCoord = footPointCoord;
                                dDist = tempdist;
                            }
                        }
                    }
                } else {
                    // Foot points outside the search square are logged and skipped; the scan
                    // continues with the next line.
                    Message.print("SnapToConstructions", "Coordinate not in search area");
                }
            }
        }

        return currentCoord;
    }

    /**
     * Both early returns give back currentCoord untouched, so a hidden provider or a view without
     * a system area never alters the incoming result.
     */
    @Override
    public Coordinate findCloserPoint(Coordinate cursorCoord, Coordinate coordinateToExclude,
            Coordinate currentCoord, boolean abort) {
        if (!this.context.isVisible(this)) {
            return currentCoord;
        }

        if (!this.snapManager.getManager().getViewportComponent().getViewDefinition().hasSystemArea()) {
            return currentCoord;
        }

        Coordinate nearestCoord = currentCoord;

        // One pixel converted to system size, times the pixel preference, gives the half-width of
        // the box. For example, 0.5 units per pixel and 10 pixels give 5, so a cursor at (100,
        // 200) yields the square from (95, 195) to (105, 205).
        double rapport = snapManager.getManager().getTransformManager().toSystemSize(1.0);
        double pixelTolerance = this.snapManager.getPreferences().getMaximumPixels();
        double realTolerance = rapport * pixelTolerance;

        Rectangle2D.Double bounds = new Rectangle2D.Double(cursorCoord.getX() - realTolerance,
                cursorCoord.getY() - realTolerance, 2 * realTolerance, 2 * realTolerance);

        // Later searches run only while nothing has been found. A non-null incoming coordinate or
        // any construction point in range therefore takes priority over intersections, which in
        // turn take priority over foot points.
        nearestCoord = nearestConstructionPoint(cursorCoord, coordinateToExclude, bounds, nearestCoord);
        if (nearestCoord == null) {
            nearestCoord = nearestLineIntersection(cursorCoord, coordinateToExclude, bounds, nearestCoord);
            if (nearestCoord == null) {
                nearestCoord = nearestLineFootPoint(cursorCoord, coordinateToExclude, bounds, nearestCoord);
            }
        }

        return nearestCoord;
    }

    @Override
    public boolean isCloserPointFinal() {
        return true;
    }

    /**
     * This provider adds no snap layers and offers no configuration component, so these remaining
     * Provider hooks do nothing.
     */
    @Override
    public void addSnapLayers(LayerList layerList) {
    }

    @Override
    public JComponent getConfigurationComponent() {
        return null;
    }

    @Override
    public void initializeConfigurationComponent() {
    }

    @Override
    public void applyConfigurationComponent() {
    }

    /**
     * Lets the owner switch this provider on or off per call without removing it from the
     * SnapManager.
     */
    public interface Context {

        boolean isVisible(SnapToConstructions snapToConstructions);

    }

}
