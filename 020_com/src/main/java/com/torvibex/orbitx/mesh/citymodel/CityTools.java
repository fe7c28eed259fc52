/*
 * Fits an oriented box around a building's vertices and caches its eight corners on the building.
 * The footprint is aligned to a best-fit 2D line through all valid polygon vertices, and the
 * height comes from the vertices' z range.
 */
package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.citymodel.CityBuilding;
import com.torvibex.orbitx.citymodel.CityCoordinate;
import com.torvibex.orbitx.citymodel.CityPolygon;
import com.torvibex.orbitx.citymodel.CityPolygonPart;

import java.util.ArrayList;

final class CityTools {

    private CityTools() { }

    /**
     * Computes only while generalCorners is null, so a stored result is reused. When no corners
     * can be made, the field stays null and a later call tries again.
     */
    static void computeGeneralCorners(CityBuilding building, ArrayList<SPath> multiPolygon) {
        // Compute general corners
        if (building.generalCorners == null) {
            ArrayList<CityPolygon> polygons = (ArrayList<CityPolygon>) (ArrayList) building.polygons;
            ArrayList<OPoint2D> cornerPoints = new ArrayList<>();
            SpatialBounds bounds = new SpatialBounds();
            for (CityPolygon cp : polygons) {
                if (cp.isValid()) {
                    for (CityPolygonPart pp : (ArrayList<CityPolygonPart>) (ArrayList) cp.parts) {
                        for (CityCoordinate cc : pp.pointList) {
                            // Vertices are stored relative to the polygon's tx, ty, tz offset,
                            // which is added back to get the points used here.
                            double x = cp.tx + cc.getX();
                            double y = cp.ty + cc.getY();
                            double z = cp.tz + cc.getZ();
                            // Only x and y feed the line fit; z goes into bounds, which later
                            // gives the bottom and top heights.
                            cornerPoints.add(new OPoint2D(x, y, false));
                            bounds.addXYZ(x, y, z);
                        }
                    }
                }
            }
            // Fewer than four vertices in total, e.g. a single triangle, yields no corners.
            if (cornerPoints.size() < 4) {
                building.generalCorners = null;
                return;
            }

            // Get best line
            OLine2D line2d = OLine2D.getBestLine(cornerPoints);
            // No line could be fitted, so no corners are stored.
            if (line2d == null) {
                building.generalCorners = null;
                return;
            }

            // Get bounds in respect to line
            SpatialBounds generalBounds = new SpatialBounds();
            for (OPoint2D p : cornerPoints) {
                double distLine = line2d.getProjection(p);       // s
                double distTrav = line2d.getDistance(p);    // t
                double sign = line2d.getSideSign(p);
                // Each point is stored with its signed offset across the line as X and its
                // position along the line as Y, so these bounds form a rectangle in line-aligned
                // terms.
                generalBounds.addXY(sign * distTrav, distLine);
            }

            // Get bounds min/max
            double s0 = generalBounds.getMinY();
            double t0 = generalBounds.getMaxY();
            double u0 = generalBounds.getMinX();
            double u1 = generalBounds.getMaxX();

            // Generate building corners
            Coord3dDouble zsw0 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(s0)).getPointAtDistance(u0), bounds.getMinZ(), false).getCoordinate();
            Coord3dDouble zsw1 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(s0)).getPointAtDistance(u1), bounds.getMinZ(), false).getCoordinate();
            Coord3dDouble zse0 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(t0)).getPointAtDistance(u0), bounds.getMinZ(), false).getCoordinate();
            Coord3dDouble zse1 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(t0)).getPointAtDistance(u1), bounds.getMinZ(), false).getCoordinate();
            Coord3dDouble zne0 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(s0)).getPointAtDistance(u0), bounds.getMaxZ(), false).getCoordinate();
            Coord3dDouble zne1 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(s0)).getPointAtDistance(u1), bounds.getMaxZ(), false).getCoordinate();
            Coord3dDouble znw0 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(t0)).getPointAtDistance(u0), bounds.getMaxZ(), false).getCoordinate();
            Coord3dDouble znw1 = OPoint3D.fromPoint2D(line2d.getPerpendicular(line2d.getPoint(t0)).getPointAtDistance(u1), bounds.getMaxZ(), false).getCoordinate();
            // The order is four bottom corners at (s0,u0), (s0,u1), (t0,u0), (t0,u1), then four
            // top corners at the same footprint points.
            Coord3dDouble[] generalCorners = new Coord3dDouble[]{zsw0, zsw1, zse0, zse1, zne0, zne1, znw0, znw1};

            building.generalCorners = generalCorners;
        }
    }
}
