/*
 * Detects flat surfaces in a point cloud as a FeatureDetector, reachable through detectFeatures or
 * the command-line main. Both routes go through initialize, which creates an empty 3D result
 * model, opens a reader on the cloud file and finds the file's resource CRS. It then derives a
 * local CRS around the origin and builds a Detector from this instance and the origin in local
 * coordinates before closing the reader. getPoints reads tiles through the reader and reprojects
 * them into the local CRS, so it depends on the fields initialize sets. main takes the origin and
 * CRS from a selection file, runs initialize and saves the model to the target file.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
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
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SurfaceDetector implements FeatureDetector {

    /*
     * Static object
     */
    public static String MODULE = "SurfaceDetection";
    /*
     * Parameters of the detection
     */
    private TreeMap<String, Object> detectionParameters;
    /*
     * Result model
     */
    private Model model;
    /*
     * PointCloud file and resources : reader used during the detection
     */
    private PointCloudReader reader;
    /*
     * Coordinate reference systems of the point cloud and of the reprojection
     * (if exists, null otherwise)
     */
    private String resourceCRS;
    /**
     * Local CRS derived in initialize; it is null until then and is returned by
     * getIntermediateResults.
     */
    private String localCRS = null;
    private String sourceCRS = null;

    /**
     * Sets the model, parameters, reader, resource CRS and local CRS before creating the Detector,
     * which receives this instance, and closes the reader only after that constructor returns.
     */
    private void initialize(String sourceFile, Coord3dDouble origin, String sourceCRS, TreeMap<String, Object> parameters) throws Exception {
        // Information of detection
        Message.print(MODULE, "Finding features");

        // Create detection result
        AttributeSetDefinition as = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // Empty 3D result model with id 1 and one attribute set under the default id; main saves
        // it after detection.
        this.model = Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{as}));

        // Save parameters
        this.detectionParameters = parameters;

        // Get the reader
        Message.print(MODULE, "Opening pointcloud '" + sourceFile + "'");
        // The reader is opened from the file path; getPoints reads tiles through it.
        this.reader = StandardReaders.getReader(sourceFile);

        // Find resource coordinate system
        this.resourceCRS = DataSetCRS.getResourceCRS(sourceFile);

        // Find the reprojection plane
        this.sourceCRS = sourceCRS;
        // The local CRS is built from the source CRS and the origin, and the origin is then
        // transformed into it for the Detector.
        this.localCRS = LocalGeoGraphicPlane.getLocalCRS(this.sourceCRS, origin);

        // start detection
        detector = new Detector(this, CRSTransform.transformCoordinate(origin, this.sourceCRS, this.localCRS));

        // close the reader
        this.reader.close();
    }

    /**
     * Returns the map passed to initialize, or null before it runs.
     */
    public TreeMap<String, Object> getDetectionaParameters() {
        return this.detectionParameters;
    }

    public String getName() {
        return Settings.getLanguage("feature_detection.surface.name", "Flat Surface Detector");
    }

    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_SURFACE;
    }

    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.surface.feature_name", "Flat Surface");
    }

    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.surface.features_name", "Flat Surfaces");
    }

    /**
     * True only for the surface feature type together with the method "semi_automated"; any other
     * pair gives false.
     */
    public boolean canDetectFeatures(String type, String method) {
        if (Strings.equals(type, DetectorManager.FEATURETYPE_SURFACE)) {
            if (Strings.equals("semi_automated", method)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<AttachmentObject> getAttachments(File inputFile) {
        return null;
    }

    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> ldf) {
        return null;
    }

    public String getIntermediateResults(ArrayList<DetectedFeature> ldf,
            ArrayList<SpatialInformationObject> ls,
            ArrayList<SpatialPoint> lp,
            ArrayList<SpatialLine> ll,
            ArrayList<SpatialArea> la) {

        // Relies on detector set by initialize; only lp is filled, with one 3D SpatialPoint per
        // intermediate point, and the local CRS is returned in both branches so the caller can
        // place those points.
        List<Coord3dDouble> points = detector.getIntermediatePoints();
        if (points == null) {
            return this.localCRS;
        }

        for (Coord3dDouble p : points) {
            lp.add(SpatialPoint.create(CoordinateModel.CM_3D, p));
        }
        return this.localCRS;
    }

    public boolean displayProgressbar() {
        return false;
    }

    public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
        return null;
    }

    @Override
    public ArrayList<DetectedFeature> detectFeatures(String objectType, String methodType,
            ArrayList<I_DataSet> datasetList, Object startPoint,
            String srsName,
            Map<String, Object> information, Map<String, Object> information2,
            ProgressMonitor progression) throws Exception {

        // check parameters and datasets
        if (datasetList == null || datasetList.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }
        // methodType must be non-null, since equals is called on it.
        if (!methodType.equals("semi_automated")) {
            Message.print(MODULE, "Incorrect detection method.");
            return null;
        }
        Coord3dDouble startingPoint = null;
        try {
            // A startPoint of another type throws ClassCastException, which is printed and gives
            // null; a null startPoint passes the cast and is caught by the next check.
            startingPoint = (Coord3dDouble) startPoint;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (startingPoint == null) {
            Message.print(MODULE, "No starting point found.");
            return null;
        }

        // Search correct dataset
        for (int i = 0; i < datasetList.size(); i++) {
            String datasetName = datasetList.get(i).getDataSetName();
            String crs = DataSetCRS.getResourceCRS(datasetName);
            Coord3dDouble datasetPoint = CRSTransform.transformCoordinate(startingPoint,
                    srsName, crs);
            if (datasetList.get(i).getBounds().contains3D(datasetPoint)) {

                // Detection
                TreeMap<String, Object> parameter = new TreeMap<String, Object>();
                // initialize gets the untransformed start point with srsName as its source CRS,
                // plus an empty parameter map.
                this.initialize(datasetName, startingPoint, srsName, parameter);
                ArrayList<DetectedFeature> featureList = null;

                if (featureList != null && featureList.size() != 0) {
                    return featureList;
                }
            }
        }
        return null;
    }

    @Override
    public boolean detectObjects(String objectType, String methodType,
            ArrayList<I_DataSet> datasetList, 
            Map<String, Object> information, 
            Map<String, Object> information2,
            ProgressMonitor progression) throws Exception {
        return false;
    }

    public boolean createSelectionFile(I_DataSet dataset, File selectionDatabaseFile,
            SpatialBox bounds, ViewDefinition viewDefinition,
            Map<String, Object> information,
            ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    @Override
    public boolean clearGround(File source, File target,
            ViewDefinition parameters,
            Map<String, Object> auxParameter,
            ProgressMonitor progressMonitor) throws Exception {
        return false;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
        return null;
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    /**
     * Does no setup; initialize must run before detector, model, reader or the CRS fields are
     * usable.
     */
    public SurfaceDetector() {
    }

    /**
     * Null until initialize runs; getIntermediateResults reads it.
     */
    public Detector detector;

    /*
     * Return the pointcloud points inside the specified bounds
     */
    protected List<CloudPoint> getPoints(SpatialBounds bounds) throws Exception {

        // Collects the points of every tile found for the bounds, then rewrites each point's
        // coordinates from the resource CRS into the local CRS, so both CRS fields and the reader
        // must be set first.
        CloudPointList cloud = new CloudPointList(new ArrayList<CloudPoint>());

        ReadRequest request = ReadRequest.getGeometryAndAttributes();
        
        // copy of the requested bounds; the tile query below uses the original bounds
        SpatialBounds boundsMargin = new SpatialBounds();
        boundsMargin.addXYZ(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ());
        boundsMargin.addXYZ(bounds.getMaxX(), bounds.getMaxY(), bounds.getMaxZ());
        // Tiles are chosen from the given bounds with a 0.0 margin, using the resource and local
        // CRS set by initialize.
        TileIndex[] tiles = reader.getTileIndexesBox3D(this.resourceCRS, this.localCRS, bounds, 0.0);
        
        cloud.getList().clear();
        for (TileIndex tile : tiles) {
            this.reader.readTilePoints(tile, request, cloud);
        }
        // END READING

        ArrayList<CloudPoint> ptsAll = cloud.getList();

        // reproject points to localCRS
        for (CloudPoint point : ptsAll) {
            // get coordinates
            Coordinate coord = point.getCoordinate();

            // Reproject the points (from resourceCRS to localCRS)
            Coordinate localCoord = CRSTransform.transformCoordinate(coord, this.resourceCRS, this.localCRS);

            // The points are updated in place, so the returned list holds local coordinates.
            point.setX(localCoord.getX());
            point.setY(localCoord.getY());
            point.setZ(localCoord.getZ());
        }

        // Ok
        return ptsAll;
    }

    /**
     * Read parameters from command line.
     */
    private static TreeMap<String, Object> readParameters(Arguments args) {
        // Detection parameters
        TreeMap<String, Object> parameters = new TreeMap<String, Object>();
        // Each key is read on its own: a missing value, or text such as "abc", throws inside its
        // try, and that key is simply left out of the map.
        try {
            parameters.put(ParamsDefinition.WINDOW, Double.parseDouble(args.getValue(ParamsDefinition.WINDOW)));
        } catch (Exception e) {
        }
        try {
            parameters.put(ParamsDefinition.MARGIN, Double.parseDouble(args.getValue(ParamsDefinition.MARGIN)));
        } catch (Exception e) {
        }
        try {
            parameters.put(ParamsDefinition.DIFFANGLE, Double.parseDouble(args.getValue(ParamsDefinition.DIFFANGLE)));
        } catch (Exception e) {
        }
        try {
            parameters.put(ParamsDefinition.PERCENTAGE, Double.parseDouble(args.getValue(ParamsDefinition.PERCENTAGE)));
        } catch (Exception e) {
        }
        // Case is ignored, so "TRUE" stores true; any other text leaves ALLPOINTS absent.
        try {
            String v = args.getValue(ParamsDefinition.ALLPOINTS);
            if (v.equalsIgnoreCase("true")) {
                parameters.put(ParamsDefinition.ALLPOINTS, true);
            }
            if (v.equalsIgnoreCase("false")) {
                parameters.put(ParamsDefinition.ALLPOINTS, false);
            }
        } catch (Exception e) {
        }
        return parameters;
    }

    /**
     * Main function
     */
    public static void main(String[] argv) {
        try {
            // Start time for the elapsed-seconds report printed after saving.
            long ms0 = System.currentTimeMillis();

            // Parse arguments
            Arguments args = new Arguments(argv);
            Start.init(args);

            TreeMap<String, Object> parameters = SurfaceDetector.readParameters(args);

            // Source and target file
            String source = null, target = null;
            String crs = null;
            Coord3dDouble origin = null;

            // Retrieve the source, target and user selection files
            try {
                // A failure reading the source or target key prints an error and returns without
                // calling Start.exit.
                source = args.getValue(ParamsDefinition.SOURCE);
            } catch (Exception e) {
                System.out.println(" ERROR: source file.");
                e.printStackTrace();
                return;
            }
            try {
                target = args.getValue(ParamsDefinition.TARGET);
            } catch (Exception e) {
                System.out.println(" ERROR: target file.");
                e.printStackTrace();
                return;
            }
            // Any error loading the selection file or reading its objects prints a message and
            // returns.
            try {
                String selectionFile = args.getValue(ParamsDefinition.USERSELECTION);
                MemoryDataSet selectionDataset = MemoryDataSet.loadFile(selectionFile);
                Model[] models = selectionDataset.getModels();
                Coord3dDouble[] pointSet = null;
                if (models != null) {
                    for (Model model : models) {
                        // pointSet and crs are reassigned for every model, so only the last
                        // model's objects survive; crs comes from the dataset description each
                        // time.
                        List list = model.listObjects();
                        crs = selectionDataset.getDataSetDescription().getCRS();
                        pointSet = new Coord3dDouble[list.size()];
                        int j = 0;
                        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                            SpatialInformationObject object = (SpatialInformationObject) iterator.next();
                            // Takes the first coordinate of each object's spatial object, cast to
                            // Coord3dDouble.
                            pointSet[j] = (Coord3dDouble) object.getSpatialObject().listCoordinates()[0];
                            j++;
                        }
                    }
                }
                // The origin is the first object's point; with no models or no objects it stays
                // null and is still passed to initialize.
                if (pointSet != null && pointSet.length != 0) {
                    origin = pointSet[0];
                }
            } catch (Exception e) {
                System.out.println(" ERROR: selection file.");
                e.printStackTrace();
                return;
            }

            // Initialise and run detection 
            SurfaceDetector sd = new SurfaceDetector();
            // The selection file's CRS serves as the source CRS for the local projection.
            sd.initialize(source, origin, crs, parameters);

            // save the result model as a file
            Model resultModel = sd.model;
            String resultCrs = crs;
            String resultFile = target;
            // The result model is wrapped in a fully editable in-memory dataset named after the
            // target path and written there.
            MemoryDataSet resultDataset = new MemoryDataSet(new DataSetDescription(resultFile),
                    DataSetPermissions.FULL_EDITING, new Model[]{resultModel}, null);
            resultDataset.saveFile(resultFile, false, false);
            // The saved file is tagged with the selection file's CRS.
            DataSetCRS.setResourceCRS(resultFile, resultCrs);
            resultDataset.close();

            long ms1 = System.currentTimeMillis();
            // Milliseconds become seconds: 2500 ms gives 2.5.
            double rt = (ms1 - ms0) / 1000.0;
            System.out.println("[" + MODULE + " : detection time " + rt + "]");

            Message.print(MODULE, "Done");

            Start.exit(0);
        } catch (Exception e) {
            Message.printError(MODULE, e, "Error while detecting traffic signs");

            // Any exception from setup, detection or saving ends the process with status 1;
            // success exits with 0.
            Start.exit(1);
        }
    }
}
