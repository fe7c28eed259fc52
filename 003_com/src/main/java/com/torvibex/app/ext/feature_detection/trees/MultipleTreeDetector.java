/*
 * Runs the tree detector once for each position read from a vector file, then writes the results
 * to files. It writes one feature per tree, crown and trunk diameters as areas, trunk and tree
 * heights as lines, and, when per-tree selections are requested, merged selection and point cloud
 * files. detectMultipleTrees builds a single TreeDetector and one Detector around it and reuses
 * them for every position, so all results accumulate in detector.detector.detectedTrees. That list
 * is read back only after the loop over positions ends. main reads command-line arguments,
 * registers the detector extension, requests a license, and calls detectMultipleTrees with empty
 * parameter maps and no progress monitor.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MultipleTreeDetector {


    /**
     * Returns null without detecting anything when vectorPath is null or empty, or when the file
     * yields no coordinates. selectionPath must contain a '.', because every derived path keeps
     * the text before its last dot. pm may be null, and every progress call checks for that.
     */
    public static ArrayList<DetectedFeature> detectMultipleTrees(String pointcloudPath, String vectorPath, String selectionPath,
                                             Map<String,Object> detectionParameters, Map<String,Object> extraParameters,
                                                                 ProgressMonitor pm) throws Exception{
        if (vectorPath == null|| vectorPath.isEmpty()){
            Message.print(TreeDetector.logTag, "Detection of Multiple Trees: No valid vector file received.");
            return null;
        }
        Coord3dDouble[] coordinates = FileUtils.getCoordinates3DFromFile(vectorPath);
        // The vector file's own CRS is kept so that each position can be moved into the detector's
        // CRS inside the loop.
        String treeCoordinatesCRS = DataSetCRS.getResourceCRS(vectorPath);
        if (coordinates == null || coordinates.length == 0) {
            Message.print(TreeDetector.logTag,"Detection of Multiple Trees: No positions received.");
            return null;
        }

        //create TreeDetector
        TreeDetector td = new TreeDetector();
        // The point cloud is set on td before the Detector wraps it. The same td later supplies
        // DETECTOR_CRS and POINTCLOUD_CRS for the transforms and for the output CRS.
        td.setPointCloudAndLocalCRS(pointcloudPath);
        td.params.setDetectionParameters(detectionParameters);
        Detector detector = new Detector(td);

        ArrayList<String> selectionList = new ArrayList<>();
        String baseSelectionPath = null;
        File selectionFile = new File(selectionPath);
        File selectionDirectory;
        // Per-tree selections go into a sibling directory. For example, "out/trees.ovf" gives the
        // directory "out/trees_selections", the base path ".../trees_selections/trees.ovf", and
        // then "trees_0.ops", "trees_1.ops" and so on. mkdirs runs only when the directory is
        // missing.
        String directoryPath = selectionPath.substring(0, selectionPath.lastIndexOf(".")) + "_selections";
        selectionDirectory = new File(directoryPath);
        if (!selectionDirectory.exists()){
            selectionDirectory.mkdirs();
        }
        baseSelectionPath = selectionDirectory.getAbsolutePath() + "/" + selectionFile.getName();

        if (pm != null) {
            pm.newTask("Getting trees", 0, 1);
        }
        // Progress advances by 1/n per position. With 4 coordinates the positions reported are 0,
        // 0.25, 0.5 and 0.75, and finishTask closes the task.
        double percent = 1d/(1d*coordinates.length);
        for (int i = 0; i < coordinates.length; i++){
            if (pm != null) {
                pm.position(percent*i);
            }
            Message.print(TreeDetector.logTag, "Detection of Multiple Trees: Getting tree " + (i+1) + " of " + coordinates.length + ".");
            // Each position is transformed from the vector file's CRS into DETECTOR_CRS before
            // detection, so all trees are detected in one frame.
            Coord3dDouble coordinate = CRSTransform.transformCoordinate(coordinates[i], treeCoordinatesCRS,
                    td.DETECTOR_CRS);

            String currentSelectionPath = null;
            // The per-tree path is written into the shared params right before the call, so each
            // iteration replaces the previous value. The path is also kept in selectionList for
            // the merge after the loop.
            if (td.params._getSelection){
                currentSelectionPath = baseSelectionPath.substring(0,baseSelectionPath.lastIndexOf(".")) + "_" + i + ".ops";
                td.params._targetSelectionPath = currentSelectionPath;
                selectionList.add(currentSelectionPath);
            }

            //detect tree
            boolean detectionSuccessful = detector.detectTreeCharacteristics(coordinate, null, null, false, null, i,
                    false, null);

            // On failure, a failed tree built from the coordinate is added, so that position still
            // produces an entry in detectedTrees and therefore a feature in the output.
            if (!detectionSuccessful){
                Message.print(TreeDetector.logTag, "Detection of Multiple Trees: Detetion unsuccessful. ");
                detector.detector.addTree(Tree.createFailedTree(coordinate, null, null));
            } else {
                Message.print(TreeDetector.logTag, "Detection of Multiple Trees: Detetion successful.");
            }
        }
        if (pm != null) {
            pm.finishTask();
        }

        // Results go out in the requested target CRS, or in the point cloud's CRS when no target
        // CRS was given.
        String crs = td.params._targetCRS;
        if (crs == null){
            crs = td.POINTCLOUD_CRS;
        }

        ArrayList<DetectedFeature> detectedFeatures = new ArrayList<DetectedFeature>();
        List<SpatialArea> detectedCrownDiam = new ArrayList<SpatialArea>();
        List<SpatialArea> detectedTrunkDiam = new ArrayList<SpatialArea>();
        List<SpatialLine> detectedStalkHeight = new ArrayList<SpatialLine>();
        List<SpatialLine> detectedTreeHeight = new ArrayList<SpatialLine>();

        if (pm != null) {
            pm.newTask("Finishing up", 0, 1);
        }

        // When no trees were recorded, percent becomes Infinity, but the loop body never runs, so
        // the value is not used.
        percent = 1d/(1d*detector.detector.detectedTrees.size());
        for (int i = 0; i < detector.detector.detectedTrees.size(); i++){
            if (pm != null) {
                pm.position(percent*i);
            }

            // Every tree gives one feature transformed from DETECTOR_CRS to crs. The four geometry
            // getters may return null, and those trees are skipped, so each geometry list can be
            // shorter than the feature list and its indices need not match.
            detectedFeatures.add(detector.detector.detectedTrees.get(i).getFeature(td.DETECTOR_CRS, crs, DetectionFeature.MODEL_TYPE_ATTRIBUTES));
            CRSSpatialObject crownDiam = detector.detector.detectedTrees.get(i).getCrownDiameter(td.DETECTOR_CRS, crs);
            if (crownDiam != null){
                detectedCrownDiam.add((SpatialArea) crownDiam.getObject());
            }

            CRSSpatialObject trunkDiam = detector.detector.detectedTrees.get(i).getTrunkDiameter(td.DETECTOR_CRS, crs);
            if (trunkDiam != null){
                detectedTrunkDiam.add((SpatialArea) trunkDiam.getObject());
            }

            CRSSpatialObject stalkHeight = detector.detector.detectedTrees.get(i).getTrunkHeight(td.DETECTOR_CRS, crs);
            if (stalkHeight != null){
                detectedStalkHeight.add((SpatialLine) stalkHeight.getObject());
            }

            CRSSpatialObject treeHeight = detector.detector.detectedTrees.get(i).getTreeHeight(td.DETECTOR_CRS, crs);
            if (treeHeight != null){
                detectedTreeHeight.add((SpatialLine) treeHeight.getObject());
            }

        }

        if (pm != null) {
            pm.finishTask();
        }

        //print detected objects to an external file
        String crName = selectionPath.substring(0, selectionPath.lastIndexOf(".")) + "_crown_diameters.ovf";
        FileUtils.printAreas(detectedCrownDiam, crName, crs,null);

        String tdName = selectionPath.substring(0, selectionPath.lastIndexOf(".")) + "_trunk_diameters.ovf";
        FileUtils.printAreas(detectedTrunkDiam, tdName, crs, null);

        String shName = selectionPath.substring(0, selectionPath.lastIndexOf(".")) + "_trunk_heights.ovf";
        FileUtils.printLines(detectedStalkHeight, shName, crs, null);

        String thName = selectionPath.substring(0, selectionPath.lastIndexOf(".")) + "_tree_heights.ovf";
        FileUtils.printLines(detectedTreeHeight, thName, crs,null);

        // The features themselves are written to selectionPath, using the attribute model from
        // Tree.
        FileUtils.printFeatures(detectedFeatures, Tree.getModel(DetectionFeature.MODEL_TYPE_ATTRIBUTES),
                selectionPath, crs, null);

        // Merging happens only when per-tree selections were produced. The .ops files are combined
        // into stem.ops, and then the .opc files found in the selections directory are combined
        // into stem.opc, based on the detector's point cloud file.
        if (!selectionList.isEmpty()){
            String opsName = selectionPath.substring(0, selectionPath.lastIndexOf(".")) + ".ops";
            OPCFile.mergeSelectionFiles(pointcloudPath, selectionList, opsName, td.getProgressMonitor());

            //do the same for opc
            List<String> listOfOPCFiles = Utils.getListOfOPCFiles(directoryPath);
            String opcName = opsName.substring(0, opsName.lastIndexOf(".")) + ".opc";
            FileUtils.mergePointCloudFiles(detector.detector.pointCloud.getFileName(), opcName, listOfOPCFiles, pm);
        }

        Message.print(TreeDetector.logTag, "Detection of Multiple Trees: Number of detected trees: " + detectedFeatures.size() + ".");


        return detectedFeatures;
    }


    /**
     * Reads the arguments "testcoordinate" (the vector file of positions), "pointcloud" and
     * "target" (the selection/output path).
     */
    public static void main(String[] args) throws Exception {
        try {
            //Prepare script call
            Arguments arguments = new Arguments(args);
            // Init API
            Start.init(arguments);
            long time = System.currentTimeMillis();
            //Now it is time to init our library.
            DetectorExtension detectorExtension = new DetectorExtension();
            detectorExtension.register();
            String testcoordinates = arguments.getValue("testcoordinate");
            String pointcloud = arguments.getValue("pointcloud");
            String selectionPath = arguments.getValue("target");
            String targetPath = selectionPath.substring(0,selectionPath.lastIndexOf(".")) + ".ops";

            Map<String,Object> detectionParameters = new TreeMap<>();
            Map<String,Object> extraParameters = new TreeMap<>();

            //get the license
            LicenseRequest licenseRequest = DetectorManager.getSemiAutomatedLicenseRequest();

            // Without a license request, the tool prints a notice and calls Start.exit(0) before
            // any detection.
            if(licenseRequest==null){
                Message.print(TreeDetector.logTag,"No licence to run this tool.");
                Start.exit(0);
            }
            ArrayList<DetectedFeature> features = detectMultipleTrees(pointcloud, testcoordinates,  selectionPath,
                    detectionParameters, extraParameters, null);

            // Elapsed time is printed in seconds, as milliseconds divided by 1000.0.
            System.out.println(" ***** Features detected: " + features.size());
            System.out.println(" **** Execution time: " + (System.currentTimeMillis() - time)/1000.0);
            //exit
            Start.exit(0);
        } catch (Exception e) {
            // Any exception from setup or detection ends up here: the stack trace is printed and
            // the tool exits with code 1.
            e.printStackTrace();
            Start.exit(1);
        }
    }

}
