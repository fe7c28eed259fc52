package com.torvibex.orbit.tool.height;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.geom.Area;

/**
 * Factory to create an elevation model. This model takes a set of areas and interpolates
 * the point coordinates of each area to calculate the height of the points within the
 * area. This is useful for areas that model structures, e.g. roofs or parcels.
 *
 */
public final class AreaHeightModelInterpolated
  implements HeightModel {


    /* The areas of the objects used by this model */
    private Area[] areas;

    /* The coordinates of the areas */
    private Coordinate[][] coordinates;

    /* The average heights of the areas */
    private double[] averageHeights;


    /**
     * Creates an elevation model for the specified spatial objects. This object only clones
     * the areas, so any changes in the areas that are propagated to the dataset will not
     * affect this model.
     */
    public AreaHeightModelInterpolated(SpatialInformationObject[] objects) {
        // The three arrays share one index: areas[i], coordinates[i] and averageHeights[i] always
        // describe objects[i], in object order.
        this.areas = new Area[objects.length];

        for (int i = 0; i < this.areas.length; i++) {
            // Area copies the path geometry, so later edits to the object's path leave this model
            // unchanged.
            this.areas[i] = new Area(objects[i].getSpatialObject().getPath());
        }

        this.coordinates = new Coordinate[objects.length][];

        for (int i = 0; i < this.coordinates.length; i++) {
            SPath path = objects[i].getSpatialObject().getPath();
            this.coordinates[i] = path.listCoordinates();
        }

        this.averageHeights = new double[objects.length];

        for (int i = 0; i < this.averageHeights.length; i++) {
            this.averageHeights[i] = averageHeight(this.coordinates[i]);
        }
    }


    /**
     * Calculates the average height of the specified coordinates.
     */
    private static double averageHeight(Coordinate[] coordinates) {
        // Plain arithmetic mean of the Z values. An empty coordinate array yields 0/0, which is
        // NaN.
        double h = 0;

        for (int i = 0; i < coordinates.length; i++) {
            h += coordinates[i].getZ();
        }

        return h / coordinates.length;
    }


    /**
     * Interpolates the height at the specified point from the specified
     * hull coordinates.
     */
    private static double interpolateHeight(Coordinate[] coordinates,
                                            double x, double y) {
        // Inverse-distance weighting with weights 1/d², because dist below is already squared.
        // Example: z=10 at distance 1 and z=20 at distance 2 give weights 1 and 0.25, so h = (10 +
        // 5) / 1.25 = 12.
        Coordinate c;
        double xdiff;
        double ydiff;
        double dist;
        double[] distances = new double[coordinates.length];
        double sum = 0;

        for (int i = 0; i < coordinates.length; i++) {
            c = coordinates[i];
            xdiff = c.getX() - x;
            ydiff = c.getY() - y;
            dist = xdiff * xdiff + ydiff * ydiff;

            // If distance zero, return z of coordinate
            if (dist == 0) {
                // Besides being exact, this early return keeps 1/dist below from dividing by zero.
                return c.getZ();
            }

            // Calculate and remember (1/d)
            distances[i] = 1 / dist;

            // Remember sum of weights
            sum += distances[i];
        }

        // Calculate the interpolated z
        double scale = 1 / sum;
        double h = 0;

        for (int i = 0; i < coordinates.length; i++) {
            h += distances[i] * scale * coordinates[i].getZ();
        }

        return h;
    }


    /**
     * Returns <code>true</code> if the elevation model has
     * a height for the specified coordinates.
     */
    @Override
	public final boolean hasHeight(double x, double y) {
        for (Area area : this.areas) {
            if (area.contains(x, y)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns the height for the specified coordinates.
     *
     * @throws RuntimeException If no height exists for the point
     */
    @Override
	public final double getHeight(double x, double y) {
        // Where areas overlap, the first containing area in object order wins. This matches
        // hasHeight, which tests the same Area objects.
        for (int i = 0; i < this.areas.length; i++) {
            if (this.areas[i].contains(x, y)) {
                return interpolateHeight(this.coordinates[i], x, y);
            }
        }

        throw new RuntimeException(
          "AreaHeightModelInterpolated : No height for point (" +
          x + "," + y + ")");
    }


    /**
     * Returns the intersection of the specified ray with
     * the model. This operation calculates the intersection
     * by considering the average heights of the areas. If the ray
     * intersects these areas the height is interpolated at that point
     * for a height and tested again. This repeats 5 times.
     *
     * @param start The start position of the ray
     * @param end   The end position of the ray
     * @return The intersection of the ray with the model, <code>null</code> if no
     *         intersections exists.
     */
    @Override
	public final Coord3dDouble getRayIntersection2(Coord3dDouble start,
                                                   Coord3dDouble end) {
        for (int i = 0; i < this.areas.length; i++) {
            Area area = this.areas[i];
            double h = this.averageHeights[i];
            // Intersect the ray with the horizontal plane at the area's average height, with s as
            // the ray parameter. Example: start Z 100, end Z 0 and h=20 give s=0.8. Start and end
            // must differ in Z, or this divides by zero.
            double s = (h - start.getZ()) / (end.getZ() - start.getZ());
            double x = start.getX() + s * (end.getX() - start.getX());
            double y = start.getY() + s * (end.getY() - start.getY());

            if (area.contains(x, y)) {
                Coordinate[] cs = this.coordinates[i];
                double x0 = x;
                double y0 = y;

                // Fixed-point refinement: sample the interpolated height at the current hit, then
                // re-intersect the ray at that height. Containment is not re-tested, so later
                // steps may sample outside the area.
                for (int j = 0; j < 5; j++) {
                    h = interpolateHeight(cs, x0, y0);
                    s = (h - start.getZ()) / (end.getZ() - start.getZ());
                    x0 = start.getX() + s * (end.getX() - start.getX());
                    y0 = start.getY() + s * (end.getY() - start.getY());
                }

                // h was sampled before the last position update, so it matches (x0, y0) only as
                // far as the iteration has converged. The first area in object order that passes
                // the test is returned, not the one nearest to start.
                return new Coord3dDouble(x0, y0, h);
            }
        }

        return null;
    }


    /**
     * Returns the intersection of the specified ray with
     * the model. This operation calculates the intersection
     * by considering the average heights of the areas. If the ray
     * intersects these areas the height is interpolated at that point
     * for a height and tested again. This repeats 5 times.
     *
     * @param sourceCrs System of the ray
     * @param ray       The ray to intersect
     * @return The intersection of the ray with the model, <code>null</code> if no
     *         intersections exists.
     */
    @Override
	public final OPoint3D getRayIntersection(String sourceCrs, OLine3D ray) {
        Coord3dDouble c0 = ray.getPoint0().getCoordinate();
        Coord3dDouble c1 = ray.getPoint1().getCoordinate();
        Coord3dDouble cInter = getRayIntersection2(c0, c1);

        if (cInter == null) {
            return null;
        }

        return OPoint3D.fromCoordinate(cInter, false);
    }

}
