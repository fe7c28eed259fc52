/*
 * Turns 2D image segmentation rasters into point cloud selections, then into per-class result
 * files and, optionally, exported clusters. For each segmentation config and each image
 * segmentation, every segmentation file for that config is read, split into one boolean mask per
 * non-background class of interest, and projected onto the point cloud by a two-pass classifier
 * that writes an OPS selection file. Selections sharing config and class are merged into one file
 * per class, the per-image files are deleted, clusters are optionally built, and createResults
 * renames and exports everything. The selectionsByClass and clusters fields carry state from
 * getPointcloudSegmentations into createResults, so that method must run first; all parameters
 * come from detector.params and every loop polls the detector's monitor for stop or cancel.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.detector.model.ImageSegmentation;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.imageio.IIOTools;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * This is the class used to execute the actual detection algorithm. It is
 * instantiated and operated by the main <code>Detector</code>.
 *
 */
public class Detector {
    
    /**
     * Tag passed to Message.print; some messages below use
     * PointCloudFromSegmentation2DDetector.MODULE directly, which this field copies.
     */
    protected String MODULE = PointCloudFromSegmentation2DDetector.MODULE;
    
    /**
     * Number used in the images to identify background pixels, not to be taken 
     * in account (default of <b>0</b>).
     */
    protected static int BACKGROUND_CLASS = 0;
    
    /**
     * Owning detector, the single source of parameters, the point cloud file, the pointcloud and
     * detector CRSs and the progress monitor.
     */
    protected PointCloudFromSegmentation2DDetector detector;
    /**
     * Filled by mergeSelections with one entry per config and class pair whose merged file was
     * written; null until getPointcloudSegmentations reaches the merge step, and read by
     * createResults.
     */
    protected List<Selection> selectionsByClass;
    /**
     * Stays null unless clustering is enabled; createResults writes no project data sets when this
     * is null or empty.
     */
    protected List<Cluster> clusters;

    /**
     * Only stores the owner; no file or point cloud work happens until getPointcloudSegmentations
     * is called.
     */
    public Detector(PointCloudFromSegmentation2DDetector detector) {
        this.detector = detector;
    }

    protected void getPointcloudSegmentationsSAVE() {}
    
    
    /**
     * Process the image segmentations received in the detector configuration: 
     * <p>- A selection for each class of each segmentation is generated from the 
     * classification images. For each selection, any point of the point cloud 
     * that projects in an image pixel in those classes is retained, up to a 
     * specific point cloud density and if they are less than a maximum search 
     * distance from the segmentation center (this distance parameter is needed 
     * to get only the most relevant points of the scene). Selections are 
     * classified with the class number, and points in a selection will then be 
     * compared to the selection classes to further classify each point.</p>
     * <p>- Selections of the same segmentation class and coming from the same 
     * segmentation process are merged to get one single selection per class.</p>
     * <p>- If enabled, creates clusters for each selection.</p>
     */
    protected void getPointcloudSegmentations() {

        // All four parameters are read once here; segmentationConfigObjects is iterated without a
        // null check, so it must be set whenever segmentations is non-empty.
        String targetDir = detector.params._targetDirPath;
        ArrayList<SegmentationConfigObject> segmentationConfigObjects = detector.params._imageSegmentationConfigObjects;
        ImageSegmentation[] segmentations = detector.params._imageSegmentations;
        boolean getClusters = detector.params._getClusters;

        // Returning here leaves both fields null and skips createResults, so no output files are
        // produced.
        if (segmentations == null || segmentations.length == 0) {
            Message.print(MODULE, "No image segmentations received.");
            return;
        }

        Message.print(MODULE, "Number of segmentations received: " + segmentations.length);
        Message.print(MODULE, "Getting point cloud selection from image segmentations.");

        List<Selection> selectionsTmp = new ArrayList<Selection>();
        
        // Starts the monitor that the nested loops poll; a stop or cancel request ends all three
        // loops at their next check.
        detector.startNewTaskMonitor("Getting selections");

        for (int d = 0; d < segmentationConfigObjects.size() && !detector.monitorStopOrCancel(); d++) {

            SegmentationConfigObject detectorSegment = segmentationConfigObjects.get(d);

            // This index is the key used to ask each image segmentation for the files that belong
            // to this config.
            int sID = detectorSegment.getIndex();

            for (int s = 0; s < segmentations.length && !detector.monitorStopOrCancel(); s++) {

                ImageSegmentation segmentation = segmentations[s];

                String[] segmentationFiles = segmentation.getSegmentationFiles(sID);
                
                // An image segmentation with no files for this config adds no selections.
                if (segmentationFiles == null || segmentationFiles.length == 0) {
                    continue;
                }

                for (int c = 0; c < segmentationFiles.length && !detector.monitorStopOrCancel(); c++) {
                    // The current count of collected selections is passed as an offset so file
                    // names stay unique across calls; with 3 selections already collected, the
                    // next file is selection_4.ops.
                    List<Selection> images = createSelectionsFromSegmentation(
                            detectorSegment, 
                            segmentation, 
                            segmentationFiles[c], 
                            selectionsTmp.size(), 
                            targetDir
                            );
                    selectionsTmp.addAll(images);
                }
            }
        }

        Message.print(MODULE, "Number of selections created: " + selectionsTmp.size());

        // Combines the per-image selections so each config and class pair ends up with one file,
        // regardless of how many images contributed to it.
        selectionsByClass = mergeSelections(selectionsTmp, targetDir);

        if(selectionsByClass == null) {
            Message.print(MODULE, "Number of merged selections created: 0");
            return;
        }

        Message.print(MODULE, "Number of merged selections created: " + selectionsByClass.size());

        // delete the first selection files
        Message.print(MODULE, "Deleting first selection files.");

        // Every per-image file is removed once merging returns, whether or not its group produced
        // a merged file; the merged files carry the points from here on.
        for(Selection selection : selectionsTmp) {
            selection.deleteFile();
        }

        if(getClusters) {
            Message.print(MODULE, "Clustering points for each selection.");
            
            detector.startNewIndeterminateTaskMonitor("Clustering selection");

            clusters = new ArrayList<Cluster>();

            // Clusters are built per merged class selection and appended into one list, so cluster
            // order follows the order of selectionsByClass.
            for(int i = 0; i < selectionsByClass.size() && !detector.monitorStopOrCancel(); i++) {
                List<Cluster> clustersTmp = null;
                
                // Any exception from clustering is swallowed and treated like an empty result, so
                // it shows up only as a count of 0 in the log.
                try {
                    clustersTmp = ClusterSelection.clusterSelection(selectionsByClass.get(i), detector);
                } catch(Exception ex) {
                }

                if(clustersTmp == null || clustersTmp.isEmpty()) {
                    Message.print(MODULE, "Number of clusters created for segmentation class "+selectionsByClass.get(i).getSegmentationClass()+": 0");
                    continue;
                }

                Message.print(MODULE, "Number of clusters created for segmentation class "+selectionsByClass.get(i).getSegmentationClass()+": "+clustersTmp.size());

                clusters.addAll(clustersTmp);
            }

            Message.print(PointCloudFromSegmentation2DDetector.MODULE, "Total number of clusters created: "+clusters.size());
        }
        
        // Only monitorCancel ends the run here; a state where monitorStopOrCancel is true but
        // monitorCancel is false still reaches createResults, which then writes whatever was
        // gathered so far.
        if(detector.monitorCancel()) {
            return;
        }

        createResults();
    }

    /**
     * Merges all the selections of the same segmentation class and coming from 
     * the same detector
     */
    private List<Selection> mergeSelections(List<Selection> selections, String outputDir) {
        
        Message.print(MODULE, "Merging selection of the same segmentation class.");
        
        detector.startNewTaskMonitor("Merging selection");

        List<Selection> result = new ArrayList<Selection>();

        // Groups selections by config (compared with same) and class in one pass: each unmerged
        // entry collects all later unmerged matches and flags them. For example, classes [1, 2, 1]
        // from one config give groups {0, 2} and {1}, written as merged_selection_1.ops and
        // merged_selection_2.ops.
        for (int i = 0; i < selections.size() && !detector.monitorStopOrCancel(); i++) {

            Selection selection = selections.get(i);

            // Only later group members get flagged; the first member of a group is never flagged,
            // but the index never returns to it.
            if (selection.isMerged()) {
                continue;
            }

            ArrayList<String> selectionFiles = new ArrayList<String>();

            selectionFiles.add(selection.getFilePath());

            for (int f = i + 1; f < selections.size(); f++) {

                Selection imageSelection = selections.get(f);

                if (imageSelection.isMerged()) {
                    continue;
                }

                if (imageSelection.getSegmentationConfigObject().same(selection.getSegmentationConfigObject())
                        && imageSelection.getSegmentationClass() == selection.getSegmentationClass()) {
                    selectionFiles.add(imageSelection.getFilePath());
                    
                    imageSelection.setMerged();
                }
            }

            Message.print(MODULE, "Number of selection files to merge for class "
                    + selection.getSegmentationClass() + " from detector "
                    + selection.getSegmentationConfigObject().getDetectorName()
                    + " : " + selectionFiles.size());

            if(selectionFiles.isEmpty()) {
                continue;
            }

            // The number comes from the count of successful merges, so a failed merge does not
            // leave a gap: if group 2 fails, the next group reuses merged_selection_2.ops.
            String selectionName = "merged_selection_" + (result.size() + 1) + ".ops";
            String mergedSelectionFile = MultisetWriteAdvanced.getProjectTypeSelectionFile(new File(outputDir), false, selectionName).getPath();

            try {
                // Merges the member OPS files against the point cloud file into one selection;
                // failures are printed and then judged by whether the output file exists.
                OPCFile.mergeSelectionFiles(
                        detector.pointCloud.getFileName(),
                        selectionFiles,
                        mergedSelectionFile,
                        detector.getProgressMonitor()
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A group whose merged file is missing is dropped, so its class gets no output at all.
            if (new File(mergedSelectionFile).exists()) {
                // The merged selection takes its config and class from the first member of the
                // group, which every other member matches.
                result.add(new Selection(selection.getSegmentationConfigObject(), selection.getSegmentationClass(), mergedSelectionFile));
            }
        }
        
        return result;
    }

    /**
     * Returns a list of selections, one for each segmentation class of 
     * interest found in the segmentation file.
     */
    private List<Selection> createSelectionsFromSegmentation(
            SegmentationConfigObject params,
            ImageSegmentation imageSegmentation, 
            String imageSegmentationFile, 
            int offSet, 
            String outputDir
    ) {

        // The projection links pixel positions to world directions and supplies the camera
        // position used in writeSelectionFile.
        PhotoProjection photoProjection = imageSegmentation.getProjection();
        List<Selection> result = new ArrayList<Selection>();

        Message.print(PointCloudFromSegmentation2DDetector.MODULE, "Getting selection of segmentation file: " + imageSegmentationFile);

        BufferedImage img = null;
        try {
            // The decoded image is used only for its width and height; the class values come from
            // the band read below.
            img = ImageIO.read(new File(imageSegmentationFile));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An unreadable or unsupported image yields an empty list, and no selections are made for
        // that file.
        if (img == null) {
            return result;
        }

        int width = img.getWidth();
        int height = img.getHeight();
        
        Dimension imageDim = new Dimension();

        int[] iSamples = null;
        try {
            // Reads band 0 of the same file as one int per pixel, so the class numbers are exact
            // sample values rather than colour-converted pixels.
            iSamples = IIOTools.readBandSamplesAsInt32(imageSegmentationFile, 0, 0, imageDim);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Distinct non-background sample values, in the order they first appear in the image.
        int[] classes = getSegmentationClasses(iSamples);

        Message.print(PointCloudFromSegmentation2DDetector.MODULE, "Number of segmentation classes found: " + classes.length);

        // Reshapes the flat samples into height rows of width values, indexed [y][x] by
        // createClassMask.
        int[][] iSamples2d = Utils.convert2D(iSamples, height, width);
        
        File segmentationOutputDir = new File(outputDir);
        // The output directory is created once per file so the selection files below can be
        // written into it.
        if(!segmentationOutputDir.exists()) {
            segmentationOutputDir.mkdirs();
        }

        for(int i = 0; i < classes.length && !detector.monitorStopOrCancel(); i++) {

            int c = classes[i];

            // Classes whose label is not in the configured list of classes of interest get no
            // selection file.
            if (!isSegmentationClassOfInterest(params, c)) {
                continue;
            }

            boolean[][] classifierMask = createClassMask(c, iSamples2d);

            // Numbering continues from the caller's offset; with offset 4, the second class kept
            // here becomes selection_6.ops.
            String selectionName = "selection_" + (offSet + result.size() + 1) + ".ops";
            String selectionFile = MultisetWriteAdvanced.getProjectTypeSelectionFile(new File(outputDir), false, selectionName).getPath();

            writeSelectionFile(classifierMask, photoProjection, selectionFile, width, height);

            // Only classes whose selection file was actually written are returned.
            if (new File(selectionFile).exists()) {
                result.add(new Selection(params, c, selectionFile));
            }
        }
        
        return result;
    }

    /**
     * Collects distinct class values with a list lookup, so cost grows with pixel count times
     * class count. For samples [0, 3, 3, 1, 0, 3] the result is [3, 1], with 0 skipped as
     * background.
     */
    private static int[] getSegmentationClasses(int[] iSamples) {
        
        List<Integer> classes = new ArrayList<Integer>();

        for (int sample : iSamples) {
            if(sample == BACKGROUND_CLASS) { // do not take into account background
                continue;
            }
            
            if(!classes.contains(sample)) {
                classes.add(sample);
            }
        }

        int[] result = new int[classes.size()];
        
        for(int i = 0; i < classes.size(); i++) {
            result[i] = classes.get(i);
        }

        return result;
    }

    /**
     * Width is taken from the first row, so the input must be a non-empty rectangular array. For
     * class 3 and row [3, 1, 3], the mask row is [true, false, true].
     */
    private static boolean[][] createClassMask(int classNumber, int[][] iSamples2d) {

        boolean[][] result = new boolean[iSamples2d.length][iSamples2d[0].length];

        for (int y = 0; y < iSamples2d.length; y++) {
            for (int x = 0; x < iSamples2d[y].length; x++) {
                result[y][x] = iSamples2d[y][x] == classNumber;
            }
        }

        return result;
    }

    
    /**
     * Writes the selection for one class mask in two passes: classifier1 keeps points inside the
     * search footprint whose projection falls on mask pixels, and classifier2 refines that set
     * using points sampled from it; a temporary file carries the first pass.
     */
    private void writeSelectionFile(
            boolean[][] classifierMask, 
            PhotoProjection photoProjection, 
            String selectionFile, 
            int width, 
            int height
    ) {
        // The search distance bounds the ground footprint around the camera, pixel size sets the
        // sampling density of the second pass, and the include and exclude arrays filter points by
        // classification.
        double maxSearchDistance = detector.params._maxSearchDistance;
        double pointsDensity = detector.params._pixelSize;
        Integer[] classificationInclude = detector.params._classificationInclude;
        Integer[] classificationExclude = detector.params._classificationExclude;


        //Directions from the projection origin towards the image corners
        OPoint3D[] dirs = new OPoint3D[4];
        // Holders for the world directions of the four image corners, filled in place by
        // getDirectionWorld.
        for (int i = 0; i < dirs.length; i++) {
            dirs[i] = OPoint3D.create();
        }

        //Get the points at the corners of the image in world spatial coordinates
        photoProjection.getDirectionWorld(0, 0,0, dirs[0]);
        // Corners are taken in the order (0,0), (0,height), (width,height), (width,0), so
        // consecutive lines follow the image border around its edge.
        photoProjection.getDirectionWorld(0, 0,height, dirs[1]);
        photoProjection.getDirectionWorld(0, width,height, dirs[2]);
        photoProjection.getDirectionWorld(0, width,0, dirs[3]);

        //Creates points in detector CRS of the lines defined to create the projection
        CRSCoordinate crsPosition = photoProjection.getCRSPosition();
        // The camera position is moved into the detector CRS so the rays, the footprint polygon
        // and the sampled points all share one CRS.
        Coord3dDouble projectionOrigin = CRSTransform.transformCoordinate(
                crsPosition.getCoordinate(), 
                crsPosition.getCRS(), 
                detector.DETECTOR_CRS
        );

        OLine3D[] lines = new OLine3D[4];
        for (int i = 0; i < lines.length; i++) {
            // Each ray runs from the camera origin to the origin moved along one corner direction.
            lines[i] = OLine3D.fromCoordinates(projectionOrigin, Utils.moveCoordinate(projectionOrigin, dirs[i]));
        }

        //Creates the polygon that is used to set spatial constrains the selection
        SPath sPath = null;

        // check if the first three lines share a start point
        boolean areProjectionLinesCollinear = lines[0].getPoint1().isEqual(lines[1].getPoint1())
                || lines[0].getPoint1().isEqual(lines[2].getPoint1())
                || lines[1].getPoint1().isEqual(lines[2].getPoint1());

        // When any two of the first three rays share a start point, an axis-aligned rectangle
        // built from bounds sized by the search distance around the origin replaces the footprint
        // derived from the rays.
        if(areProjectionLinesCollinear) {

            SpatialBounds spatialBounds = SpatialBounds.fromCoordinate(projectionOrigin, maxSearchDistance, maxSearchDistance, 0.0);

            // Corners go min-min, min-max, max-max, max-min, forming a closed ring around the
            // bounds.
            SPart spart = SPart.fromCoordinates(
                new Coord2dDouble[]{
                    new Coord2dDouble(spatialBounds.getMinX(), spatialBounds.getMinY()),
                    new Coord2dDouble(spatialBounds.getMinX(), spatialBounds.getMaxY()),
                    new Coord2dDouble(spatialBounds.getMaxX(), spatialBounds.getMaxY()),
                    new Coord2dDouble(spatialBounds.getMaxX(), spatialBounds.getMinY())
                },
            true);

            sPath = SPath.fromPart(spart);

        } else {
            // Builds the 2D footprint from the four rays, limited by the search distance.
            sPath = Utils.getPath2D(lines, maxSearchDistance);
        }
        
        // This area restricts the first pass and its bounding box limits the point sampling in the
        // second pass.
        SpatialArea spatialArea = new SpatialArea(sPath);

        // Derives the first-pass file from the final name: "selection_3.ops" becomes
        // "selection_3_temp.ops" in the same directory.
        String tempFile = selectionFile.substring(0, selectionFile.lastIndexOf(".")) + "_temp.ops";

        ClassSelectionClassifier1 classifier1 = new ClassSelectionClassifier1(spatialArea, photoProjection, classifierMask, detector);

        try {
            // The first pass is written without a progress monitor; only the second pass reports
            // progress.
            OPCFile.createSelectionFile(
                detector.pointCloud.getFileName(),
                tempFile, 
                classifier1.getAttribute(),
                classifier1,
                null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        PointCloudReaderMR pcr = null;
        
        try {
            pcr = OPCReader.openFile(detector.pointCloud.getFileName(), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Clipping to the temporary selection makes the reader return only the points kept by
            // the first pass.
            pcr = pcr.clipToSelection(new PointCloudSelectionParameters(tempFile));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Samples the clipped points inside the footprint's bounding box at the configured
        // density, with classification filters applied and coordinates transformed from the
        // pointcloud CRS into the detector CRS.
        List<Coord3dDouble> clusteredPoints2D = PointCloudUtils.getCoordinatesBounds2D(
                pcr, 
                detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS,
                spatialArea.getBoundingBox(),
                pointsDensity,
                classificationInclude,
                classificationExclude
        );

        List<OPoint3D> clusteredPoints3D = new ArrayList<OPoint3D>();
        for (Coord3dDouble p : clusteredPoints2D) {
            // The sampled coordinates are wrapped as points for classifier2.
            clusteredPoints3D.add(OPoint3D.fromCoordinate(p, true));
        }

        // The second pass gets the camera origin, the sampled points and the first-pass
        // classifier, and writes the final selection file.
        ClassSelectionClassifier2 classifier2 = new ClassSelectionClassifier2(projectionOrigin, clusteredPoints3D, classifier1, detector);

        try {
            OPCFile.createSelectionFile(detector.pointCloud.getFileName(), selectionFile, classifier2.getAttribute(), classifier2, detector.getProgressMonitor());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both classifiers are closed only after the second pass, because classifier2 uses
        // classifier1.
        classifier1.close();
        classifier2.close();

        // Removes the first-pass file, so only the final selection remains on disk.
        FileUtils.deleteFile(tempFile);
    }

    
    /**
     * Creates the results files: OPS and OPC for the point selections and the 
     * project CSV file with detected clusters information, outlines, etc...
     */
    private void createResults() {

        // Output settings: the target directory receives all files, and targetCRS may be null, in
        // which case the pointcloud CRS is used further down.
        String targetDir = detector.params._targetDirPath;
        String extensionDir = detector.params._extensionDir;
        String targetCRS = detector.params._targetCRS;
        boolean getGroundOutline = detector.params._getGroundOutline;
        boolean get3DOutline = detector.params._get3DOutline;
       
        Message.print(MODULE, "Creating the results.");

        File selectionDirectory = new File(targetDir);

        if(!selectionDirectory.exists()) {
            selectionDirectory.mkdirs();
        }

        // Class files are written even when clustering produced nothing.
        if(selectionsByClass != null && !selectionsByClass.isEmpty()) {

            Set<Integer> classesWritten = new HashSet<Integer>();
            for (Selection selection : selectionsByClass) {
                if(detector.monitorStopOrCancel()) {
                    return;
                }

                File selectionFile = new File(selection.getFilePath());

                // Each merged selection is renamed to a file named after its class number, and an
                // OPC file is written beside it with the same base name. A class number already
                // written from another segmentation config also takes that config's detector name.
                String classFileName = "class_"+selection.getSegmentationClass()+".ops";
                // For example, class 2 from detectors A and then B gives class_2.ops and
                // class_2_B.ops; a third config that reuses a detector name would map to an
                // existing name.
                if(!classesWritten.add(selection.getSegmentationClass())) {
                    classFileName = "class_"+selection.getSegmentationClass()+"_"+selection.getSegmentationConfigObject().getDetectorName()+".ops";
                }
                String classFilePath = MultisetWriteAdvanced.getProjectTypeSelectionFile(selectionDirectory, false, classFileName).getPath();

                File destinationFile = new File(classFilePath);
                // Creates the parent directory chosen by getProjectTypeSelectionFile before the
                // rename moves the file into it.
                if(!destinationFile.getParentFile().exists()) {
                    destinationFile.getParentFile().mkdirs();
                }

                try {
                    FileSystem.renameFile(selectionFile.getAbsolutePath(), destinationFile.getAbsolutePath());
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

                // The OPC file sits beside the OPS with the same base name, e.g. class_2.ops and
                // class_2.opc.
                String opcFilePath = Files.replaceExtension(destinationFile.getAbsolutePath(), "opc");

                try {
                    FileUtils.createOPCfromOPS(
                            detector.pointCloud.getFileName(), 
                            destinationFile.getAbsolutePath(), 
                            opcFilePath, 
                            extensionDir, 
                            detector.getProgressMonitor()
                    );
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if(targetCRS == null) {
            // no target CRS has been set, use the point cloud CRS
            targetCRS = detector.POINTCLOUD_CRS;
        }

        // Without clusters, only the renamed class files and their OPC copies are produced.
        if(clusters == null || clusters.isEmpty()) {
            return;
        }

        // Three collections are filled in one loop: cluster attributes with CSV output, ground
        // outlines, and 3D outlines; the two outline collections share one model definition.
        DetectedProject dataToExport = new DetectedProject(Cluster.getModelDefinition(), targetCRS);
        dataToExport.setExtensionDirectory(extensionDir);
        dataToExport.setCreateCsvOutput(true);

        DetectedProject dataToExportOutlines = new DetectedProject(Cluster.getModelDefinitionOutlines(), targetCRS);
        dataToExportOutlines.setExtensionDirectory(extensionDir);

        DetectedProject dataToExportOutlines3D = new DetectedProject(Cluster.getModelDefinitionOutlines(), targetCRS);
        dataToExportOutlines3D.setExtensionDirectory(extensionDir);

        for(int i = 0; i < clusters.size(); i++) {
            if(detector.monitorStopOrCancel()) {
                return;
            }

            Cluster cluster = clusters.get(i);

            // IDs are 1-based in list order, and the same ID names each cluster's selection file
            // and point cloud file.
            cluster.setID(i+1);
            
            dataToExport.addObject(
                    cluster.getSpatialInformationObject(
                            dataToExport.getModelDefinition(),
                            detector.DETECTOR_CRS,
                            targetCRS
                    )
            );

            if(getGroundOutline) {
                dataToExportOutlines.addObject(
                        cluster.getSpatialInformationObjectOutline(
                                dataToExportOutlines.getModelDefinition(),
                                CoordinateModel.CM_2D,
                                detector.DETECTOR_CRS,
                                targetCRS
                        )
                );
            }

            if(get3DOutline) {
                dataToExportOutlines3D.addObject(
                        cluster.getSpatialInformationObjectOutline(
                                dataToExportOutlines3D.getModelDefinition(),
                                CoordinateModel.CM_3D,
                                detector.DETECTOR_CRS,
                                targetCRS
                        )
                );
            }

            // The same false flag is passed to both file-path helpers, so the selection and point
            // cloud files land in matching locations.
            boolean analysis = false;

            File selectionFile = MultisetWriteAdvanced.getProjectSelectionFile(selectionDirectory, analysis, cluster.getID());

            // Writes the cluster's OPS file; the OPC export runs only if that file exists, and any
            // export exception is ignored without a message.
            cluster.createSelection(selectionFile.getAbsolutePath(), detector);

            if(selectionFile.exists()) {

                File pointCloudFile = MultisetWriteAdvanced.getProjectPointCloudFile(selectionDirectory, analysis, cluster.getID());
                
                try {
                    FileUtils.createOPCfromOPS(
                            detector.pointCloud.getFileName(),
                            selectionFile.getAbsolutePath(),
                            pointCloudFile.getAbsolutePath(),
                            extensionDir,
                            detector.getProgressMonitor()
                    );
                } catch(Exception ex) {
                }
            }
        }

        // Cluster attribute objects are always added; the outline collections are added only when
        // their flag is set, with the fifth argument telling the ground call (false) from the 3D
        // call (true).
        MultisetWriteAdvanced.addResultsToProjectDataSet(
                detector.getFeatureType(),
                selectionDirectory, 
                false, 
                dataToExport
        );
        
        if(getGroundOutline) {
            MultisetWriteAdvanced.addOutlinesToProject(
                    detector.getFeatureType(),
                    selectionDirectory, 
                    -1, 
                    false,
                    false, 
                    dataToExportOutlines
            );
        }
        
        if(get3DOutline) {
            MultisetWriteAdvanced.addOutlinesToProject(
                    detector.getFeatureType(),
                    selectionDirectory, 
                    -1, 
                    false,
                    true, 
                    dataToExportOutlines3D
            );
        }
    }
    
    
    /**
     * A null array accepts every value, while an empty array accepts none. For [2, 6] and
     * classification 6 the result is true; for 5 it is false.
     */
    protected static boolean isClassOfInterest(Integer[] classesOfInterest, int classification) {
        
        if(classesOfInterest == null) {
            return true;
        }
        
        for(Integer c : classesOfInterest) {
            if(c.intValue() == classification) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Internal use: checks if a segmentation class is of interest to the detector.
     */
    private boolean isSegmentationClassOfInterest(SegmentationConfigObject segObj, int segCl) {

        // Here null and empty both mean no restriction, and matching is done by the label the
        // config gives to the class number.
        String[] classesOfInterest = detector.params._classesOfInterest;

        if(classesOfInterest == null || classesOfInterest.length == 0) { // it is not constrained per class of interest
            return true;
        }

        for(String c : classesOfInterest) {
            if(Strings.equals(c, segObj.getLabel(segCl))) {
                
                // Prints to standard output on every match, once per kept class per segmentation
                // file.
                System.out.println(" ******* IS CLASS OF INTEREST = "+c+"   == "+segObj.getLabel(segCl));
                
                return true;
            }
        }

        return false;
    }
}
