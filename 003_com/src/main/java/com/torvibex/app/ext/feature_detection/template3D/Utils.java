package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for template detection: reading point cloud neighbourhoods, cutting lines into
 * intervals, scoring templates against points and writing results.
 */
public class Utils {

    /**
     * Prints only when verbose is set, so callers can leave calls in place.
     */
    protected static void print(boolean verbose, String msg){
        if(verbose){
            System.out.println(msg);
        }
    }

    /**
     * Writes to the detector's shared output file and converts from the detector CRS back into the
     * point cloud CRS.
     */
    protected static void print(List<Coord3dDouble> coords, TemplateDetector detector){
        print(coords, TemplateDetector.outputFile, detector.DETECTOR_CRS, detector.POINTCLOUD_CRS);
    }

    /**
     * This method prints given list of coordinates
     * to the given file, with the given original and target CRS's.
     *
     * @param coords Coordinates
     * @param outputFile Name of the file.
     * @param originCRS Original CRS of given coordinate list.
     * @param targetCRS Target CRS, in which coodrdinates will be printed.
     */
    protected static void print(List<Coord3dDouble> coords, String outputFile, String originCRS, String targetCRS){
        // A null or empty list writes no file at all, so an earlier output is not overwritten.
        if(coords==null || coords.isEmpty()){
            return;
        }

        //Create new and empty model for saving generated coordinates to the output file later.
        AttributeSetDefinition asDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{asDef}));

        // Ids continue after whatever the fresh model already holds.
        int count = model.getObjectCount();
        int number = 1;
        // One empty attribute set is shared by every written point.
        AttributeSet attributes = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, new Object[]{}, true);

        for (int i = 0; i < coords.size(); i++) {
            // Null entries are skipped and do not use up an id, so ids stay consecutive.
            if (coords.get(i) != null) {
                //Point ids start from 1, after the objects already in the model.
                SpatialInformationObject intersection = SpatialInformationObject.create(
                        number + count, SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(coords.get(i), originCRS, targetCRS)), attributes);
                model.addObject(intersection, true);

                //Update ID counter.
                number++;
            }
        }

        //Save file.
        try {
            // Save failures are only printed; the caller gets no signal that the file is missing.
            FileUtils.createOVFFile(model, outputFile, targetCRS, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method retrieves coordinates from PointCloud file. It obtains
     * the coordinates inside the square region around the given location,
     * and keeps those within the given radius of it.
     *
     * @param reader Point cloud reader.
     * @param loc Center of the region.
     * @param radius Radius of the region.
     * @param detector Detector holding the CRS's.
     * @return Coordinates within the radius, or null if none were found.
     */
    protected static List<Coord3dDouble> getCoordinates(PointCloudReader reader, Coord3dDouble loc, double radius, TemplateDetector detector){
        // The query box spans radius on each side in x and y with no z extent. The distance filter
        // below cuts it down to a circle.
        SpatialBounds area = SpatialBounds.fromCoordinate(loc, radius, radius, 0.0);
        List<Coord3dDouble> coords = null;
        try {
            PointCloudReader pcreader = reader;
            SpatialBounds region = area;
            ReadRequest geometry = ReadRequest.getGeometry();
            // Tiles are chosen by their 2D box, so they can hold points outside the region. Those
            // are filtered out after the transform.
            TileIndex[] indeces = pcreader.getTileIndexesBox2D(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, region, 0.0);
            CloudPointList cplist = new CloudPointList(new ArrayList<CloudPoint>());
            for (TileIndex i : indeces) {
                pcreader.readTilePoints(i, geometry, cplist);
            }

            List<Coord3dDouble> allCoords = new ArrayList<>();
            // The list is treated as CloudPoint elements through a raw cast.
            List<CloudPoint> points = (ArrayList<CloudPoint>) (ArrayList) cplist.getList();

            for (CloudPoint p : points)
                allCoords.add(CRSTransform.transformCoordinate(p.getCoordinate(), detector.POINTCLOUD_CRS, detector.DETECTOR_CRS));

            List<Coord3dDouble> areaCoords = new ArrayList<>();
            for (Coord3dDouble coord : allCoords) {
                if (region.contains2D(coord)) {
                    areaCoords.add(coord);
                }
            }

            coords = areaCoords;

        } catch (Exception e) {
            // Any read or transform failure leaves coords null, and the method returns null below.
            e.printStackTrace();
        }

        // Null means "nothing found or read failed". A non-null result can still be empty when
        // only the square's corners held points.
        if(coords==null || coords.isEmpty())
            return null;

        List<Coord3dDouble> selection = new ArrayList<>();
        //Also Lets filter the selection
        for(Coord3dDouble c : coords){
            // Distance is 2D, so height is ignored, and points exactly at radius are kept. With
            // loc (0,0) and radius 1, the point (0.9,0.9) lies in the box but is about 1.27 away
            // and is dropped.
            double dist = CoordinateUtils.distance2D(c, loc);
            if(dist<=radius){
                selection.add(c);
            }
        }

        return selection;
    }

    /**
     * This method returns the points which are located between the given interval on the given line.
     *
     * @param line Line
     * @param start Beginning of the interval. Has to be normalized, which if the length of the line is 1.
     * @param end Ending of the interval. Has to be normalized, which if the length of the line is 1.
     * @param coords Points, from which the line segment will be filled.
     * @return Line-segment of the given line, between given intervals.
     */
    protected static List<Coord3dDouble> getLineSegment(OLine3D line, double start, double end, List<Coord3dDouble> coords){

        // Both bounds are inclusive. A point projecting exactly onto a shared bound of two
        // neighbouring intervals is returned for both.
        List<Coord3dDouble> lineSegment = new ArrayList<>();
        for(Coord3dDouble c : coords){
            OPoint3D point = OPoint3D.fromCoordinate(c, true);

            double pr = line.getProjection(point);
            if(pr>=start && pr<=end){
                lineSegment.add(c);
            }
        }

        return lineSegment;
    }

    /**
     * This method returns the vector (displacement) between two given points.
     *
     * @param p1 Point 1
     * @param p2 Point 2
     * @return Vector between given points.
     */
    protected static OPoint3D getVector(OPoint3D p1, OPoint3D p2){
        // Direction runs from p1 to p2, so swapping the arguments negates the result.
        return new OPoint3D( (p2.getX()-p1.getX()), (p2.getY()-p1.getY()), (p2.getZ()-p1.getZ()), true);
    }

    /**
     * This method first creates a "template classifier" (for OPC Creation) by considering the given templates,
     * the CRS of given pointcloud file, and the CRS which it should be transformed to, then calls OPCFile for creating
     * OPS file (It assigns Boolean values for each point in the given point cloud indicating "Does the point belong to
     * the feature or not".)
     *
     * @param templates Template.
     * @param outputPath Output file path.
     * @param pointcloudPath Path of pointcloud file.
     * @param pointcloudCRS CRS of the given pointcloud file.
     * @param detectorCRS CRS that the features should be detected in, and the output to be mapped.
     * @throws Exception Exception
     */
    protected static void createOPSFile(List<Template3D> templates, String outputPath, String pointcloudPath,
                                        String pointcloudCRS, String detectorCRS, ProgressMonitor monitor) throws Exception {

        // Every point starts as false. The classifier decides which ones are set for the given
        // templates.
        PointAttribute att = new PointAttribute("featPt", "Does the point belong to the feature?", 1, new AttributeValue(false));
        OPCFile.createSelectionFile(pointcloudPath, outputPath, att,
                new TemplateClassifier(att, templates.toArray(new Template3D[templates.size()]), pointcloudCRS, detectorCRS), monitor);
    }

    /**
     * This method converts the angle of the given line into a rotation measured from north.
     *
     * @param line Line
     * @return Rotation from north, or 0 if no case applies.
     */
    protected static double calculateRotationFromNorth(OLine2D line){
        // Worked values: π/4 gives 7π/4, 3π/4 gives π/4, -π/4 gives 5π/4, -3π/4 gives 3π/4. All
        // bounds are strict, so exactly 0, π/2 and -π/2 fall through to 0.
        double angle = line.getAngle();

        if (angle>0 && angle< Math.PI/2){
            return angle + 3*Math.PI/2;
        }
        else if (angle>0 && angle> Math.PI/2){
            return angle - Math.PI/2;
        }
        else if (angle<0 && Math.abs(angle)< Math.PI/2){
            return Math.PI + Math.abs(angle);
        }
        else if (angle<0 && Math.abs(angle)> Math.PI/2){
            return Math.PI/2 + (Math.PI/2-(Math.abs(angle)-Math.PI/2));
        }

        //If angle is 0.
        return 0d;
    }

    /**
     * This method returns the similarity between the given boundaries and given point cloud of a feature.
     * Similarity is calculated by first subdividing given boundaries into segments of size of lineUnit, then
     * looking for points (from given point cloud) that are around each segment within the given range.
     *
     * @param boundaries Boundaries (template of a feature)
     * @param widths Widths of the boundaries.
     * @param pointcloud Points of the feature.
     * @param detector Detector holding the parameters.
     * @return Ratio of matched segments and ratio of segments with too few surrounding points.
     */
    protected static double[] getMatch(OLine3D[] boundaries, double[] widths, List<Coord3dDouble> pointcloud, TemplateDetector detector){

        // widths must have at least as many entries as boundaries, since both are read by the same
        // index.
        List<Coord3dDouble> featurePoints = new ArrayList<>();
        double lineUnit = detector.params._lineUnit;
        double range = detector.params._vicinity;
        int minNoPoints = detector.params._nMinUnit;

        int nTotalLines = 0;
        int nUnmatchedLines = 0;
        int nMissingLines = 0;

        for(int index=0; index<boundaries.length; index++){
            OLine3D boundary = boundaries[index];            //Current template line
            double boundaryWidth = widths[index];            //Width of the current template line

            // Candidates are narrowed to the boundary's vicinity at half its width plus the range
            // before any segment is checked.
            List<Coord3dDouble> coordsOfBounds = RepositioningUtils.getVicinity(boundary, 0.5*boundaryWidth + range, pointcloud);

            //Discretization of the given template, by the given unit.
            double unit = LineUtils.convertToLineDistance(boundary, lineUnit);
            // When unit does not divide 1 evenly, the last segment reaches past the end of the
            // line.
            for(double i=0.0d; i<1.0d; i=i+unit) {
                int noLines = 0;
                int totalLinePoints = 0;

                nTotalLines++;

                List<Coord3dDouble> corresCoords = getLineSegment(boundary, i, i+unit, coordsOfBounds);

                //Check all of the surrounding points
                for(Coord3dDouble c : corresCoords){
                    OPoint3D p3d = OPoint3D.fromCoordinate(c, true);
                    double dist = boundary.getDistance(p3d);

                    //If inside the boundaryWidth on the unit
                    if(dist<=0.5*boundaryWidth){
                        noLines++;
                    }
                    //If inside the circle on unit
                    else if(dist<=0.5*boundaryWidth + range){
                        totalLinePoints++;
                    }
                }

                //Check map by lineunit
                if(noLines  >= minNoPoints){
                    // The segment midpoint is taken at parameter i plus half a unit.
                    OPoint3D b = boundary.getPoint(i+unit*0.5);
                    featurePoints.add(b.getCoordinate());
                }
                //If the segment is matched, increase the counter.
                if(noLines  >= minNoPoints)
                    nUnmatchedLines++;

                //If too few points surround the segment, increase the counter.
                if(totalLinePoints  < minNoPoints)
                    nMissingLines++;
            }
        }

        // With no boundaries both ratios are 0/0, which in double arithmetic is NaN.
        return new double[]{(nUnmatchedLines*1d)/(nTotalLines*1d), (nMissingLines*1d)/(nTotalLines*1d)};
    }
}
