/*
 * Static helpers for template matching. Some move or rotate voxel lists and boxes, and always
 * return new lists of copies, except that a zero rotation returns the input list. Others score
 * detected coordinates against template cubes, either by how many points fall in each cube or by
 * comparing the XY spread of points in each column slab with the template's radius. Several
 * compute centroids or the largest pairwise XY distance, and others write coordinates to files
 * through FileUtils.
 */
package com.torvibex.app.ext.feature_detection.object;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Writes to standard output only when the flag is true.
     */
    protected static void print(boolean print, String message) {
        if (!print) return;

        System.out.println(message);
    }

    /**
     * The result is centered on coordChange with the source's size; the source's own position is
     * not used.
     */
    protected static SpatialBounds moveSpatialBounds(SpatialBounds sb, Coord3dDouble coordChange) {
        return SpatialBounds.fromCoordinate(coordChange, 0.5 * sb.getSizeX(),
                0.5 * sb.getSizeY(), 0.5 * sb.getSizeZ());
    }

    /**
     * all of the spatial bounds will move by the difference between the new and the original center.
     * the axis-parallel property of the source is kept
     * @param sbs list of spatial bounds
     * @param centerOriginal this should be the center the list of spatial bounds
     * @param coordChange new center location
     * @return list of spatial bounds representing the same cubes at new location
     */
    protected static List<SpatialBounds> moveSpatialBounds(List<SpatialBounds> sbs, Coord3dDouble centerOriginal,
                                                           Coord3dDouble coordChange) {
        // Every box is shifted by the same vector, new center minus old center.
        OPoint3D difference = new OPoint3D(coordChange.getX() - centerOriginal.getX(),
                coordChange.getY() - centerOriginal.getY(), coordChange.getZ() - centerOriginal.getZ(), true);
        List<SpatialBounds> newBounds = new ArrayList<>();
        // Moving original center (0,0,0) to (5,0,0) puts a box centered at (1,1,1) at (6,1,1).
        for (SpatialBounds sb : sbs) {
            Coord3dDouble center = sb.getCenter3D();
            newBounds.add(moveSpatialBounds(sb, new Coord3dDouble(center.getX() + difference.getX(),
                    center.getY() + difference.getY(), center.getZ() + difference.getZ())));
        }
        return newBounds;
    }

    protected static double getMatchPercentage(List<Coord3dDouble> detection, List<SpatialBounds> template,
                                               int minPointsInATemplateCube) {
        // Counts template cubes holding at least minPointsInATemplateCube detected coordinates;
        // counting in a cube stops once that number is reached.
        int points = 0;
        for (SpatialBounds sb : template) {
            int count = 0;
            for (Coord3dDouble coord : detection) {
                if (sb.containsXYZ(coord.getX(), coord.getY(), coord.getZ())) {
                    count++;
                    if (count >= minPointsInATemplateCube) {
                        break;
                    }
                }
            }
            if (count >= minPointsInATemplateCube) {
                points++;
            }
        }
        // Fraction of qualifying cubes: with 4 cubes of which 3 qualify, the result is 0.75. An
        // empty template gives 0/0 in doubles, which is NaN.
        return (1.0 * (double) points / (1.0 * template.size()));
    }

    /**
     * Moves the voxels by a vector, keeping their sizes
     * @param voxels list of voxels
     * @param coordChange distance of a move
     * @return list of voxels with the same sizes but changed center position by the vector (coordChange)
     */
    protected static List<Template.Voxel> moveVoxels(List<Template.Voxel> voxels, OPoint3D coordChange) {
        // Each voxel is copied by copyTo, so the size and flag carry over and the input list is
        // left as it was.
        List<Template.Voxel> voxelsMoved = new ArrayList<>();
        for (Template.Voxel vx : voxels) {
            Coord3dDouble coord = vx.getCenter();
            voxelsMoved.add(vx.copyTo(new Coord3dDouble(coord.getX() + coordChange.getX(),
                    coord.getY() + coordChange.getY(), coord.getZ() + coordChange.getZ())));
        }
        return voxelsMoved;
    }

    /**
     * The angle is passed to Rotations unchanged, with no degree conversion, around centerRotate.
     */
    protected static List<Template.Voxel> rotateBySAVE(Coord3dDouble centerRotate, List<Template.Voxel> voxels, double rotationDelta) {
        // A zero angle returns the input list itself, not a copy.
        if (rotationDelta == 0) return voxels;
        List<Template.Voxel> voxelsNewRotated = new ArrayList<>();
        //move center to the rotate point (0,0,0)
        OPoint3D movePoint3D = new OPoint3D(-1.0 * centerRotate.getX(), -1.0 * centerRotate.getY(), -1.0 * centerRotate.getZ(), true);

        for (Template.Voxel voxel : voxels) {
            // The center is copied before the setters are called, so the source voxel's center is
            // not modified.
            Coord3dDouble coord = (Coord3dDouble) voxel.getCenter().copy();
            coord.setX(coord.getX() + movePoint3D.getX());
            coord.setY(coord.getY() + movePoint3D.getY());
            coord.setZ(coord.getZ() + movePoint3D.getZ());
            //send to origin = (0,0,0)
            Coord3dDouble newCoord = Rotations.rotateCoordinates3D(coord, rotationDelta);
            //bring back from origin to previous center
            newCoord.setX(newCoord.getX() - movePoint3D.getX());
            newCoord.setY(newCoord.getY() - movePoint3D.getY());
            newCoord.setZ(newCoord.getZ() - movePoint3D.getZ());
            voxelsNewRotated.add(voxel.copyTo(newCoord));
        }
        return voxelsNewRotated;
    }

    /**
     * Rotates the list of voxels around a point by the angle in degrees
     * @param centerRotate a point to rotate
     * @param voxels list of voxels
     * @param rotationD ROTATION angle in degrees
     * @return list of voxels with the same sizes but rotated center positions
     */
    protected static List<Template.Voxel> rotateBy(Coord3dDouble centerRotate, List<Template.Voxel> voxels, double rotationD) {
        // A zero angle returns the input list itself, not a copy.
        if (rotationD == 0) return voxels;

        //move center to the rotate point (0,0,0)
        OPoint3D movePoint3D = new OPoint3D(-1.0 * centerRotate.getX(), -1.0 * centerRotate.getY(), -1.0 * centerRotate.getZ(), true);

        //send to origin = (0,0,0)
        List<Template.Voxel> voxels2 = new ArrayList<>();
        for (Template.Voxel voxel : voxels) {
            Coord3dDouble coord = voxel.getCenter();
            voxels2.add(voxel.copyTo(new Coord3dDouble(coord.getX() + movePoint3D.getX(),
                    coord.getY() + movePoint3D.getY(), coord.getZ() + movePoint3D.getZ())));
        }

        //rotate
        List<Template.Voxel> voxels3 = new ArrayList<>();
        for (Template.Voxel voxel : voxels2) {
            Coord3dDouble coord = voxel.getCenter();
            // Degrees are converted to radians here; what the rotation is about is decided by
            // Rotations.rotateCoordinates3D.
            Coord3dDouble newCoord = Rotations.rotateCoordinates3D(coord, Math.toRadians(rotationD));
            voxels3.add(voxel.copyTo(newCoord));
        }

        //bring back from origin to previous center
        List<Template.Voxel> voxels4 = new ArrayList<>();
        // The third pass undoes the shift, so the rotation is about centerRotate and not about the
        // origin.
        for (Template.Voxel voxel : voxels3) {
            Coord3dDouble coord = voxel.getCenter();
            voxels4.add(voxel.copyTo(new Coord3dDouble(coord.getX() - movePoint3D.getX(),
                    coord.getY() - movePoint3D.getY(), coord.getZ() - movePoint3D.getZ())));
        }

        return voxels4;
    }

    /**
     * Always returns null; its only output is two coordinate files written through FileUtils.
     */
    protected static List<Template.Voxel> rotateBySAVE1(Coord3dDouble centerRotate, List<Template.Voxel> voxels, double rotationD) {
        //get centroid
        List<Coord3dDouble> coords = new ArrayList<>();
        for (Template.Voxel voxel : voxels) {
            coords.add(voxel.getCenter());
        }

        double x = 0, y = 0, z = 0;
        for (Coord3dDouble coord : coords) {
            x += coord.getX();
            y += coord.getY();
            z += coord.getZ();
        }
        // Mean of the voxel centers; an empty list makes each component NaN.
        x = x / (1.0 * coords.size());
        y = y / (1.0 * coords.size());
        z = z / (1.0 * coords.size());
        Coord3dDouble centerObject = new Coord3dDouble(x, y, z);

        List<Coord3dDouble> coords2 = new ArrayList<>();
        for (Coord3dDouble coord : coords) {
            // The second list repeats the centers with each Y lowered by 1.
            coords2.add(new Coord3dDouble(coord.getX(), coord.getY() - 1, coord.getZ()));
        }
        FileUtils.printCoordinates(coords, "D:\\DEV\\42 object detection\\2.0\\sample2\\debug\\list0.ovf", "32639", null);
        FileUtils.printCoordinates(coords2, "D:\\DEV\\42 object detection\\2.0\\sample2\\debug\\list1.ovf", "32639", null);

        return null;
    }

    /**
     * Mean X and Y of the voxel centers, with Z ignored; an empty list gives NaN in both.
     */
    protected static Coord2dDouble getCenterVoxels(List<Template.Voxel> voxels) {
        double a = 0, b = 0;
        for (Template.Voxel voxel : voxels) {
            a += voxel.getCenter().getX();
            b += voxel.getCenter().getY();
        }
        return new Coord2dDouble(a / (1.0 * voxels.size()), b / (1.0 * voxels.size()));
    }

    protected static Coord2dDouble getCenterCoordinates(List<Coord3dDouble> coordinates) {
        double a = 0, b = 0;
        for (Coord3dDouble coord : coordinates) {
            a += coord.getX();
            b += coord.getY();
        }
        return new Coord2dDouble(a / (1.0 * coordinates.size()), b / (1.0 * coordinates.size()));
    }

    /**
     * Plain mean of the vectors' components; an empty list gives NaN.
     */
    protected static OPoint2D getAverageVector(List<OPoint2D> vectors2D) {
        double a = 0, b = 0;
        for (OPoint2D vector : vectors2D) {
            a += vector.getX();
            b += vector.getY();
        }
        return new OPoint2D(a / (1.0 * vectors2D.size()), b / (1.0 * vectors2D.size()), true);
    }

    /**
     * Largest XY distance over every pair of voxel centers, so the work grows with the square of
     * the count.
     */
    protected static double getRadius2DVoxels(List<Template.Voxel> voxels) {
        if (voxels.size() < 2) {
            return 0;
        }
        double max = Double.MIN_VALUE;
        // For centers (0,0), (3,4) and (1,0), the pair distances are 5, 1 and about 4.47, so 5 is
        // returned.
        for (int e = 0; e < voxels.size(); e++) {
            for (int f = (e + 1); f < voxels.size(); f++) {
                double temp = CoordinateUtils.distance2D(voxels.get(e).getCenter(), voxels.get(f).getCenter());
                if (temp > max) {
                    max = temp;
                }
            }
        }
        return max;
    }

    /**
     * Same pairwise XY maximum as getRadius2DVoxels, over raw coordinates; fewer than two gives 0.
     */
    protected static double getRadius2DCoordinates(List<Coord3dDouble> coordinates) {
        if (coordinates.size() < 2) {
            return 0;
        }
        double max = Double.MIN_VALUE;
        for (int e = 0; e < coordinates.size(); e++) {
            for (int f = (e + 1); f < coordinates.size(); f++) {
                double temp = CoordinateUtils.distance2D(coordinates.get(e), coordinates.get(f));
                if (temp > max) {
                    max = temp;
                }
            }
        }
        return max;
    }

    /**
     * template and templateRadiuses are read by the same index c, as in Template's columnBounds
     * and columnRadii.
     */
    protected static double getRadiusMatchPercentage(List<Coord3dDouble> detection, List<SpatialBounds> template,
                                                     List<Double> templateRadiuses, double factor) {
        int points = 0;
        for (int c = 0; c < template.size(); c++) {
            SpatialBounds sb = template.get(c);
            List<Coord3dDouble> coordsIntersected = new ArrayList<>();

            // Every detected coordinate is tested against every slab, so a point lying in two
            // overlapping slabs counts in both.
            for (Coord3dDouble coord : detection) {
                if (sb.contains3D(coord)) {
                    coordsIntersected.add(coord);
                }
            }
            double radius = getRadius2DCoordinates(coordsIntersected);
            // A slab matches when the detected spread reaches factor times the template radius:
            // with factor 0.8 and template 5, a spread of 4.2 passes the limit of 4.
            if (radius >= factor * templateRadiuses.get(c).doubleValue()) {
                points++;
            }
        }
        // Fraction of matching slabs; an empty template gives NaN.
        return (1.0 * (double) points / (1.0 * template.size()));
    }

    protected static double getRadiusMatchPercentage2(List<Coord3dDouble> detection, List<SpatialBounds> template,
                                                      List<Double> templateRadiuses, double factor) {
        int points = 0;
        for (int c = 0; c < template.size(); c++) {
            SpatialBounds sb = template.get(c);
            List<Coord3dDouble> coordsIntersected = new ArrayList<>();

            for (Coord3dDouble coord : detection) {
                if (sb.contains3D(coord)) {
                    coordsIntersected.add(coord);
                }
            }
            double radius = getRadius2DCoordinates(coordsIntersected);
            double radius2 = templateRadiuses.get(c).doubleValue();
            // Requires the smaller radius to be at least factor times the larger: spreads 4 and 5
            // with factor 0.8 pass, since 4 ≥ 4.
            if (radius > radius2 && radius2 >= factor * radius) {
                points++;
            } else if (radius2 > radius && radius >= factor * radius2) {
                points++;
            }
        }
        return (1.0 * (double) points / (1.0 * template.size()));
    }

    protected static void printVoxels(List<Template.Voxel> voxels, String path, String crs) {
        List<Coord3dDouble> coords = new ArrayList<>();
        for (Template.Voxel voxel : voxels) {
            // Only voxels flagged as holding points are written; empty voxels are left out of the
            // file.
            if (voxel.hasPoints()) {
                Coord3dDouble coord = voxel.getCenter();
                coords.add(coord);
            }
        }
        FileUtils.printCoordinates(coords, path, crs, null);
    }
}
