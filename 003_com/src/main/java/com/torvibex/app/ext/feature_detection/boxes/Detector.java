/*
 * Accumulates point heights from a point cloud into a ZDistribution, finds top and/or bottom Z
 * levels in it, and wraps them with a 2D area into Box objects that are written to a results
 * dataset. One createZDistribution variant keeps only points that pass the classification filter
 * and lie inside a given region; the other reads every point of a file, optionally clipped by a
 * selection file, and also builds the box base outline from the points' XY. The two
 * detectBoxesFrom methods loop over pointers; for each one they clear zDistribution, rebuild it,
 * call detectBox, collect the resulting boxes and hand them all to createMultiSetResults.
 * zDistribution and selectionArea are shared state written by createZDistribution and read by
 * detectBox, so a distribution must be built or supplied before any Z lookup. Parameters, the
 * detector CRS and the progress monitor all come from boxDetector.
 */
package com.torvibex.app.ext.feature_detection.boxes;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Outline2D;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Detector {

    /**
     * Source of params, DETECTOR_CRS, pointCloud and the progress monitor; every method reads it,
     * so it must not be null.
     */
    private BoxDetector boxDetector;

    /**
     * Null until a createZDistribution call stores its result; the batch loops reset it to null
     * first so hasZDistribution reports on the current pointer only.
     */
    private ZDistribution zDistribution;
    /**
     * Written only by the file/selection variant of createZDistribution and read by
     * detectBox(boolean); a cancelled or failed run leaves the previous value in place.
     */
    private SpatialArea selectionArea;

    public Detector(BoxDetector boxDetector){
        this.boxDetector = boxDetector;
    }

    /**
     * Accepts an already built distribution, so detectBox(region, ...) can run without reading a
     * point cloud first.
     */
    public Detector(ZDistribution zDistribution, BoxDetector boxDetector){
        this.zDistribution = zDistribution;
        this.boxDetector = boxDetector;
    }

    /**
     * Reads each tile overlapping the region's bounds, drops points rejected by the classification
     * filter, and adds the Z of each point whose transformed XY falls inside the region path. On a
     * missing CRS, an unopenable file or a cancel, it returns without touching zDistribution. It
     * does not set selectionArea, so callers must pass the region to detectBox themselves.
     */
    protected void createZDistribution(String pointCloudFile, SpatialArea region, String crs, boolean showProgressMonitor) throws Exception {

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /*
         * Local point filter
         */

        // classification filter:
        Integer[] keepClassification = boxDetector.params.classificationInclude;
        Integer[] dropClassification = boxDetector.params.classificationExclude;
        // The filter is applied when either list is present; with both null every point is kept
        // without calling usePoint.
        boolean classificationFilter = (keepClassification != null || dropClassification != null) ? true: false;

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /*
         * Prepare memory objects
         */

        // prepare target CRS:
        String dataCRS = DataSetCRS.getResourceCRS(pointCloudFile);
        // Without the source CRS no transform can be built, so the method gives up and the stored
        // distribution stays as it was.
        if (dataCRS == null) {
            Message.print(BoxDetector.MODULE, "Failed to get CRS of pointcloud file '" + pointCloudFile + "'");
            return;
        }

        // open points file reader:
        OPCReader planMapOpc = OPCReader.openFile(pointCloudFile, false);
        if (planMapOpc == null) {
            Message.print(BoxDetector.MODULE, "Failed to open pointcloud file '" + pointCloudFile + "'");
            return;
        }

        // get baseBounds of region in target CRS:
        SpatialBounds baseBounds = new SpatialBounds();
        SPath basePath = region.getPath();
        // The bounding box only limits which tiles are read; the exact inside test uses baseArea
        // built from the same path.
        basePath.addBounds(baseBounds);
        Area baseArea = new Area(basePath);

        // get a CloudPointList read request object:
        CloudPointList pointBuffer = new CloudPointList(null);

        // prepare a coordinates internal 3D cloudPointCoordTransform:
        CRSTransform cloudPointCoordTransform
                = new CRSTransform(dataCRS, crs);

        // read tile index list:
        TileIndex[] tileIndexList = planMapOpc.getTileIndexesBox2D(dataCRS, crs, baseBounds, 0.0);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /*
         * Compute z distribution
         */

        // create selection area as list of coordinates:
        SpatialArea selectionAreaLoc = new SpatialArea(basePath);

        // compute z distribution:
        ZDistribution zDistributionLoc = new ZDistribution(selectionAreaLoc.getBounds().getCenterZ(), boxDetector.params._sliceThickness);
        if(showProgressMonitor) {
            boxDetector.startNewTaskMonitor("Getting Z distribution");
        }
        // Fraction of the bar per tile: with 4 tiles it is 0.25, and the monitor is set to 0,
        // 0.25, 0.5 and 0.75 before each tile. With no tiles the loop never runs and the
        // distribution stays empty.
        double taskTotal = 1.0d / tileIndexList.length;
        for (int i = 0; i < tileIndexList.length; i++) {
            // A cancel only breaks the loop; the reader is still closed below, and the check after
            // closing returns before anything is stored.
            if(boxDetector.monitorStopOrCancel()) {
                break;
            }

            if(showProgressMonitor) {
                boxDetector.updateMonitorTo(i * taskTotal);
            }

            // read points:
            pointBuffer.getList().clear();
            // pointBuffer is reused for every tile and is emptied just before each read.
            TileIndex tile = tileIndexList[i];
            planMapOpc.readTilePoints(tile, ReadRequest.READ_ALL, pointBuffer);

            for (CloudPoint p : (ArrayList<CloudPoint>) (ArrayList) pointBuffer.getList()) {

                if (classificationFilter) {
                    if (!PointCloudUtils.usePoint(p, keepClassification, dropClassification)) {
                        continue;
                    }
                }

                // Points are moved into the region's CRS first, because baseArea and baseBounds
                // are expressed in that CRS.
                Coord3dDouble pointCoordTransformed = cloudPointCoordTransform.transform(p.getCoordinate());
                // Only X and Y are tested against the region; any Z inside the footprint is
                // counted.
                if (baseArea.contains(pointCoordTransformed.getX(), pointCoordTransformed.getY())) {
                    zDistributionLoc.add(pointCoordTransformed.getZ());
                }
            }
        }
        // Closed before the cancel check so the reader is released on both the cancelled and the
        // normal path.
        planMapOpc.close();
        if(boxDetector.monitorStopOrCancel()) {
            return;
        }
        if(showProgressMonitor) {
            boxDetector.startNewIndeterminateTaskMonitor("Creating box");
        }
        zDistributionLoc.orderSlicesByZ(boxDetector);

        // Stored only at the very end, so an aborted run never leaves a partly filled distribution
        // visible.
        this.zDistribution = zDistributionLoc;
    }

    /**
     * Reads all tiles of the file, or of the part clipped to selectionFile, in DETECTOR_CRS with
     * no classification or area test, collecting every Z and every XY. It overwrites the shared
     * _boxOption with get_top_bottom, a change that stays in params for later calls. After the
     * distribution is stored it derives selectionArea from the XY outline. taskTotal is this
     * call's share of the caller's progress bar.
     */
    protected void createZDistribution(String pointCloudFile, String selectionFile, double taskTotal, String progressMonitorMessage) throws Exception {

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /*
         * Prepare memory objects
         */

        // prepare target CRS:
        String dataCRS = DataSetCRS.getResourceCRS(pointCloudFile);
        if (dataCRS == null) {
            Message.print(BoxDetector.MODULE, "Failed to get CRS of pointcloud file '" + pointCloudFile + "'");
            return;
        }

        // open points file reader:
        PointCloudReaderMR readerMR = OPCReader.openFile(pointCloudFile, false);
        if (readerMR == null) {
            Message.print(BoxDetector.MODULE, "Failed to open pointcloud file '" + pointCloudFile + "'");
            return;
        }

        // Clip point cloud to selection
        if(selectionFile != null) {
            try {
                // If clipping throws, the trace is printed and the unclipped reader is kept, so
                // the whole file is used for this box.
                readerMR = readerMR.clipToSelection(new PointCloudSelectionParameters(selectionFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // get baseBounds of region in target CRS:
        SpatialBounds baseBounds = readerMR.getPointBounds();
        // Bounds are moved into DETECTOR_CRS so the tile query, the center Z and the transformed
        // points all share one CRS.
        baseBounds =  baseBounds.transformToCRS(dataCRS ,boxDetector.DETECTOR_CRS);

        //override box option so as to get both top and bottom
        boxDetector.params._boxOption = ParamsDefinition.BOX_OPTION_3_GET_TOP_BOTTOM;

        // get a CloudPointList read request object:
        CloudPointList pointBuffer = new CloudPointList(null);

        // prepare a coordinates internal 3D cloudPointCoordTransform:
        CRSTransform cloudPointCoordTransform
                = new CRSTransform(dataCRS, boxDetector.DETECTOR_CRS);

        // read tile index list:
        TileIndex[] tileIndexList = readerMR.getTileIndexesBox2D(dataCRS, boxDetector.DETECTOR_CRS, baseBounds, 0.0);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /*
         * Compute z distribution
         */

        // compute z distribution:
        //there is no selection region to provide center Z
        ZDistribution zDistributionLoc
                = new ZDistribution(baseBounds.getCenterZ(), boxDetector.params._sliceThickness);

        // 2D points used to compute the box base outline
        List<Coord2dDouble> boxBasePoints = new ArrayList<>();

        // share of the task total for each tile
        double tileTaskTotal = taskTotal / tileIndexList.length;
        for (int i = 0; i < tileIndexList.length; i++) {
            if(boxDetector.monitorStopOrCancel()) {
                break;
            }

            // The first tile adds nothing, so n tiles advance the bar by only n-1 shares:
            // taskTotal 0.25 over 5 tiles gives steps of 0.05 and a total of 0.2.
            if(i > 0){
                boxDetector.updateMonitorBy(tileTaskTotal);
            }

            // read points:
            pointBuffer.getList().clear();
            TileIndex tile = tileIndexList[i];
            readerMR.readTilePoints(tile, ReadRequest.READ_ALL, pointBuffer);

            // Every point contributes both its Z and its XY, so boxBasePoints grows with the point
            // count of the file or selection.
            for (CloudPoint p : (ArrayList<CloudPoint>) (ArrayList) pointBuffer.getList()) {
                Coord3dDouble pointCoordTransformed = cloudPointCoordTransform.transform(p.getCoordinate());//<=== get all
                zDistributionLoc.add(pointCoordTransformed.getZ());

                boxBasePoints.add(new Coord2dDouble(pointCoordTransformed.getX(), pointCoordTransformed.getY()));
            }

        }

        readerMR.close();
        // After a cancel zDistribution stays as the caller left it, which the batch loops set to
        // null, and selectionArea is not updated.
        if(boxDetector.monitorStopOrCancel()) {
            return;
        }

        // The batch over pointer files passes null when it runs several boxes, so no per-box
        // indeterminate task replaces the overall bar.
        if(progressMonitorMessage != null) {
            boxDetector.startNewIndeterminateTaskMonitor(progressMonitorMessage);
        }
        zDistributionLoc.orderSlicesByZ(boxDetector);

        if(boxDetector.monitorStopOrCancel()) {
            return;
        }
        this.zDistribution = zDistributionLoc;

        // The tolerance is 10% of the XY diagonal of the bounds: a 30 by 40 extent has a diagonal
        // of 50, so the tolerance is 5.0.
        double tolerance = 0.1d * Math.sqrt(Math.pow(baseBounds.getSizeX(), 2) + Math.pow(baseBounds.getSizeY(), 2));
        SPath basePath = Outline2D.getOutline(boxBasePoints, tolerance, boxDetector.getProgressMonitor());

        // True keeps the traced outline as the box footprint; false replaces it with a rectangle
        // enclosing that outline.
        if(boxDetector.params._getSelectionOutline){
            //set detected outline
            selectionArea = new SpatialArea(basePath);
        }
        else{ //get and set rectangle
            SPath enclosingRectangle = Outline2D.getEnclosingRectangle(basePath, boxDetector.getProgressMonitor());
            selectionArea = new SpatialArea(enclosingRectangle);
        }
    }

    /**
     * Searches the top only for get_top and get_top_bottom and returns null for every other
     * option, get_top_coord included.
     */
    protected Double getTopZ(){
        Double topZValue;
        if(Strings.equals(boxDetector.params._boxOption, ParamsDefinition.BOX_OPTION_1_GET_TOP)
                || Strings.equals(boxDetector.params._boxOption, ParamsDefinition.BOX_OPTION_3_GET_TOP_BOTTOM)){
            topZValue = zDistribution.findTopZ(boxDetector.params._slicePtsMin, boxDetector.params._gapMax);
            Message.print(BoxDetector.MODULE, "Top Z found at: " + topZValue);
        }
        else{
            topZValue = null;
            Message.print(BoxDetector.MODULE, "Top Z not analyzed.");
        }
        return topZValue;
    }

    /**
     * Counterpart of getTopZ: searches the bottom only for get_bottom and get_top_bottom,
     * otherwise returns null.
     */
    protected Double getBottomZ(){
        Double bottomZValue;
        if(Strings.equals(boxDetector.params._boxOption, ParamsDefinition.BOX_OPTION_2_GET_BOTTOM)
                || Strings.equals(boxDetector.params._boxOption, ParamsDefinition.BOX_OPTION_3_GET_TOP_BOTTOM)){
            bottomZValue = zDistribution.findBottomZ(boxDetector.params._slicePtsMin, boxDetector.params._gapMax);
            Message.print(BoxDetector.MODULE, "Bottom Z found at: " + bottomZValue);
        }
        else{
            bottomZValue = null;
            Message.print(BoxDetector.MODULE, "Bottom Z not analyzed.");
        }
        return bottomZValue;
    }

    /**
     * Picks which levels to search from _boxOption: the top for options 1, 3 and 4, the bottom for
     * options 2, 3 and 5. Any level not searched stays null. With highlightSelection the single
     * box is written to the results before the distribution attributes are added.
     */
    protected Box detectBox(SpatialArea region, boolean highlightSelection){
        Double topZValue = null;
        Double bottomZValue = null;
        String boxOption = boxDetector.params._boxOption;

        if(Strings.equals(boxOption, ParamsDefinition.BOX_OPTION_1_GET_TOP)
                || Strings.equals(boxOption, ParamsDefinition.BOX_OPTION_3_GET_TOP_BOTTOM)
                || Strings.equals(boxOption, ParamsDefinition.BOX_OPTION_4_GET_TOP_COORD)){
            topZValue = zDistribution.findTopZ(boxDetector.params._slicePtsMin, boxDetector.params._gapMax);
            Message.print(BoxDetector.MODULE, "Top Z found at: " + topZValue);
        }

        if(Strings.equals(boxOption, ParamsDefinition.BOX_OPTION_2_GET_BOTTOM)
                || Strings.equals(boxOption, ParamsDefinition.BOX_OPTION_3_GET_TOP_BOTTOM)
                || Strings.equals(boxOption, ParamsDefinition.BOX_OPTION_5_GET_BOTTOM_COORD)){
            bottomZValue = zDistribution.findBottomZ(boxDetector.params._slicePtsMin, boxDetector.params._gapMax);
            Message.print(BoxDetector.MODULE, "Bottom Z found at: " + bottomZValue);
        }


        // For example, with get_bottom_coord only bottomZValue is searched and topZValue reaches
        // the Box as null.
        Box box = new Box(region, topZValue, bottomZValue, boxOption);

        if(highlightSelection){
            createMultiSetResults(Arrays.asList(box));
        }

        box.addAttributes(zDistribution);

        return box;
    }

    /**
     * Uses the area from the file/selection variant of createZDistribution; it is null if only the
     * region variant has run.
     */
    protected Box detectBox(boolean highlightSelection){
        return detectBox(selectionArea, highlightSelection);
    }

    protected boolean hasZDistribution(){
        if(zDistribution != null ){
            return true;
        }

        return false;
    }

    /**
     * Returns true in every case, including an empty pointer list, a cancel, or no boxes found;
     * failures show only in the messages and the box count.
     */
    protected boolean detectBoxesFromPointCloudPointers(){
        PointCloudPointer[] pointCloudPointers = boxDetector.params._pointCloudPointers;
        if(pointCloudPointers == null || pointCloudPointers.length == 0){
            Message.print(BoxDetector.MODULE,"List of point cloud pointers is null or empty. " );
            return true;
        }


        Message.print(BoxDetector.MODULE,"Number of point cloud pointers received: " + pointCloudPointers.length + "." );
        boxDetector.startNewTaskMonitor("Creating box 1 of " + pointCloudPointers.length);
        // Each pointer gets an equal share of the bar: 4 pointers give 0.25, and pointer i starts
        // at i*0.25.
        double taskTotal = 1.0d / (1.0d * pointCloudPointers.length);

        List<Box> boxes = new ArrayList<>();

        for(int i = 0; i < pointCloudPointers.length; i++ ){

            if(boxDetector.monitorStopOrCancel()) {
                break;
            }

            boxDetector.updateMonitorTo(i * taskTotal);
            String progressMonitorMessage = "Creating box " + (i + 1) + " of " + pointCloudPointers.length;
            boxDetector.getProgressMonitor().setMessage(progressMonitorMessage);
            // With more than one pointer the message is dropped, so createZDistribution starts no
            // indeterminate task and the overall bar keeps running.
            if (pointCloudPointers.length > 1){
                progressMonitorMessage = null;
            }

            String pointCloudSelectionFile = pointCloudPointers[i].getPointCloudFile();

            // The CRS is taken from the first file when none is set yet; later files reuse it, so
            // every box is expressed in that first CRS.
            if(boxDetector.DETECTOR_CRS == null){
                try {
                    boxDetector.setPointCloudAndLocalCRS(pointCloudSelectionFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cleared so that a failed or cancelled build for this pointer is seen by
            // hasZDistribution instead of reusing the previous pointer's data.
            zDistribution = null;
            try {
                createZDistribution(pointCloudSelectionFile, null, taskTotal, progressMonitorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                // A pointer whose build throws is skipped and the loop goes on with the next one.
                continue;
            }

            if(boxDetector.monitorStopOrCancel()) {
                break;
            }

            Box detectedBox;
            // detectBox(false) keeps boxes from being written one by one; all of them are written
            // together after the loop.
            if(hasZDistribution() && (detectedBox = detectBox(false)) != null){
                detectedBox.addPointerAttributes(pointCloudPointers[i].getAttributes());
                boxes.add(detectedBox);
            }
        }

        Message.print(BoxDetector.MODULE,"Number of boxes created: " + boxes.size() + "." );

        createMultiSetResults(boxes);

        return true;
    }

    /**
     * Clips the detector's own point cloud file with each selection file in turn and builds one
     * box per selection. The message is always passed, so each box starts its own indeterminate
     * task after reading.
     */
    protected boolean detectBoxesFromSelectionPointers(){
        PointCloudSelectionPointer[] pointCloudSelectionPointers = boxDetector.params._pointCloudSelectionPointers;
        if(pointCloudSelectionPointers == null || pointCloudSelectionPointers.length == 0){
            Message.print(BoxDetector.MODULE,"List of point cloud selection pointers is null or empty. " );
            return true;
        }


        Message.print(BoxDetector.MODULE,"Number of point cloud selection pointers received: " + pointCloudSelectionPointers.length + "." );
        boxDetector.startNewTaskMonitor("Creating boxes");
        double taskTotal = 1.0d / (1.0d * pointCloudSelectionPointers.length);

        List<Box> boxes = new ArrayList<>();

        for(int i = 0; i < pointCloudSelectionPointers.length; i++ ){

            if(boxDetector.monitorStopOrCancel()) {
                break;
            }

            String progressMonitorMessage = "Creating box " + (i + 1) + " of " + pointCloudSelectionPointers.length;
            boxDetector.getProgressMonitor().setMessage(progressMonitorMessage);

            boxDetector.updateMonitorTo( i * taskTotal);

            String pointCloudSelectionFile = pointCloudSelectionPointers[i].getPointCloudSelectionFile();

            zDistribution = null;
            try {
                createZDistribution(boxDetector.pointCloud.getFileName(), pointCloudSelectionFile, taskTotal, progressMonitorMessage);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Box detectedBox;
            if(hasZDistribution() && (detectedBox = detectBox(false)) != null){
                detectedBox.addPointerAttributes(pointCloudSelectionPointers[i].getAttributes());
                boxes.add(detectedBox);
            }
        }

        Message.print(BoxDetector.MODULE,"Number of boxes created: " + boxes.size() + "." );

        createMultiSetResults(boxes);

        return true;
    }

    /**
     * The model definition is taken from the first box, so all boxes are written with that box's
     * schema. Boxes get feature IDs 1 to n in list order, and each one is converted from
     * DETECTOR_CRS to the output CRS when added to the project.
     */
    protected void createMultiSetResults(List<Box> boxes){
        if(boxes ==null || boxes.isEmpty()){
            return;
        }

        String targetFilename = boxDetector.params._targetFileName;
        String targetEPSGCode = boxDetector.params._targetCRS;
        String extensionDir = boxDetector.params._extensionDir;
        String boxOption = boxDetector.params._boxOption;

        ArrayList<String> fieldsToIncludeInFID = new ArrayList<>();
        String modelType = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        ModelDefinition modelDefinition = boxes.get(0).getModel(boxOption, modelType, fieldsToIncludeInFID).getDefinition();

        String crs;

        // A null or empty target CRS makes the results use the detector's CRS, so no reprojection
        // is requested.
        if(targetEPSGCode == null || targetEPSGCode.isEmpty()){
            crs = boxDetector.DETECTOR_CRS;
        }
        else{
            crs = targetEPSGCode;
        }

        DetectedProject project= new DetectedProject(modelDefinition, crs);
        project.setExtensionDirectory(extensionDir);
        project.setCreateCsvOutput(false);

        for(int i =0; i < boxes.size(); i++){
            // Feature IDs are set on the boxes themselves and start at 1.
            boxes.get(i).setFeatureID(i+1);
            project.addObject(boxes.get(i).getSpatialInformationObject(modelDefinition, modelType, fieldsToIncludeInFID, boxDetector.DETECTOR_CRS, crs));
        }

        MultisetWriteSimplified.addResultsToProjectDataSet(BoxDetector.FEATURE_TYPE, targetFilename, project );
    }
}
