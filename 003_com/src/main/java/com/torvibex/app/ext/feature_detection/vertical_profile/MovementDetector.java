/*
 * Estimates the 2D shift that best aligns a reference point set with a second point set, each
 * lying near its own plane and framed by a window rectangle. A detecting constructor projects the
 * reference points onto their plane and grids them through ReferenceShape. It then carries that
 * grid onto the second plane, projects the second points there, and asks
 * Grid.findBestMovementForWindow for the shift, which it keeps for getMovement. The main entry and
 * getSettings build the planes, point lists and windows from two point files, while detectMovement
 * runs the same computation for ProfileMovementDetector callers.
 */
package com.torvibex.app.ext.feature_detection.vertical_profile;

import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.ProfileMovementDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MovementDetector implements ProfileMovementDetector {

    /**
     * Tag passed to Message.print and Message.printError so this detector's output is labelled.
     */
    protected static String MODULE = "ProfileMovementDetector";
    /**
     * Cell size handed to ReferenceShape and from there to Grid.create; both detecting
     * constructors use this same value, and it is not read from any setting.
     */
    private double cellSize = 0.03;

    /**
     * Shift found by a detecting constructor; it stays null after the no-argument constructor, so
     * getMovement then returns null.
     */
    private Point2D movement;

    /**
     * Gives access to the interface methods and detectMovement without running a detection.
     */
    public MovementDetector(){}

    public MovementDetector(OPlane3D p1Plane,ArrayList<OPoint3D> p1Points, Rectangle2D p1Window,
                            OPlane3D p2Plane, ArrayList<OPoint3D> p2Points, Rectangle2D p2Window) throws Exception{

        // Runs before the grid is built and trims p2Points in place, so the caller's list loses
        // the far points; the seven-argument constructor skips this step.
        removeFarPoints(p1Plane, p1Points, p2Plane, p2Points);

        // ReferenceShape projects p1Points onto p1Plane and builds a grid of cellSize cells inside
        // p1Window from them.
        ReferenceShape shape = new ReferenceShape(p1Plane,p1Points,p1Window,cellSize);
        // The grid is re-expressed on p2Plane and shifted to p2Window's corner by getGridOnPlane,
        // so both point sets are compared in p2Plane's coordinates.
        Grid p1Grid = shape.getGridOnPlane(p2Plane, p2Window, false);

        // Only the second set is projected here; the reference points were already projected
        // inside ReferenceShape.
        List<Coord2dDouble> p2PointsOnP2Plane = projectPointsTo(p2Points,p2Plane);

        Message.print(MODULE,"Detecting best window movement... ");
        movement = p1Grid.findBestMovementForWindow(p2PointsOnP2Plane);
    }

    /**
     * Same computation as the six-argument constructor but without removeFarPoints, so every
     * second-set point takes part; a non-null target also writes a dataset file.
     */
    public MovementDetector(OPlane3D p1Plane,ArrayList<OPoint3D> p1Points, Rectangle2D p1Window,
                            OPlane3D p2Plane, ArrayList<OPoint3D> p2Points, Rectangle2D p2Window,String target) throws Exception{

        ReferenceShape shape = new ReferenceShape(p1Plane,p1Points,p1Window,cellSize);
        Grid p1Grid = shape.getGridOnPlane(p2Plane, p2Window, false);

        List<Coord2dDouble> p2PointsOnP2Plane = projectPointsTo(p2Points,p2Plane);

        /*
         Check for points sharing the same x and y
         */
        for(OPoint3D p1 : p1Points){
            for(OPoint3D p2 : p2Points){
                if((p1.getX()==p2.getX())&&(p1.getY()==p2.getY())){
                    double z1 =p1.getZ();
                    double z2 =p2.getZ();
                }
            }
        }

        Message.print(MODULE,"Detecting best window movement... ");
        // The resulting Point2D is in p2Plane's local coordinates, since both the transferred grid
        // and the projected points are.
        movement = p1Grid.findBestMovementForWindow(p2PointsOnP2Plane);

        // detectMovement passes null here, so only the command-line run writes a file.
        if(target != null){
            AttributeSetDefinition pdef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            // Model definition with id 1, a 3D coordinate model and one default attribute set; a
            // single model of it is wrapped in an in-memory dataset with full editing rights.
            ModelDefinition def = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{pdef});
            Model m = Model.create(def);
            MemoryDataSet mem = new MemoryDataSet(new DataSetDescription(target), DataSetPermissions.FULL_EDITING, new Model[]{m}
                    , null);
            // Saves that dataset to the path given as TARGET.
            mem.saveFile(target, false, false);
        }

    }

    /**
     * Keeps only second-set points no farther from pl2 than the farthest reference point is from
     * pl1. Example: reference distances 0.1 and 0.4 give a limit of 0.4, so a second-set point 0.5
     * from pl2 is dropped and one at 0.3 is kept. With no reference points the limit stays 0 and
     * only points lying exactly on pl2 survive.
     */
    private static void removeFarPoints(OPlane3D pl1, List<OPoint3D> p1Points, OPlane3D pl2, List<OPoint3D> p2Points){

        double max = 0;
        for(OPoint3D p : p1Points){
            if(pl1.getDistance(p)>max)
                max = pl1.getDistance(p);
        }

        // Points are gathered first and removed after the loop, because removing from p2Points
        // while iterating it would throw ConcurrentModificationException.
        List<OPoint3D> removedPoints = new ArrayList<OPoint3D>();
        for(OPoint3D p : p2Points){
            // Strictly greater, so a point exactly at the limit is kept.
            if(pl2.getDistance(p)>max){
                removedPoints.add(p);
            }
        }
        p2Points.removeAll(removedPoints);

    }

    /**
     * Keeps only X and Y of each projected point, in input order, so output index i belongs to
     * input point i.
     */
    protected static List<Coord2dDouble> projectPointsTo(List<OPoint3D> p3Ds, OPlane3D otherPlane){
        List<Coord2dDouble> out = new ArrayList<Coord2dDouble>();
        // One scratch point serves every projection; its X and Y are copied into a new
        // Coord2dDouble before the next call overwrites it.
        OPoint3D p3dOut = OPoint3D.create();

        for(OPoint3D pt : p3Ds){
            otherPlane.getProjectionTo(pt,p3dOut);
            out.add(new Coord2dDouble(p3dOut.getX(),p3dOut.getY()));
        }
        return out;
    }

    /**
     * Plane-local widths are fractions of the edge from point0 to point1, so dividing by that
     * length turns an absolute width into local units. Example: edge length 4 and absolute width 2
     * give 0.5. A zero-length edge makes the double division return Infinity or NaN.
     */
    protected static double convert2PlaneWidth(OPlane3D plane, double absoluteWidth){
        return absoluteWidth*1/
                CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(),plane.getPoint1().getCoordinate());
    }

    /**
     * Same as convert2PlaneWidth, measured along the point0 to point2 edge.
     */
    protected static double convert2PlaneHeight(OPlane3D plane, double absoluteHeight){
        return absoluteHeight*1/
                CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(),plane.getPoint2().getCoordinate());
    }

    /**
     * Inverse of convert2PlaneWidth: 0.5 on an edge of length 4 gives 2.
     */
    protected static double convert2AbsoluteWidth(OPlane3D plane, double localW){
        return localW*CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(),plane.getPoint1().getCoordinate());
    }

    /**
     * Inverse of convert2PlaneHeight, scaling by the point0 to point2 edge length.
     */
    protected static double convert2AbsoluteHeight(OPlane3D plane, double localH){
        return localH*CoordinateUtils.distance3D(plane.getPoint0().getCoordinate(),plane.getPoint2().getCoordinate());
    }

    /**
     * Get the detected movement
     * @return a 2D point
     */
    protected Point2D getMovement() {
        return movement;
    }

    @Override
    public boolean canDetectFeatures(String featureTypes, String detectionType) {
        // Accepts only the window feature type paired with the "ProfileMovement" detection type,
        // the same feature type getFeatureType reports.
        if(featureTypes.equals(DetectorManager.FEATURETYPE_FEATURE_WINDOW) && detectionType.equals("ProfileMovement"))
            return true;
        return false;
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureTypes, String detectionType, ArrayList<I_DataSet> startModels, Object detectionSource, String sourceCRS, Map<String, Object> detectionEnvironmentProperties, Map<String, Object> detectionExtraProperties, ProgressMonitor progressMonitor) throws Exception {
        return null;
    }

    /**
     * Runs the seven-argument constructor with a null target, so no file is written and far points
     * are not removed; an exception is printed and turns into a null result instead of
     * propagating.
     */
    public Point2D detectMovement(OPlane3D p1Plane,ArrayList<OPoint3D> p1Points, Rectangle2D p1Window,
                                  OPlane3D p2Plane, ArrayList<OPoint3D> p2Points, Rectangle2D p2Window,
                                  Map<String, Object> detectionEnvironmentProperties,
                                  Map<String, Object> detectionExtraProperties,
                                  ProgressMonitor progressMonitor) {
        MovementDetector move = null;
        try {
            move = new MovementDetector(p1Plane,p1Points,p1Window,p2Plane,p2Points,p2Window,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(move != null)
            return move.getMovement();
        return null;
    }

    /**
     * Reads POINTS1, POINTS2 and TARGET arguments, builds inputs with getSettings and runs a
     * detection that saves a dataset to TARGET; exits with status 0 on success and 1 when an
     * exception escapes.
     */
    public static void main(String [] args) throws Exception {

        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);

            TreeMap<String, Object> settings = getSettings(arguments);
            System.out.println(" cheguei aqui");

            // A key left out because its getSettings block failed comes back as null, and the cast
            // passes that null on to the constructor.
            new MovementDetector((OPlane3D) settings.get("PLANE1"), (ArrayList<OPoint3D>) settings.get("POINTS1"),
                    (Rectangle2D) settings.get("WINDOW1"), (OPlane3D) settings.get("PLANE2"),
                    (ArrayList<OPoint3D>) settings.get("POINTS2"), (Rectangle2D) settings.get("WINDOW2"),
                    arguments.getValue("TARGET"));
            Start.exit(0);
        }
        catch (Exception ex) {
            Message.printError(MODULE, ex, "Error while detecting traffic signs");
            Start.exit(1);
        }

    }

    /**
     * Extracts the input settings from the passed arguments.
     *
     * @param args
     *      Input arguments.
     * @return
     *      The specified settings.
     */
    public static TreeMap<String, Object> getSettings(Arguments args)  {
        // Each point file is handled in its own try block, so a failure in one leaves its keys out
        // but the map is still returned. The second block reads PLANE1 and WINDOW1, so WINDOW2
        // cannot be computed when the first block failed.
        TreeMap<String, Object> settings = new TreeMap<String, Object>();

        try{
            // Only the first model of the file is read; coordinates of all its objects are pooled
            // into one list.
            List<SpatialInformationObject> soList = MemoryDataSet.loadFile
                    (args.getValue("POINTS1")).getModels()[0].listObjects();
            List<Coordinate> coords = new ArrayList<Coordinate>();
            for(SpatialInformationObject so : soList){
                coords.addAll(Arrays.asList(so.getSpatialObject().listCoordinates()));
            }
            ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
            for(Coordinate c : coords){
                points.add(OPoint3D.fromCoordinate(c,false));
            }
            settings.put("POINTS1", points);

            // Compute the plane on which the window will be detected
            Coord3dDouble[] coordsLonLat = Points3D.convertToCoordinates(Points2D.getEndsLine(toCloudPoints
                    (coords.toArray(new Coordinate[coords.size()]))));
            // The bounds supply the minimum and maximum Z of all points, which become the bottom
            // and top of the plane.
            SpatialBounds sb = SpatialBounds.fromCoordinateList(coords.toArray(
                    new Coordinate[coords.size()]));
            // The plane stands on the two end points returned by Points2D.getEndsLine: point0 and
            // point1 are those ends at minimum Z, point2 is the first end at maximum Z. The point0
            // to point1 edge thus spans the horizontal extent and the point0 to point2 edge the
            // height, fixing the units the convert2 helpers use.
            OPoint3D[] vertex = new OPoint3D[]{new OPoint3D(coordsLonLat[0].getX(),
                    coordsLonLat[0].getY(), sb.getMinZ(),false),
                    new OPoint3D(coordsLonLat[1].getX(),coordsLonLat[1].getY(),sb.getMinZ(),false),
                    new OPoint3D(coordsLonLat[0].getX(),coordsLonLat[0].getY(),sb.getMaxZ(),false)};
            settings.put("PLANE1", new OPlane3D(vertex[0], vertex[1], vertex[2]));
            // In PLANE1 units the window spans the full width, x from 0 to 1, and twice the edge
            // height, y from -0.5 to 1.5.
            settings.put("WINDOW1",new Rectangle2D.Double(0, -0.5, 1, 2));

            System.out.println(" POINTS1 SUCCESS");
            System.out.println(" PLANE1 SUCCESS");

        }
        catch (Exception e){
            System.out.println(" POINTS1 INSUCCESS");
            System.out.println(" PLANE1 INSUCCESS");
        }

        try{

            // Same loading and plane construction as the first block, applied to the POINTS2 file.
            List<SpatialInformationObject> soList = MemoryDataSet.loadFile(args.getValue("POINTS2")).getModels()[0].listObjects();

            List<Coordinate> coords = new ArrayList<Coordinate>();
            for(SpatialInformationObject so : soList){
                coords.addAll(Arrays.asList(so.getSpatialObject().listCoordinates()));
            }
            ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
            for(Coordinate c : coords){
                points.add(OPoint3D.fromCoordinate(c,false));
            }
            settings.put("POINTS2", points);

            // Compute the plane on which the window will be detected
            Coord3dDouble[] coordsLonLat = Points3D.convertToCoordinates(Points2D.getEndsLine(toCloudPoints
                    (coords.toArray(new Coordinate[coords.size()]))));
            SpatialBounds sb = SpatialBounds.fromCoordinateList(coords.toArray
                    (new Coordinate[coords.size()]));

            OPoint3D[] vertex = new OPoint3D[]{new OPoint3D(coordsLonLat[0].getX(),
                    coordsLonLat[0].getY(), sb.getMinZ(),false),
                    new OPoint3D(coordsLonLat[1].getX(),coordsLonLat[1].getY(),sb.getMinZ(),false),
                    new OPoint3D(coordsLonLat[0].getX(),coordsLonLat[0].getY(),sb.getMaxZ(),false)};
            OPlane3D plane2 = new OPlane3D(vertex[0], vertex[1], vertex[2]);
            // PLANE2 and POINTS2 are stored before WINDOW2 is derived, so they stay in the map
            // even if the window step fails.
            settings.put("PLANE2", plane2);

            System.out.println(" POINTS2 SUCCESS");
            System.out.println(" PLANE2 SUCCESS");

            // Window 2
            Rectangle2D window = (Rectangle2D) settings.get("WINDOW1");
            OPlane3D construction = (OPlane3D) settings.get("PLANE1");
            OPlane3D projected = plane2;

            // Same steps as ReferenceShape.projectRectangle: sizes become absolute lengths on
            // PLANE1, the corner is mapped to 3D and projected onto plane2, and lengths are
            // converted back to plane2 units. Example: width 1 on a PLANE1 edge of length 10 is 10
            // absolute, which on a plane2 edge of length 8 becomes 1.25.
            double windowWidth_absolute = convert2AbsoluteWidth(construction, window.getWidth());
            double windowHeight_absolute = convert2AbsoluteHeight(construction, window.getHeight());


            OPoint3D p3D = OPoint3D.create();
            // The window's origin corner, given in PLANE1 units, becomes a 3D point on PLANE1.
            construction.getPlanePointTo(window.getX(),window.getY(),0,p3D);

            OPoint3D projPoint = OPoint3D.create();
            projected.getProjectionTo(p3D,projPoint);

            Rectangle2D.Double projectedWindow = new Rectangle2D.Double(projPoint.getX(), projPoint.getY(),
                    convert2PlaneWidth(projected, windowWidth_absolute), convert2PlaneHeight(projected, windowHeight_absolute));

            // The projected window goes through Grid.move with offset (0.05, 0.05) before being
            // stored as WINDOW2.
            settings.put("WINDOW2",Grid.move(projectedWindow, new Point2D.Double(0.05,0.05)));

        }
        catch (Exception e){
            System.out.println(" POINTS2 INSUCCESS");
            System.out.println(" PLANE2 INSUCCESS");
        }

        System.out.println(" r e t u r n objects");
        return settings;
    }

    /**
     * Copies X, Y and Z of each coordinate into a new CloudPoint, the form Points2D.getEndsLine
     * takes.
     */
    private static List<CloudPoint> toCloudPoints(Coordinate[] coordinates){
        List<CloudPoint> out = new ArrayList<CloudPoint>();
        for(Coordinate c : coordinates){
            CloudPoint cp = new CloudPoint();
            cp.setX(c.getX());
            cp.setY(c.getY());
            cp.setZ(c.getZ());
            out.add(cp);
        }
        return out;
    }

    //----------------------------------------------------------------
    // ProfileMovementDetector - unused methods
    //----------------------------------------------------------------

    @Override
    public String getIntermediateResults(ArrayList<DetectedFeature> arrayList, ArrayList<SpatialInformationObject> arrayList2, ArrayList<SpatialPoint> arrayList3, ArrayList<SpatialLine> arrayList4, ArrayList<SpatialArea> arrayList5) {
        return null;
    }

    @Override
    public boolean displayProgressbar() {
        return false;
    }

    @Override
    public AttributeDefinition[] getAttributeDefinitionList(int i) {
        return null;
    }

    @Override
    public String getName() {
        return Settings.getLanguage("feature_detection.movement.name","Movement Detection");
    }

    @Override
    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.movement.feature_name","Movement");
    }

    @Override
    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.movement.features_name","Movements");
    }

    @Override
    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }

    @Override
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> arrayList) {
        return null;
    }

    @Override
    public String getFeatureType() {
        // Matches the feature type accepted by canDetectFeatures.
        return DetectorManager.FEATURETYPE_FEATURE_WINDOW;
    }

    @Override
    public boolean detectObjects(String s, String s2, ArrayList<I_DataSet> arrayList, Map<String, Object> stringObjectMap, Map<String, Object> stringObjectMap2, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean createSelectionFile(I_DataSet i_dataSet, File file, SpatialBox spatialBox, ViewDefinition viewDefinition, Map<String, Object> parameters, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File file, File file2, ViewDefinition viewDefinition, Map<String, Object> stringObjectMap, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        // An empty array rather than null, so callers can loop over it without a null check.
        return new DetectionPropertyDefinition[0];
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return new DetectionPropertyDefinition[0];
    }
}
