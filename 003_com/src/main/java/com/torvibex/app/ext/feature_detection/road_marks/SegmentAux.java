/*
 * Static helpers for the road mark detector that work on lists of pointcloud points forming one
 * segment. They find a segment's two end coordinates, keep only bright points, clip a segment to a
 * marker's box, measure how far points spread in X, and test whether a start coordinate lies
 * beyond a segment's ends. Filtering helpers return new lists and leave the input list unchanged.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

public class SegmentAux {

    /**
     * Get the two end coordinates of a segment
     */
    protected static Coord3dDouble[] getSegmentEnds(List<CloudPoint> segment) {

        // Points are turned into plain coordinates first, and Points3D then picks the two end
        // coordinates from them.
        List<Coord3dDouble> coords = Points3D.convertToCoordinates(segment);
        return Points3D.getEndsLineCoordinates(coords);
    }


    /**
     * Keep the points whose intensity is above the threshold and clear the resulting segment
     */
    protected static List<CloudPoint> getHighIntensityPoints(List<CloudPoint> points, double threshold) {

        List<CloudPoint> highIntensityPoints = new ArrayList<>();

        for (CloudPoint pt: points) {
            // The test is strict, so a point whose intensity equals the threshold is dropped; the
            // kept points are then passed through Detector.clearSegment.
            if (pt.getIntensity() > threshold)
                highIntensityPoints.add(pt);
        }

        return Detector.clearSegment(highIntensityPoints);
    }


    protected static List<CloudPoint> removeExtraPoints(List<CloudPoint> segment, Coord3dDouble[] marker, double az) {

        // Points and marker are rotated by the same azimuth, so the marker's axis-aligned box is
        // tested in that rotated frame; the kept points are rotated back before returning.
        segment = Rotations.rotate(segment, az);


        List<CloudPoint> excluded = new ArrayList<>();
        List<CloudPoint> included = new ArrayList<>();

        // The Z range comes from the marker corners as passed in, before they are rotated; points
        // above or below it are dropped.
        SpatialBounds zBounds = SpatialBounds.fromCoordinateList(marker);
        for (CloudPoint pt : segment) {
            if (pt.getZ() < zBounds.getMinZ() || pt.getZ() > zBounds.getMaxZ())
                excluded.add(pt);
            else
                included.add(pt);
        }
        segment = included;



        marker = Rotations.rotateCoordinates3D(marker, az);
        SpatialBounds xyBounds  = new SpatialBounds();
        for (Coord3dDouble p: marker) {
            xyBounds.addCoordinate(new Coord2dDouble(p.getX(), p.getY()));
        }

        included = new ArrayList<>();
        for (CloudPoint pt : segment) {

            Coord3dDouble p = pt.getCoordinate();

            // contains2D checks only X and Y; Z was already filtered above.
            if ( xyBounds.contains2D(p) ) {
                included.add(pt);
            }
        }
        segment = included;

        segment = Rotations.rotateBack(segment, az);


        return segment;
    }



    protected static List<CloudPoint> removeExtraPoints2(List<CloudPoint> segment, Coord3dDouble[] marker, double az) {

        marker = Rotations.rotateCoordinates3D(marker, az);


        SpatialBounds bounds  = SpatialBounds.fromCoordinateList(marker);


        List<CloudPoint> included = new ArrayList<>();

        for (CloudPoint pt : segment) {

            Coord3dDouble p = pt.getCoordinate();

            // Only a rotated copy of each coordinate is tested, and the original point is kept, so
            // no rotate back is needed.
            p = Rotations.rotateCoordinates3D(p, az);

            if ( bounds.contains2D(p) ) {
                included.add(pt);
            }
        }
        segment = included;


        return segment;
    }


    protected static double calculateDispersion(List<CloudPoint> points) {

        CloudPoint av = Points3D.getAverage(points);

        double sumDiff = 0;
        for (CloudPoint pt : points) {
            // Only X deviation is summed, e.g. X values 1, 2, 3 average 2 and give (1+0+1)/3 ≈
            // 0.667.
            sumDiff += Math.abs(av.getX() - pt.getX());
        }

        return sumDiff / (1.0 * points.size());
    }


    /**
     * Проверить, нет ли в списке точек такой, которая лежит в непосредственной окрестности
     * специально поданной точки - данный признак укажет на то, что пилообразный сегмент
     * является логическим продолжением снега, а не следующим независимым элементом
     */
    protected static boolean startShouldBeAdded(Coord3dDouble start, List<CloudPoint> snow, double prox) {

        Coord3dDouble[] ends = SegmentAux.getSegmentEnds(snow);
        // Without two valid ends nothing can be compared, so the answer is false.
        if (ends == null || ends.length != 2 || ends[0] == null || ends[1] == null) return false;

        double dist = CoordinateUtils.distance3D(start, ends[0]);
        if (dist < prox) return false;
        dist = CoordinateUtils.distance3D(start, ends[1]);
        if (dist < prox) return false;

        OLine3D l = new OLine3D(OPoint3D.fromCoordinate(ends[0], true), OPoint3D.fromCoordinate(ends[1], true), true);
        double p = l.getProjection( OPoint3D.fromCoordinate(start, true) );

        // A projection parameter from 0 to 1 means start falls between the ends; true comes only
        // when start is at least prox from both ends and projects outside.
        if (p >= 0 && p <= 1) return false;

        return true;
    }


}
