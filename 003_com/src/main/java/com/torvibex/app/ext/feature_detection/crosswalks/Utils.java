package com.torvibex.app.ext.feature_detection.crosswalks;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra tools related to crosswalk detection.
 *
 */
public class Utils {

    /**
     * Print a message in the console.
     * @param printThis If true the method will print a message in the console. Otherwise it will not do anything.
     * @param message Message to print.
     */
    protected static void print(boolean printThis, String message)
    {
        if (printThis)
            System.out.println(message);
    }

    /**
     * Take a list of CloudPoints and get the OVF file to evaluate the detection visually.
     * @param points List of CloudPoints to save.
     * @param detector Crosswalks detector.
     */
    protected static void print(List<CloudPoint> points, CrosswalkDetector detector)
    {
        // Null or empty input writes no file at all.
        if (points == null || points.isEmpty())
            return;
        AttributeSetDefinition attSD = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes");
        ModelDefinition mD = ModelDefinition.create(
                1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attSD});
        Model model = Model.create(mD);
        int idO = 1;
        // The model was created just above, so this count is its starting object count. Ids begin
        // at 1 plus that count.
        int alreadyAdded = model.getObjectCount();
        //Creation of standard attribute set
        AttributeSet att = AttributeSet.create(
                model.getDefinition().getAttributeSet(0), 0L,
                new Object[0], true
        );
        //Objects:
        for (int i = 0; i < points.size(); i++)
        {
            // Null entries are skipped and use no id, so ids stay consecutive.
            if (points.get(i) == null)
                continue;
            // Coordinates go from the detector CRS back to the point cloud CRS, the same CRS the
            // file is written with below.
            SpatialInformationObject pO = SpatialInformationObject.create(
                    idO + alreadyAdded,
                    SpatialPoint.create(
                            CoordinateModel.CM_3D,
                            CRSTransform.transformCoordinate(
                                    points.get(i).getCoordinate(),
                                    detector.DETECTOR_CRS,
                                    detector.POINTCLOUD_CRS
                            )
                    ),//SpatialObject
                    att//AttributeSet
            );
            model.addObject(pO, true);
            idO++;
        }

        //Create the OVF file
        try {
            // Always writes to the one fixed output path. A failure is only printed, so this debug
            // output never stops the caller.
            FileUtils.createOVFFile(model, CrosswalkDetector.OUTPUT_PATH, detector.POINTCLOUD_CRS, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    protected static void printCoords(List<Coord3dDouble> points, CrosswalkDetector detector)
    {
        print(PointsUtils.toCloudPoints(points), detector);
    }

    /**
     * Get the average intensity of the given points.
     * @param points Points to measure.
     * @return The average intensity.
     */
    protected static double getAvgIntensity ( List<CloudPoint> points )
    {
        // An empty or null list gives 0, which looks the same as a real average of 0.
        if ( points == null || points.isEmpty() )
            return 0;
        double intensity = 0;
        for ( CloudPoint point : points ) {
            intensity += point.getIntensity();
        }
        return (intensity * 1.0 / (1.0 * points.size()));
    }

    /**
     * Rotate the given line using the given angle in degrees.
     * This rotation will be done on the center of the line received.
     * @param line The line to rotate.
     * @param angle The size of the angle in degrees.
     * @return New line rotated.
     */
    protected static OLine2D rotateLine ( OLine2D line, double angle )
    {
        //1. We get the center of the line.
        OPoint2D center = line.getPoint(0.5);
        //2. Get the starting and ending points.
        OPoint2D point0 = line.getPoint0();
        // Rotation is about the midpoint, so the centre and length stay the same. For example,
        // (0,0)-(2,0) turned 180 degrees becomes (2,0)-(0,0).
        OPoint2D point1 = line.getPoint1();
        //3. Translate them to 0,0 (move homogeneously).
        OPoint2D offset = new OPoint2D(-1.0 * center.getX(),-1.0 * center.getY(),true);
        // rotate() turns about the origin, so the points must be shifted to it first and shifted
        // back afterwards.
        point0 = point0.add(offset);
        point1 = point1.add(offset);
        //4. Apply rotation.
        point0 = point0.rotate(angle);
        point1 = point1.rotate(angle);
        //5. Translate them to original position (move homogeneously).
        point0 = point0.add(center);
        point1 = point1.add(center);
        //6. Return new line.
        return new OLine2D(point0,point1,true);
    }

    /**
     * Calculates the intensity value difference between the points inside the zebra patterns and those outside of these.
     * @param line Line representing the direction of the zebra.
     * @param zebra Zebra patterns.
     * @param context Point cloud used for the algorithm.
     * @return Intensity value difference between the inside and outside of the zebra patterns.
     */
    protected static double calculateDiffReflectivity ( OLine2D line, double [] zebra, List<CloudPoint> context)
    {
        //In this case we compare the lists by location and not by intensity, in order to ensure the same points are
        //being compared.
        List<CloudPoint> inside = new ArrayList<>();
        List<CloudPoint> outside = new ArrayList<>();
        for (int i = 0; i < context.size(); ++i)
        {
            boolean isInside = false;
            OPoint2D point = context.get(i).getOPoint3D().to2D();
            double dist = line.getProjection(point);
            int z=0;
            // zebra holds [start, end] pairs of projected distances, with both bounds inclusive.
            // If the length is odd, the last value is ignored. With {0, 0.5, 1.01, 1.51}, a
            // distance of 1.2 is inside and 0.7 is outside.
            while (z<zebra.length-1){
                if (dist >= zebra[z] && dist <= zebra[z+1]) {
                    isInside = true;
                    break;
                }
                z+=2;
            }
            if (isInside)
                inside.add(context.get(i));
            else
                outside.add(context.get(i));
        }
        double avg_inside = getAvgIntensity(inside);
        double avg_outside = getAvgIntensity(outside);

        // A positive result means the points inside are brighter. If either side is empty, its
        // average counts as 0.
        return (avg_inside - avg_outside);
    }


    /**
     * Returns the average Z coordinate of the coordinates passed.
     * @param coords Coordinates.
     * @return Average Z coordinate.
     */
    protected static double getAverageZ ( List<Coord3dDouble> coords)
    {
        if (coords == null || coords.isEmpty())
            return 0;
        double avg = 0;
        for (Coord3dDouble coord : coords)
            avg += coord.getZ();
        return (avg / (1.0 * coords.size()));
    }

    /**
     * Returns the points around a given location.
     * @param position Position to evaluate.
     * @param ground_margin Ground margin parameter.
     * @param detector Detector object.
     * @return Points around the given position.
     */
    protected static List<Coord3dDouble> getContext ( Coord2dDouble position, double ground_margin, Detector detector )
    {
        //Search in a small performance area.
        List<CloudPoint> points = detector.getPoints(
                SpatialBounds.fromCoordinate(position, 1, 1, 0)
        );
        // Only points from this fixed 1, 1 search are ever considered, whatever the value of
        // ground_margin.
        List<Coord3dDouble> found = new ArrayList<Coord3dDouble>();
        for (CloudPoint p : points)
            found.add(p.getCoordinate());
        // Returns null, not an empty list, when there are no points nearby.
        if (found.isEmpty())
            return null;
        //Look for points around.
        int y = 0;
        // The radius grows as y times ground_margin for y from 1 to 5, which gives 0.2, 0.4 ...
        // 1.0 with a margin of 0.2. The first ring that holds any points is returned. The distance
        // check makes the area circular inside the box.
        while (y<5){
            y += 1;
            List<Coord3dDouble> contours = new ArrayList<Coord3dDouble>();
            SpatialBounds bounds = SpatialBounds.fromCoordinate(
                    position,
                    y * ground_margin,
                    y * ground_margin,
                    0);
            for (Coord3dDouble coord: found){
                if (bounds.contains2D(coord) &&
                        CoordinateUtils.distance2D(position, coord) <= y * ground_margin){
                    contours.add(coord);
                }
            }
            if (contours.size()>0) {
                return contours;
            }
        }
        //Nearest
        double dist = 0;
        Coord3dDouble coord2 = null;
        for (Coord3dDouble coord: found){
            double d = CoordinateUtils.distance2D(coord, position);
            if (coord2 == null || d < dist){
                dist = d;
                coord2 = coord;
            }
        }
        if (coord2 == null)
            return null;
        List<Coord3dDouble> contours = new ArrayList<Coord3dDouble>();
        contours.add(coord2);
        return contours;
    }

    /**
     * Transform a list of CloudPoints to a list of OPoint3D.
     * @param points List of CloudPoints to transform.
     * @return List of OPoints3D transformed.
     */
    protected static ArrayList<OPoint3D> toOPoints3D (List<CloudPoint> points)
    {
        ArrayList<OPoint3D> ps = new ArrayList<>();
        for (CloudPoint pt : points){
            ps.add(pt.getOPoint3D());
        }
        return ps;
    }

}
