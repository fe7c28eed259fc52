package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.detection.multiset.publics.MultisetWriteUtil;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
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
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class for the detection of tree features.
 */
public class TreeDetector extends StandardDetector implements FeatureDetector
{    
    static String logTag = TreeDetector.class.getSimpleName();

    /**
     * Both this type and the mode names below are compared with Strings.equals, so callers must
     * pass exactly these values.
     */
    private static String featureType = DetectorManager.FEATURETYPE_TREE;
    private static String semiAutomatedMode = "semi_automated";
    private static String automatedMode = "automated";

    /**
     * Detection parameters.
     */
    Params params;
      
    /**
     * List of detection features.
     */
    protected List <Tree> detectedTrees;

    /**
     * List of detection candidates.
     */
    protected List<TreeCandidate> detectedCandidates;
    
    /**
     * Response parameters to return. 
     * Used in semi-automated mode.
     */
    private Map<String, Object> responseParameters;
    
    /**
     * Model containing the seed points.
     * Used in semi-automated mode.
     */
    private Model seedPointsModel;

    /**
     * Point cloud file name that each detected tree was detected from.
     */
    private Map<Tree, String> treePointCloudFiles;
    
    //**************************************************************************
    
    /**
     * Constructor.
     */
    public TreeDetector()
    {
        super();
        // Resetting here means params and both lists are non-null before the first detection runs.
        reset();
    }
    
    /**
     * Reset detector.
     */
    protected void reset ()
    {
        params = new Params();
        detectedTrees = new ArrayList<Tree>();
        detectedCandidates = new ArrayList<TreeCandidate>();

        // Holds values only until a detection call replaces this map with the caller's own map.
        responseParameters = new TreeMap<String, Object> ();

        // A null seed model makes writeProjectResults take its seed point attributes from the
        // first detected tree instead.
        seedPointsModel = null;
        treePointCloudFiles = new IdentityHashMap<Tree, String>();
    }
    
    /**
     * Insert a new tree in the list of detected trees.
     * @param tree tree.
     */
    protected void addTree(Tree tree)
    {
        // Feature IDs are 1-based and equal to the list position plus one, so the first tree gets
        // 1. writeProjectResults names each tree's attribute, selection and point cloud files by
        // this ID, so trees must only be appended and never removed.
        tree.setFeatureID(detectedTrees.size() + 1);
        detectedTrees.add(tree);
        if (this.pointCloud != null)
            treePointCloudFiles.put(tree, this.pointCloud.getFileName());
    }

    /**
     * Insert a new tree in the list of detected candidates.
     * @param candidate tree candidate.
     */
    protected void addCandidate(TreeCandidate candidate)
    {
        // A candidate closer in 2D than this distance to any candidate already accepted is
        // dropped, so the first one found at a spot wins. A distance exactly equal to the minimum
        // is kept. Example: with a minimum of 2.0 and a candidate at (0,0), a new one at (1.5,0)
        // is dropped and one at (2,0) is kept.
        double distMin = params._distBetweenTrunksMin;

        for(TreeCandidate cand : detectedCandidates)
            if (CoordinateUtils.distance2D(candidate.getCoordinate(), cand.getCoordinate()) < distMin)
                return;

        // A rejected candidate takes no ID, so accepted candidates keep consecutive 1-based IDs.
        candidate.setID(detectedCandidates.size() + 1);
        detectedCandidates.add(candidate);
    }
    
    /**
     * Set the model with the seed points.
     * @param seedPointsModel model containing the seed points.
     */
    protected void addSeedPointsModel(Model seedPointsModel)
    {
        this.seedPointsModel = seedPointsModel;
    }

    /**
     * Get number of detected features.
     * @return number of detected features.
     */
    protected int getFeaturesCount()
    {
        return this.detectedTrees.size();
    }
    
    /**
     * Get number of detected candidates.
     * @return number of detected candidates.
     */
    protected int getCandidatesCount()
    {
        return this.detectedCandidates.size();
    }
    
    /**
     * Get the 2D coordinates inside the given bounds.
     * @param bounds spatial bounds.
     * @return coordinates.
     */
    protected List<Coord3dDouble> getCoordinates2D(SpatialBounds bounds)
    {
        if (pointCloud != null)
            // get coordinates using pointCloud.
            return PointCloudUtils.getCoordinatesBounds2D(pointCloud, POINTCLOUD_CRS, DETECTOR_CRS, bounds, 0.0,
                                                          params.classificationInclude, params.classificationExclude);

        return PointCloudUtils.getCoordinatesBounds2D(pointCloud, POINTCLOUD_CRS, DETECTOR_CRS, bounds, 0.0,
                                                      params.classificationInclude, params.classificationExclude);
    }
    
    /**
     * Clear the point cloud selection.
     */
    protected void clearSelection()
    {
        // The point cloud is reopened from its own file name, which replaces the clipped instance.
        // A failure is caught and printed. The assignment happens only on success, so the previous
        // reference then stays in place.
        try { this.pointCloud = OPCReader.openFile(this.pointCloud.getFileName(), false); }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    //**************************************************************************

    /**
     * Check if the detector can detect the type of features in the given mode.
     * @param featureType feature type.
     * @param detectionMode detection mode.
     * @return <code>true</code> if the detector can detect features.
     */
    public boolean canDetectFeatures(String featureType, String detectionMode)
    {
        if (!Strings.equals(featureType, this.featureType))
            return false;

        // Only the two mode strings above are accepted. Any other mode, including null, makes the
        // detector decline.
        if (!Strings.equals(detectionMode, this.semiAutomatedMode) &&
            !Strings.equals(detectionMode, this.automatedMode))
            return false;

        return true;
    }
    
    /**
     * Detect the features form the point cloud.
     * @param featureType feature type.
     * @param detectionMode detection mode.
     * @param dataSets data sets.
     * @param seedPoint source point.
     * @param sourceCRS CRS of the source point.
     * @param detectionParameters detection parameters.
     * @param responseParameters parameters to send as a response.
     * @param monitor progress monitor.
     * @return list of detected features.
     * @throws Exception
     */
    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType,
                                                     String detectionMode, 
                                                     ArrayList<I_DataSet> dataSets, 
                                                     Object seedPoint,
                                                     String sourceCRS,
                                                     Map<String, Object> detectionParameters, 
                                                     Map<String, Object> responseParameters,
                                                     ProgressMonitor monitor) throws Exception
    {
        // Reset detector.
        reset();

        // Save the parameters to return.
        this.responseParameters = responseParameters;
        
        // Set progress monitor.
        setProgressMonitor(monitor);
       
        // Check the data sets.
        if (dataSets == null || dataSets.size() == 0)
        {
            // With no data sets, the call ends before any parameters are parsed and returns null
            // rather than an empty list.
            Message.print(logTag, "No dataset found.");
            return null;
        }
        
        // Set the detection parameters.
        params.setDetectionParameters(detectionParameters);
        
        // Here the detector starts the detection of the features.
        
        if (Strings.equals(detectionMode, this.semiAutomatedMode))
        {
            // Semi-automated mode.
            
            Message.print(logTag, "Starting detection of tree feature in given location.");
    
            // Get the seed point.
            Coord3dDouble seedCoord = (Coord3dDouble)seedPoint;
        
            // Create the detector.
            Detector detector = new Detector(this);
        
            // Run the detection on each data set.
            for (int i = 0; i < dataSets.size(); i++)
            {
                // Get the data set and transform it to a point cloud.
                I_DataSet dataSet = dataSets.get(i);
                String pcFileName = dataSet.getDataSetName();
                // Each data set replaces the current point cloud. Each tree's selection below is
                // saved from the data set it was detected in.
                setPointCloudAndLocalCRS(pcFileName);
    
                // Set a selection to the point cloud.
                clipToSelection(params._pointCloudSelection);
    
                // Detect the features around the seed point.
                if (seedCoord != null)
                {
                    // Transform the source point in the coordinate in local CRS.
                    Coord3dDouble seedPointTransformed = null;
                    if (seedCoord != null)
                        seedPointTransformed = CRSTransform.transformCoordinate(seedCoord, sourceCRS, DETECTOR_CRS);
    
                    // Run detection using the seed point.
                    detector.detectTreeCharacteristics(seedPointTransformed, null, null, false, null, null, true, this.responseParameters);
                }
            }
        
            // On cancel, the collected trees are not returned.
            if (monitorCancel())
                return null;
    
            // Collect the detected feature(s).
            final boolean getSelection = params._getSelection;
            String targetSelectionPath = params._targetSelectionPath;
            String targetCrs = params._targetCRS;
            // The target CRS defaults to the point cloud CRS. In this mode it only affects the
            // diameter values put into the response.
            if (targetCrs == null)
                targetCrs = POINTCLOUD_CRS;

            ArrayList trees = new ArrayList();
            Message.print(logTag, "Number of tree features detected: " + detectedTrees.size());
            if (!detectedTrees.isEmpty())
            {
                if (!getSelection)
                    Message.print(logTag, "Do not get tree selection by detection parameters.");

                for (int i = 0; i < detectedTrees.size(); i++)
                {
                    Tree tree = detectedTrees.get(i);
                    // Every tree is returned as a feature, even an unsuccessful one. Only
                    // successful trees get selection files and response values.
                    trees.add(tree.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));

                    // If the first tree is unsuccessful, no response values are set at all,
                    // because the i == 0 check sits inside this branch.
                    if (tree.successfulDetection())
                    {
                        if (getSelection)
                        {
                            Message.print(logTag, "Getting tree selection...");
                            tree.saveSelection(targetSelectionPath,
                                               treePointCloudFiles.get(tree),
                                               params._pointCloudSelection,
                                               DETECTOR_CRS,
                                               POINTCLOUD_CRS,
                                               getProgressMonitor());
                            // The point cloud is written next to the selection, at the same path
                            // with the extension replaced by "opc". It is given the selection file
                            // just saved, so that file has to exist first.
                            tree.savePointCloud(Files.replaceExtension(targetSelectionPath, "opc"),
                                                targetSelectionPath,
                                                treePointCloudFiles.get(tree),
                                                null,
                                                getProgressMonitor());
                        }

                        // Response values are taken from the first tree only.
                        if (i == 0)
                        {
                            if (params._displayTreeHeight)
                            {
                                // Coordinates are wrapped together with the detector CRS so the
                                // receiver can transform them. Diameters are converted to the
                                // target CRS before they are stored.
                                this.responseParameters.put("top_coordinate", new CRSCoordinate(DETECTOR_CRS, tree.getTopCoordinate()));
                                this.responseParameters.put("bottom_coordinate", new CRSCoordinate(DETECTOR_CRS, tree.getBottomCoordinate()));
                            }
                            if (params._displayTreeDiameter)
                                this.responseParameters.put("top_diameter", tree.getCrownDiameter(DETECTOR_CRS, targetCrs));
                            if (params._displayTrunkHeight)
                            {
                                this.responseParameters.put("top_sub_coordinate", new CRSCoordinate(DETECTOR_CRS, tree.getTopCoordinateTrunk()));
                                this.responseParameters.put("bottom_sub_coordinate", new CRSCoordinate(DETECTOR_CRS, tree.getBottomCoordinateTrunk()));
                            }
                            if (params._displayTrunkDiameter)
                                this.responseParameters.put("bottom_diameter", tree.getTrunkDiameter(DETECTOR_CRS, targetCrs));
                        }
                    }
                }
            }
    
            finishTaskMonitorFinal();
            closePointCloud();
        
            
            // Semi-automated mode returns the features directly and writes no project output.
            return trees;
        }
        if (Strings.equals(detectionMode, this.automatedMode))
        {
            // Automated mode.
            
            Message.print(logTag, "Starting automated detection of tree features.");
    
            // Create the automated detector.
            DetectorAutomated detector = new DetectorAutomated(this);
            
            // Run the detection on each data set.
            for (int i = 0; i < dataSets.size(); i++)
            {
                // Get the data set name.
                I_DataSet dataSet = dataSets.get(i);
                String pcFileName = dataSet.getDataSetName();
                Message.print(logTag, "Point cloud file name: " + pcFileName);

                // Set the point cloud.
                setPointCloudAndLocalCRS(pcFileName);

                // Run the detection.
                detector.detectTrees();
            }
            
            if (monitorCancel())
            {
                // Response values are cleared on cancel so the caller never sees values from a
                // partial run.
                this.responseParameters.clear();
                return null;
            }
            
            // Save the attributes of the detected feature(s).
            writeProjectResults(detectionMode);
            
            closePointCloud();
            
            // In automated mode the results go to the project directory, so an empty list is
            // returned instead of features.
            return new ArrayList<DetectedFeature>();
        }
        
        // Reached only for a mode other than the two supported ones.
        return null;
    }

    /**
     * Detect the trees from the given point cloud.
     * @param featureType feature type.
     * @param detectionMode detection mode.
     * @param dataSets data sets.
     * @param detectionParameters detection parameters.
     * @param responseParameters parameters to send as a response.
     * @param monitor progress monitor.
     * @return <code>true</code> if the detection has finished without problems.
     * @throws Exception
     */
    @Override
    public boolean detectObjects(String featureType, 
                                 String detectionMode, 
                                 ArrayList<I_DataSet> dataSets, 
                                 Map<String, Object> detectionParameters, 
                                 Map<String, Object> responseParameters, 
                                 ProgressMonitor monitor) throws Exception
    {
        // This method returns true whenever the run ends without an exception, also when it
        // declines the request or is cancelled. True does not mean anything was detected.
        Message.print(logTag, "Detect objects: start.");

        // Check if the detector can detect the given features in the given mode.
        if (!canDetectFeatures(featureType, detectionMode))
            return true;

        // Reset the detector.
        reset();

        // Set progress monitor.
        setProgressMonitor(monitor);

        // Set the detection parameters.
        params.setDetectionParameters(detectionParameters);
        
        // Set usefull parameters to be send as a response.
        this.responseParameters = responseParameters;
        
        // Here the parameterless detection is run on each data set, with no seed point.
        if (Strings.equals(detectionMode, this.semiAutomatedMode))
        {
            // Create the detector.
            Detector detector = new Detector(this);

            // Run the detection on each data set.
            for (int i = 0; i < dataSets.size(); i++)
            {
                // Set the input point cloud for detection. Read data from the input data set.
                String pcFileName = dataSets.get(i).getDataSetName();
                setPointCloudAndLocalCRS(pcFileName);

                // Run the detection.
                detector.detectTreeCharacteristics();
            }
        }
        else if (Strings.equals(detectionMode, this.automatedMode))
        {
            Message.print(logTag, "Starting automated detection of tree features.");

            // Create the automated detector.
            DetectorAutomated detector = new DetectorAutomated(this);

            // Run the detection on each data set.
            for (int i = 0; i < dataSets.size(); i++)
            {
                // Get the data set name.
                I_DataSet dataSet = dataSets.get(i);
                String pcFileName = dataSet.getDataSetName();
                Message.print(logTag, "Point cloud file name: " + pcFileName);

                // Set the point cloud.
                setPointCloudAndLocalCRS(pcFileName);

                // Run the detection.
                detector.detectTrees();

                // These counts add up across data sets, because the lists are reset only once, at
                // the start of the call.
                System.out.println(" ******** detected trees = " + this.detectedTrees.size());
                System.out.println(" ******** detected candidates = " + this.detectedCandidates.size());
            }

            if (monitorCancel())
                return true;
        }

        if (monitorCancel())
            return true;

        if (monitorCancel())
        {
            this.responseParameters.clear();
            return true;
        }
        
        // Save the attributes of the detected feature(s).
        writeProjectResults(detectionMode);

        // The monitor is finished before the point cloud is closed, once all output has been
        // written.
        finishTaskMonitorFinal();

        closePointCloud();

        return true;
    }

    /**
     * Creates and saves a selection file for the given object bounds.
     * Not supported by this detector.
     * @param dataSet data set.
     * @param dirSelection selection output.
     * @param objectBounds bounds of the object.
     * @param viewDefinition view definition.
     * @param detectionParameters detection parameters.
     * @param monitor progress monitor.
     * @return always <code>false</code>.
     */
    public boolean createSelectionFile(I_DataSet dataSet, File dirSelection,
                                       SpatialBox objectBounds, ViewDefinition viewDefinition,
                                       Map<String, Object> detectionParameters,
                                       ProgressMonitor monitor) throws Exception
    {
        // Returning false tells the caller this operation is not supported.
        return false;
    }
    
    /**
     * Creates and saves a point cloud with the ground points.
     * Not supported by this detector.
     * @param pointCloudOutputDir output directory.
     * @param pointCloudOutputFile output file.
     * @param viewDefinition view definition.
     * @param parameters task parameters.
     * @param monitor progress monitor.
     * @return always <code>false</code>.
     */
    @Override
    public boolean clearGround(File pointCloudOutputDir, File pointCloudOutputFile,
                                        ViewDefinition viewDefinition,
                                        Map<String, Object> parameters,
                                        ProgressMonitor monitor) throws Exception
    {
        // Returning false tells the caller this operation is not supported.
        return false;
    }
    
    /**
     * Checks if the detection process can display a progress bar.
     * @return <code>true</code> if a progress bar is displayed.
     */
    public boolean displayProgressbar()
    {
        return true;
    }

    /**
     * Notifies the user interface to allow the user uploading their attachments.
     * @param detectedFeatureFile file with the detected features.
     * @return an array list with attachments needed for this feature detector.
     */
    public ArrayList<AttachmentObject> getAttachments(File detectedFeatureFile)
    {
        // Callers receive null, not an empty list.
        return null;
    }
    
    /**
     * Get attachments for the list of detected features.
     * @param detectedFeatures detected features.
     * @return a list of attachments.
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) 
    {
        // Callers receive null, not an empty list.
        return null;
    }
    
    /**
     * Returns the ordered list of the attribute definitions.
     * @param spatialType spatial type.
     * @return array with ordered attribute definition.
     */
    public AttributeDefinition[] getAttributeDefinitionList(int spatialType)
    {
        return Tree.getAttributeDefinitionList();
    }
    
    /**
     * Return name of object (e.g. tree).
     * @return name of the object.
     */
    public String getFeatureName()
    {
        return Settings.getLanguage("feature_detection.trees.feature_name", "Tree");
    }
    
    /**
     * Return name of objects (e.g. trees).
     * @return name of the objects.
     */
    public String getFeaturesName()
    {
        return Settings.getLanguage("feature_detection.trees.features_name", "Trees");
    }

    /**
     * Gets the type of features that this detector works for.
     * @return type of features that this detector works for.
     */
    public String getFeatureType()
    {
        return DetectorManager.FEATURETYPE_TREE;
    }
    
    /**
     * Get vector objects that represent the intermediate results of the detection.
     * These results must be displayed in the user interface.
     * @param detectedFeatures
     * @param boundingBoxes
     * @param points
     * @param lines
     * @param areas
     * @return CRS of the results.
     */
    public String getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
            ArrayList<SpatialInformationObject> boundingBoxes, ArrayList<SpatialPoint> points,
            ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas)
    {
        for(Tree tree : detectedTrees)
            tree.getIntermediateResults(detectedFeatures, boundingBoxes, points, lines, areas);

        // Intermediate results are appended to the caller's lists. Their coordinates are in the
        // detector CRS, which is why that CRS is returned.
        return DETECTOR_CRS;
    }
    
    /**
     * Get name of the detector.
     * @return the name of the detector.
     */
    public String getName()
    {
        return Settings.getLanguage("feature_detection.trees.name", "Tree Detector");
    }
    
    /**
     * Store data in the data set folder.
     * @param detectionMode detection mode.
     * @throws Exception
     */
    private void writeProjectResults(String detectionMode) throws Exception
    {
        // Get output parameters.
        Message.print(logTag, "Number of tree features detected: " + detectedTrees.size());
        Message.print(logTag, "Number of tree candidates detected: " + detectedCandidates.size());

        final String modelType = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        final boolean getSelection = params._getSelection;
        final boolean getPointCloud = params._getPointCloud;
        String targetCrs = params._targetCRS;
        final String extensionDir = params._extensionDir;
        Coord3dDouble[] testCoordinates = params._testCoordinates;

        if (monitorCancel())
            return;

        // Create output directory.
        File outputDir = new File(params._targetDirPath);
        if (!outputDir.exists())
            outputDir.mkdirs();
        
        Message.print(logTag, "Return objects by project. Project dir: " + outputDir.getAbsolutePath());
        Message.print(logTag, "Project location: " + outputDir.getAbsolutePath());

        // Feature attributes.
        AttributeSetDefinition attributeSetDefinition = MultisetWriteUtil.getProjectAttributeSetDefinition();
        // In semi-automated mode, seed point attributes come first. They are taken from a copy of
        // the seed model's "Attributes" set, or else from the first tree. The tree attributes are
        // then appended to whichever set was chosen.
        if (Strings.equals(detectionMode, semiAutomatedMode))
        {
            if (this.seedPointsModel != null)
            {
                // Working on a copy keeps the appended tree columns out of the seed model's own
                // definition.
                attributeSetDefinition = this.seedPointsModel.getDefinition().findAttributeSet("Attributes").copy();
            }
            else if (this.detectedTrees != null && !this.detectedTrees.isEmpty())
            {
                Tree tree = this.detectedTrees.get(0);
                tree.addSeedPointAttributes(attributeSetDefinition);
            }
            
            Tree.getAttributes(attributeSetDefinition, true);
        }
        else
            Tree.getAttributes(attributeSetDefinition, false);

        final ModelDefinition modelDefinition = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, attributeSetDefinition);
        // Tree objects and attributes are written in this CRS, while the candidates below stay in
        // the detector CRS.
        if (targetCrs == null)
            targetCrs = POINTCLOUD_CRS;

         // The result dataset.
        DetectedProject p = new DetectedProject(modelDefinition, targetCrs);
        p.setExtensionDirectory(extensionDir);

        // CSV output is created only for real runs, not when test coordinates are given.
        if (testCoordinates == null)
            p.setCreateCsvOutput(true);
        else
            p.setCreateCsvOutput(false);

        // Output selection files.
        ArrayList<String> selectionFiles = new ArrayList();
        ArrayList<String> pointCloudFiles = new ArrayList();
        
        Double progIncr = null;
        if (getSelection)
        {
            startNewTaskMonitor("Creating results");
            // Progress is split evenly per tree. With 4 trees the step is 0.25 and the monitor
            // moves to 0, 0.25, 0.5 and 0.75. With no trees the division gives Infinity, but the
            // loop body never runs, so that value is never used.
            progIncr = (1d / (1d * detectedTrees.size()));
        }

        // Create attribute files; stop early if the user cancels.
        for (int i = 0; i < detectedTrees.size() && !monitorCancel(); i++)
        {
            if (progIncr != null)
                updateMonitorTo(progIncr * i);

            // Get the tree.
            Tree tree = detectedTrees.get(i);

            // Add the tree data to the dataset file.
            SpatialInformationObject infoObject = tree.getSpatialInformationObject(modelDefinition, modelType, DETECTOR_CRS, targetCrs);
            p.addObject(infoObject);

            // Add attributes to the attributes csv file.
            ArrayList attributes = new ArrayList();
            tree.getObjectAttributes(attributes, DETECTOR_CRS, targetCrs);
            // The tree's ID selects the row in the shared attributes file, so IDs must be unique.
            MultisetWriteAdvanced.addSpatialAttributesToProject(featureType, outputDir, false, tree.getFeatureID(), attributes);

            // Create the selection and point cloud files.
            if ((getSelection || getPointCloud) && tree.successfulDetection())
            {
                // Create the selection file.
                File selFile = MultisetWriteAdvanced.getProjectSelectionFile(outputDir, false, tree.getFeatureID());
                String treePcFileName = treePointCloudFiles.get(tree);
                if (treePcFileName == null)
                    treePcFileName = this.pointCloud.getFileName();
                
                tree.saveSelection(selFile.getAbsolutePath(), 
                                   treePcFileName, 
                                   params._pointCloudSelection, 
                                   DETECTOR_CRS, 
                                   POINTCLOUD_CRS, 
                                   getProgressMonitor());

                // Add the new selection to the selections dataset.
                selectionFiles.add(selFile.getAbsolutePath());

                // Create the point cloud file.
                if (getPointCloud)
                {
                    File pcFile = MultisetWriteAdvanced.getProjectPointCloudFile(outputDir, false, tree.getFeatureID());
                    // This reads the selection file just written above.
                    tree.savePointCloud(pcFile.getAbsolutePath(), selFile.getAbsolutePath(), treePcFileName, null, getProgressMonitor());

                    pointCloudFiles.add(pcFile.getAbsolutePath());
                }
            }
        }

        // Write the shape file.
        MultisetWriteAdvanced.addResultsToProjectDataSet(featureType, outputDir, false, p);

        // Write candidate shape file.
        if (!this.detectedCandidates.isEmpty())
        {
            AttributeSetDefinition attributesCandidate = MultisetWriteUtil.getProjectAttributeSetDefinition();
            TreeCandidate.getAttributes(attributesCandidate);

            // Candidates get their own model and their own data set, written with the flag set to
            // true. Tree results are written with false.
            final ModelDefinition modelDefinitionCandidate = MultisetWriteUtil.getProjectModelDefinition (1, attributesCandidate);

            // The result dataset.
            DetectedProject c = new DetectedProject(modelDefinitionCandidate, DETECTOR_CRS);
            c.setExtensionDirectory(extensionDir);

            if (testCoordinates == null)
                c.setCreateCsvOutput(true);
            else
                c.setCreateCsvOutput(false);

            for (TreeCandidate candidate : this.detectedCandidates)
            {
                SpatialInformationObject candObject = candidate.getSpatialInformationObject(modelDefinitionCandidate, modelType);
                c.addObject(candObject);
            }

            // Write the shape file.
            MultisetWriteAdvanced.addResultsToProjectDataSet(featureType, outputDir, true, c);
        }

        // Merge selection files.
        if (getSelection && !selectionFiles.isEmpty())
        {
            // Select the main selection file.
            File mainSelFile = MultisetWriteAdvanced.getProjectMainSelectionFile(outputDir, false);
            try { 
                // A failed merge is ignored, and the method goes on with the remaining steps. The
                // per-tree selection files are left as they are.
                OPCFile.mergeSelectionFiles(this.pointCloud.getFileName(), 
                                            selectionFiles, 
                                            mainSelFile.getAbsolutePath(), 
                                            getProgressMonitor()); 
            }
            catch (Exception ex) {}
        }

        // Merge point cloud files.
        if (getPointCloud && !pointCloudFiles.isEmpty())
        {
            // Select the main point cloud file.
            File mainPCFile = MultisetWriteAdvanced.getProjectMainPointCloudFile(outputDir, false);
            try { 
                // A failed merge is ignored. The per-tree point cloud files are left as they are.
                FileUtils.mergePointCloudFiles(this.pointCloud.getFileName(), 
                                               mainPCFile.getAbsolutePath(), 
                                               pointCloudFiles, 
                                               getProgressMonitor()); 
            }
            catch (Exception ex) {}
        }
        
        // Delete each selection file.
        if (!getSelection && !selectionFiles.isEmpty())
        {
            // When only point clouds were requested, the selection files existed only as input for
            // them and are removed here.
            for (String selFileName : selectionFiles)
            {
                File selFile = new File(selFileName);
                FileUtils.deleteFile(selFile.getAbsolutePath());
            }
        }
    }
    
    /**
     * Return properties.
     * @return detection properties to show in the preferences dialogs.
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel()
    {
    	return params.getDetectionPropertyListMeasureFunction();
    }

    /**
     * Return properties.
     * @return detection properties to show in the detection dialog.
     */
    public DetectionPropertyDefinition[] getDetectionPropertyList()
    {
    	return params.getDetectionPropertyList();
    }

    /**
     * Returns a test coordinate.
     * @return 3D coordinate.
     */
    protected Coord3dDouble getTestCoordinate()
    {
        // Only the first test coordinate is used. It is converted from its own CRS to the detector
        // CRS, and null is returned if that conversion fails.
        if (params._testCoordinates == null)
            return null;

        try
        {
            return CRSTransform.transformCoordinate(params._testCoordinates[0], params._testCoordinatesCRS, DETECTOR_CRS);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Add a parameter to the response parameters.
     * @param intern internal name of the parameter.
     * @param extern external name of the parameter.
     */
    protected void addToResponseParameters (String intern, String extern)
    {
        // Does nothing when no response map is set.
        if (this.responseParameters == null)
            return;
        
        // The external name is stored as the value under the internal name.
        this.responseParameters.put(intern, extern);
    }
    
    //**************************************************************************
    
    // Run this main method to test the detector.
    public static void main(String[] args) throws Exception
    {
        try
        {
            // Initialize Orbit.
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            
            long startTime = System.currentTimeMillis();
            
            // Register the extension.
            DetectorExtension detectorExtension = new DetectorExtension ();
            detectorExtension.register();
            
            // Create a detector instance.
            TreeDetector detector = new TreeDetector();
            
            // Set the parameters.
            Map<String, Object> detectionParameters = new TreeMap ();
            Map<String, Object> responseParameters = new TreeMap ();
            
            // Opens a point cloud.
            String pointCloudPath = "D:\\DATA\\Sensor\\Sample 1\\point_cloud.opc";
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet dataSet = client.openDataSet(pointCloudPath);

            ArrayList<I_DataSet> dataSets = new ArrayList();
            dataSets.add(dataSet);
            
            long finishTime = System.currentTimeMillis();
            System.out.println(" **** Execution time: " + ((finishTime - startTime)/1000d));
            
            Start.exit(0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Start.exit(1);
        }
    }
}
