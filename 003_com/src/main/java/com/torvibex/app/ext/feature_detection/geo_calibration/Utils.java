package com.torvibex.app.ext.feature_detection.geo_calibration;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing some static utils methods used in the geo-calibration.
 */
public class Utils {
    
    /**
     * Method to return the list of points of the cloud that are within a radius
     * {@code radius} around a given coordinate point {@code center}
     * @param center The center of the neighborhood
     * @param radius The radius of the neighborhood
     * @return A List containing the points of the cloud
     */
    protected static List<CloudPoint> getNeighborhood(PointCloudReader reader,
            String cloudName, Coord3dDouble center, String colorProp,
            double radius) {

        // The box from the single center, grown by radius, is only a coarse 2D pre-selection. The
        // loop below trims it to a 3D sphere.
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(new Coord3dDouble[]{center});
        bounds.extendMargin(radius, true);

        List<CloudPoint> points = null;
        try {
            points = PointCloudUtils.getCloudPointsBounds2D(reader,
                    cloudName, colorProp, bounds, 0, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Points beyond the radius are gathered first and removed afterwards, so the list is not
        // modified while it is being iterated. Points at exactly the radius are kept.
        List<CloudPoint> temp = new ArrayList<>();
        for (CloudPoint p : points) {
            if (CoordinateUtils.distance3D(center, p.getCoordinate()) > 
                    radius) {
                temp.add(p);
            }
        }
        points.removeAll(temp);
        return points;
    }
    
    /**
     * A method to load a file containing the positions (Calibration nodes)
     * of the calibration points.
     * @param path The specified path (file format).
     * @param list A list containing the calibration points ({@link CalibrationPoint})
     */
    protected static AttributeDefinition getCalibrationPoints(String path, List<CalibrationPoint> 
            list) throws Exception{
        // att stays null if no attribute named ID is found.
        AttributeDefinition att = null;
        MemoryDataSet memDataSet = MemoryDataSet.loadFile(path);
        
        Model[] models = memDataSet.getModels() ;
        
        if(models == null || models.length == 0){
            Message.print(GeoCalibration.MODULE, "No points found on "+path+".");
            return null;
        }

        // The ID column index is looked up on the first object only and reused for every later
        // object and model, so all models must share the same attribute layout.
        Integer index = null;
        
        for(Model m : models){
            // List the objects of the model
            List<SpatialInformationObject> objects = m.listObjects();
            // Get the definition of the model in order to list the attributes
            // of the model
            ModelDefinition modelDefinition = m.getDefinition();
            // Only the first attribute set of each model and object is read.
            AttributeSetDefinition attsetdef = modelDefinition.getAttributeSet(0);
            
            // Fill the detected points list
            for(int i = 0; i < objects.size(); i++){
                // Only the first coordinate of each object is used, and it must be a Coord3dDouble
                // for the cast to succeed.
                CalibrationPoint point = new CalibrationPoint((Coord3dDouble)objects.
                        get(i).getSpatialObject().listCoordinates()[0]);
                SpatialInformationObject obj = objects.get(i);
                AttributeSet set = obj.getAttributeSetAt(0);
                // Look up the index of the ID attribute once
                if(index == null){
                    for(int j = 0; j < attsetdef.getRawAttributeCount(); j++) {
                    String name = attsetdef.get(j).getName();
                        // equalsIgnoreCase matches any casing of ID. The loop does not stop at a
                        // match, so the last matching column wins.
                        if(name.equalsIgnoreCase("ID") || name.equalsIgnoreCase("id")
                                || name.equalsIgnoreCase("Id")) {
                        index = j;
                        att = attsetdef.get(j).copy();
                        }
                    }
                }
                // Requires an ID column. If none was found, index is still null here and unboxing
                // it throws.
                point.setID(set.getRawObject(index));
                list.add(point);
            }
        }
        return att;
    }   
    
    /**
     * Method to return the coordinates of the diagonals of the rectangle containing
     * all the coordinates in the specified {@code Coord3dDouble} list.
     * @param coord3d The set of points inside the rectangle.
     * @return The Coord3dDouble Array representing the BoundingBox 
     */
    protected static Coord3dDouble[] getDiagonals2D(List<Coord3dDouble> coord3d) {
        // Two or three coordinates yield only the farthest pair. Fewer than two yield null.
        if (coord3d == null || coord3d.size() < 4) {
            if (coord3d.size() >= 2) {
                return farthestPair(coord3d);
            } else {
                return null;
            }
        }
        // Calculate the farthest pair of coordinates of the specified coordinates.
        Coord3dDouble[] coords2D = farthestPair(coord3d);
        Coord3dDouble[] secondDiagonal = new 
                Coord3dDouble[]{null, null};
        double[] distances = new double[]{0, 0};

        // Create a 2D line defined by the farthest pair of coordinates.
        OLine2D line = new OLine2D(OPoint2D.fromCoordinate(
                coords2D[0], false), OPoint2D.fromCoordinate(
                coords2D[1], false), false);
        
        // Compute the angle between the coordinate and a defined axis.
        Equation2D eq = new Equation2D(coords2D[0], coords2D[1]);
        double angle = eq.getAngleToY();

        // Rotate the first point of the farthest pair so that the line is
        // aligned with the Y axis; comparing the rotated X values then tells
        // on which side of the line each other point lies.
        double x0 = Rotations.rotateCoordinates3D(coords2D[0], angle).getX();
        for (Coord3dDouble c : coord3d) {
            OPoint2D p = OPoint2D.fromCoordinate(c, false);
            // Computation of the farthest points from the computed line.
            if (c != coords2D[0] && c != coords2D[1]) {
                if (Rotations.rotateCoordinates3D(c, angle).getX() < x0) {
                    // The comparison is strict, so points lying on the line are never chosen. A
                    // side with no point off the line leaves its slot null.
                    if (line.getDistance(p) > distances[0]) {
                        distances[0] = line.getDistance(p);
                        secondDiagonal[0] = c;
                    }
                } else {
                    if (line.getDistance(p) > distances[1]) {
                        distances[1] = line.getDistance(p);
                        secondDiagonal[1] = c;
                    }
                }
            }
        }

        // The result holds the first diagonal and then the second, with 2 to 4 entries depending
        // on which slots were filled.
        List<Coord3dDouble> coords = new ArrayList<>();
            if (coords2D[0] != null) {
                coords.add(coords2D[0]);
            }
            if (coords2D[1] != null) {
                coords.add(coords2D[1]);
            }
            if (secondDiagonal[0] != null) {
                coords.add(secondDiagonal[0]);
            }
            if (secondDiagonal[1] != null) {
                coords.add(secondDiagonal[1]);
            }
        return coords.toArray(new Coord3dDouble[coords.size()]);
    }
    
    /**
     * Method to return the two points of the specified list separated the most
     * @param coord3d A list containing 3D coordinates.
     * @return The pair of points separated to the greatest distance.
     */
    private static Coord3dDouble[] farthestPair(List<Coord3dDouble> coord3d) {
        if (coord3d == null || coord3d.size() < 2) {
            return null;
        }
        
        Coord3dDouble[] pair = null;
        double distance = 0;
        
        // Computation of the two points which are separated to the greatest 
        // distance.
        for (int i = 0; i < coord3d.size() - 1; i++) {
            for (int j = i + 1; j < coord3d.size(); j++) {
                double currentDistance = 
                        CoordinateUtils.distance2D(
                        coord3d.get(i), coord3d.get(j));
                // The comparison is strict, so ties keep the earliest pair. If all points
                // coincide, no distance exceeds 0 and null is returned.
                if (currentDistance > distance) {
                    pair = new Coord3dDouble[]{coord3d.get(i), coord3d.get(j)};
                    distance = currentDistance;
                }
            }
        }
        return pair;
    }
    
    /**
     * Method to calculate the center coordinate of the specified array.
     * @param cds The specified array. 
     * @return The center point coordinate of the specified array, or null if
     * the array is null or empty.
     */
    protected static Coord3dDouble getCenter(Coord3dDouble[] cds) {
        if (cds == null || cds.length == 0) {
            return null;
        }
        double x = 0;
        double y = 0;
        double z = 0;
        // Arithmetic mean of each axis. For example, (0,0,0) and (2,4,6) give (1,2,3).
        for(Coord3dDouble t : cds) {
            x += t.getX();
            y += t.getY();
            z += t.getZ();
        }
        return new Coord3dDouble(x/(1.0*cds.length), y/(1.0*cds.length),
                z/(1.0*cds.length));
    }
    
    /**
     * Method to get the closed ring of {@code OLine2D} joining the 
     * consecutive coordinates of a part.
     * @param part The part.
     * @return The lines.
     */
    protected static OLine2D[] getLines(SPart part) {
        Coord3dDouble[] coord3d = new 
            Coord3dDouble[part.getCoordinateCount()];

            for (int i = 0; i < part.getCoordinateCount(); i++) {
                coord3d[i] = Coord3dDouble.fromCoordinate(
                        part.getCoordinate(i));
            }
            
            Coord3dDouble[] coo = coord3d;
            // One line per coordinate: line i joins vertex i to vertex i+1. The last line closes
            // the ring back to vertex 0, so 4 corners give 4 lines and lines[3] runs from corner 3
            // to corner 0.
            OLine2D[] lines = new OLine2D[coord3d.length];
            
            for(int i = 0; i< coo.length; i++) {
                // Creation of the different lines of the cloud part.
                if(i == (coo.length - 1)) {
                    lines[i] = new OLine2D(OPoint2D.fromCoordinate(
                            coo[i], false), OPoint2D.fromCoordinate(
                            coo[0], false), false);
                } else {
                    lines[i] = new OLine2D(OPoint2D.fromCoordinate(
                        coo[i], false), OPoint2D.fromCoordinate(
                        coo[i+1], false), false);
                }
            }
        return lines;
    }
    
    /**
     * Method to return an SPath from the specified SPart
     */
    protected static SPath getSPath(SPart part) {
        SPath sPath = SPath.fromPart(part);
        return sPath;
    }
    
    protected static SPart getSPart(Coord3dDouble[] cds) {
        SPart part = SPart.fromCoordinates(cds, true);
        return part;
    }
    
    /**
     * Funtion to return the OLine2D corresponding to two coordinates.
     * @param cd0 First coordinate.
     * @param cd1 Second coordinate.
     * @return The {@code OLine2D} instance.
     */
    protected static OLine2D getLine2D(Coordinate cd0, Coordinate cd1) {
        return new OLine2D(OPoint2D.fromCoordinate(
                        cd0, false), OPoint2D.fromCoordinate(cd1, 
                        false), false);
    }
    
    /**
     * Method to return the coordinate point located at a specified distance
     * on the line {@code line}. 
     * @param line A {@code OLine2D}.
     * @param distance The distance at which the point will be calculated.
     * @return The coordinate point of the line.
     */
    protected static Coord2dDouble getPointAtDistance(OLine2D line, double 
            distance) {
        // Converts an absolute distance into a fraction of the segment length. For example, length
        // 10 and distance 2.5 give 0.25. A zero-length line gives a non-finite fraction.
        double translation = distance/line.getPoint0().getDistance(
                line.getPoint1());
        return line.getPoint(translation).getCoordinate();
    }
    
    /**
     * Method to find the missing coordinate of a four-point part 
     * @param cds The four coordinates of the part, the missing one being null.
     * @return The computed coordinate, or null if it cannot be computed.
     */
    protected static Coord3dDouble calculateLastCoordinate(Coord3dDouble[] 
            cds) {
        
        int index = 0;
        double z = 0;
        
        // Computation of the Z value of the 3D current part.
        for(int i = 0; i < cds.length; i++) {
            if(cds[i] == null) {
                index = i;
                continue;
            } else {
                z = z + cds[i].getZ();
            }
        }
        
        z = z/(1.0*(cds.length - 1));
        
        OLine2D l0 = null;
        OLine2D l1 = null; 
        
        // Get the existing lines points for the calculation of the last point.
        if (index == 0) {
            
            l0 = Utils.getLine2D(cds[1], cds[2]);
            l1 = Utils.getLine2D(cds[2], cds[3]);
            
        } else if (index == 1) {
            
            l0 = Utils.getLine2D(cds[2], cds[3]);
            l1 = Utils.getLine2D(cds[3], cds[0]);
            
        } else if (index == 2) {
            
            l0 = Utils.getLine2D(cds[3], cds[0]);
            l1 = Utils.getLine2D(cds[0], cds[1]);
            
        } else if (index == 3){
            
            l0 = Utils.getLine2D(cds[0], cds[1]);
            l1 = Utils.getLine2D(cds[1], cds[2]);
            
        }
        
        // Perpendicular lines of the current perpendicular line used to get the
        // last point of the part.
        OLine2D perp1 = l1.getPerpendicular(l1.getPoint1());
        OLine2D perp2 = l0.getPerpendicular(l0.getPoint0());
        
        // Intersection on l0 of perp1.
        if (perp2.checkIntersection(perp1) != null) {
            OPoint2D pt = perp2.getPoint(perp2.getIntersection(perp1));
            return new Coord3dDouble(pt.getX(), pt.getY(), z);
        } else {
            return null;
        }
    }
    
    /**
     * Each coordinate outside the path is assigned to its nearest line. Ties keep the lower line
     * index, and coordinates at zero distance are dropped. Only the first four lines get buckets,
     * so any further slot stays null, as does the slot of a line with no assigned coordinate.
     */
    protected static Coord3dDouble[] getOutliers(SPart part, OLine2D[] lines, 
            List<Coord3dDouble> coords) {
        SPath path = getSPath(part);
        Coord3dDouble[] outliers = new Coord3dDouble[lines.length];
        
        List<Coord3dDouble> list1 = new ArrayList<>();
        List<Coord3dDouble> list2 = new ArrayList<>();
        List<Coord3dDouble> list3 = new ArrayList<>();
        List<Coord3dDouble> list4 = new ArrayList<>();
        
        // Iteration on coords to identify the current coordinate and the line
        // attached to it in order to get the new point of the current line.
        for(Coord3dDouble c : coords) {
            if(!path.contains(c.getX(), c.getY())) {
                Integer index = null;
                double distance = 0;
                for(int i = 0; i < lines.length; i++) {
                    double newDist = lines[i].getDistance(OPoint2D.
                            fromCoordinate(c, false));
                    if (index == null) {
                        index = i;
                        distance = newDist;
                    } else {
                        if (newDist < distance) {
                            index = i;
                            distance = newDist;
                        }
                    }
                }
                if (distance != 0) {
                    if(index == 0) {
                        list1.add(c);
                    } else if (index == 1) {
                        list2.add(c);
                    } else if (index == 2) {
                        list3.add(c);
                    } else if (index == 3) {
                        list4.add(c);
                    }
                }
            }
        }
        
        if(!list1.isEmpty()) {
            outliers[0] = closestPoint(lines[0], list1);
        }
        if(!list2.isEmpty()) {
            outliers[1] = closestPoint(lines[1], list2); 
        }
        if(!list3.isEmpty()) {
            outliers[2] = closestPoint(lines[2], list3);
        }
        if(!list4.isEmpty()) {
            outliers[3] = closestPoint(lines[3], list4);
        }
        return outliers;
    }
    
    /**
     * A single candidate is returned directly. Otherwise the coordinate farthest from the line is
     * returned, with ties keeping the earliest.
     */
    private static Coord3dDouble closestPoint(OLine2D line, List<Coord3dDouble> 
            list) {
        
        if(list.size() == 1) {
            return list.get(0);
        }
        
        Coord3dDouble closestPoint = null;
        double distance = 0;
        // Iteration on points to detect the point farthest from the line.
        for(Coord3dDouble c : list) {
            double newDist = line.getDistance(OPoint2D.fromCoordinate(
                    c, false));
            if(closestPoint == null) {
                distance = newDist;
                closestPoint = c;
            } else {
                if(newDist > distance) {
                    distance = newDist;
                    closestPoint = c;
                }
            }
        }
        return closestPoint;
    }
    
    /**
     * Method to retieve specific coordinates contained in the specified coord3dDouble
     * array and located outside of the {@code SPart} specified and which do not lie on
     * the lines bounding the part.
     * @param part The specified part.
     * @param coordList The coordinates to identify.
     * @return The coordinates located outside of the part.
     */
    protected static List<Coord3dDouble> getCoordsOut(SPart part, Coord3dDouble[] coordList) {
        List<Coord3dDouble> outliers = new ArrayList<>();
        OLine2D[] correctLines = getLines(part);
        SPath path = getSPath(part);
        
        // Find the coordinates that are located outside of the specified part.
        for(Coord3dDouble c : coordList) {
            boolean corresp = false;
            // Zero-distance points on an edge also count as inside, whatever contains decides for
            // boundary points.
            if(path.contains(c.getX(), c.getY())) {
                corresp = true;
            } else {
                for(OLine2D l : correctLines) {
                    double distance = l.getDistance(OPoint2D.
                            fromCoordinate(c, false));
                    if(distance == 0) {
                        corresp = true;
                        break;
                    }
                }
            }
            if(!corresp) {
                outliers.add(c);
            }
        }
        return outliers;
    }
    
    /**
     * Single-link clustering by 2D distance. Clusters of two or fewer points are discarded, so the
     * result may be empty.
     */
    protected static List<List<Coord3dDouble>> getClusters(List<Coord3dDouble> 
            coords, double distFactor, double distanceMax) {
        List<List<Coord3dDouble>> clusters = new ArrayList<>();
        
        // Null or fewer than four coordinates are returned unsplit as one cluster, which may
        // itself be null.
        if(coords == null || coords.size() < 4){
            clusters.add(coords);
            return clusters;
        }
        
        Coord3dDouble[] points = getDiagonals2D(coords);
        double maxDist = CoordinateUtils.distance2D(points[0], points[1]);
        double secondMax = 0;
        
        // Only a full four-point result provides a second diagonal. Otherwise secondMax stays 0.
        if(points.length == 4) {
            secondMax = CoordinateUtils.distance2D(points[2], points[3]);
        }
        
        // If both diagonals are shorter than distFactor, the whole set is treated as one cluster.
        if(maxDist < distFactor && secondMax < distFactor) {
            clusters.add(coords);
            return clusters;
        }
        
        List<Coord3dDouble> tmp = new ArrayList<>(coords);
        
        // Iteration creating clusters of points where the distance between 
        // each point and its cluster is inferior to a max defined distance.
        while(!tmp.isEmpty()) {
            List<Coord3dDouble> cluster = new ArrayList<>();
            // Each cluster is seeded with the first remaining coordinate.
            cluster.add(tmp.get(0));
            tmp.remove(0);
            
            while(true) {
                List<Coord3dDouble> list = new ArrayList<>();

                for(Coord3dDouble c : tmp) {
                    // A fresh copy of the cluster is passed for each candidate, so points added
                    // earlier in the same pass already count for later candidates.
                    double value = Points3D.distance(c, new ArrayList<>(
                            cluster), CoordinateModel.CM_2D);
                    if(value < distanceMax) {
                        cluster.add(c);
                        list.add(c);
                    }
                }
                
                // The cluster keeps growing pass by pass until a pass adds nothing.
                if(list.isEmpty()) {
                    break;
                } else {
                    // Absorbed points are removed only after the pass, which avoids modifying tmp
                    // while it is being iterated.
                    tmp.removeAll(list);
                }
            }
            
            // Verify the cluster contains more than 2 points.
            if(cluster.size() > 2) {
                clusters.add(new ArrayList<>(cluster));
            }
        }
        
        return clusters;
    }
    
    /**
     * Method to print the featured detected on a specified file.
     * @param features The detected features to add to the model.
     * @param model The model receiving the features.
     * @param path The output path.
     * @param name The output name.
     */
    protected static void print(List<DetectedFeature> features, Model model, 
            String path, String name) {
        
        for(DetectedFeature f : features) {
            // Features are added to the model before writing. A write failure is only printed, and
            // the added objects stay in the model.
            model.addObject(f.getObject(), true);
        }
        
        try {
            FileUtils.createOVFFile(model, path, name, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
