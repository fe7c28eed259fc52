/*
 * Builds a ground surface from a point cloud and writes a selection file that marks the points
 * above it, or, when keep-ground is set, the points on it. The public doClearGround opens the
 * cloud and derives a local CRS from the cloud's centre. It clips the cloud to any existing
 * selection file, then either processes the whole extent at once or tiles it into square sections
 * that each get a temporary selection file, merged at the end. The private overload computes the
 * ground DEM and wraps it in a GroundSelection formula. mergeSelectionFile ANDs a formula with an
 * existing selection file and swaps the result in through a ".merged" file.
 */
package com.torvibex.app.ext.feature_detection.ground;

import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.formula.LogicalAnd;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * Collection of static methods to implement the 'clear ground' action.
 */
public class Detector {

    /**
     * Main implementation to remove ground points.
     * @param fileName Point cloud to analyse
     * @param selectionFile file to store resulting selection
     * @param detector The GroundDetector instance
     * @return always true
     * @throws Exception if reading or writing the point cloud or the selection fails
     */
    protected static boolean doClearGround(String fileName, File selectionFile, GroundDetector detector) throws Exception {
        boolean divideIntoSections = detector.params._divideIntoSections;
        double sectionSize = detector.params._sectionSize;

        GroundSelection ground;
        PointCloudReaderMR reader = (PointCloudReaderMR) OPCFile.createReader(fileName);
        String crs, localCRS;
        crs = DataSetCRS.getResourceCRS(fileName);
        // The local CRS is taken at the centre of the full, unclipped cloud, so every section
        // below shares the same crs and localCRS pair.
        localCRS = LocalGeoGraphicPlane.getLocalCRS(crs, reader.getPointBounds().getCenter3D());

        if (selectionFile.exists()) {
            Message.print(GroundDetector.MODULE, "Clip point cloud to selection: "+selectionFile.getAbsolutePath());
            // The reader is replaced by its clipped version, so the bounds read next are those of
            // the selection, not of the whole file.
            reader = reader.clipToSelection(new PointCloudSelectionParameters(selectionFile.getAbsolutePath()));
        }

        Message.print(GroundDetector.MODULE, "Clear ground of selection.");

        SpatialBounds pointCloudBounds = reader.getPointBounds();
        // Sections are used only when enabled and at least one horizontal extent reaches
        // sectionSize. With sectionSize 100, bounds of 80 by 120 are divided because Y is not
        // below 100, while 80 by 90 runs in one pass.
        if (divideIntoSections && !(pointCloudBounds.getSizeX() < sectionSize && pointCloudBounds.getSizeY() < sectionSize)) {
            detector.startNewTaskMonitor("Filtering ground...");
            Message.print(GroundDetector.MODULE, "Divide the selection into smaller sections.");

            // The temporary folder sits next to the selection file and is built with backslash
            // separators.
            String tempFolderName = selectionFile.getParent() + "\\temp\\";
            File folder = new File(tempFolderName);
            folder.mkdirs();

            // The count is the area ratio truncated to an int. For 250 by 150 with sectionSize 100
            // it is 2.5 * 1.5 = 3.75, giving 3 and a step of 1/3, while the loops below visit 3 x
            // positions by 2 y positions.
            double secionCount = (int) Math.abs((pointCloudBounds.getSizeX() / sectionSize) * ( (pointCloudBounds.getSizeY() / sectionSize)));
            double progressUpdateStep = 1 / secionCount;
            ArrayList<String> files = new ArrayList<>();
            int fileCount = 0;
            // A section starts at every x and y below the maximum, so the last section in each
            // direction can reach past the cloud bounds.
            for(double x = pointCloudBounds.getMinX(); x < pointCloudBounds.getMaxX(); x+=sectionSize){
                for(double y = pointCloudBounds.getMinY(); y < pointCloudBounds.getMaxY(); y+=sectionSize){
                    fileCount++;
                    // The break leaves only the inner y loop; the outer loop keeps stepping x, and
                    // each new column hits this check again at its first y.
                    if (detector.monitorStopOrCancel()) {
                        break;
                    }
                    detector.updateMonitorTo(fileCount * progressUpdateStep);

                    // Divide the selection into sub-selections
                    SpatialBounds bounds = SpatialBounds.fromXY(x, y, x+sectionSize, y+sectionSize);
                    // Numbering by fileCount keeps each section's temporary file name distinct.
                    String filename = tempFolderName + "selection" + fileCount + ".ops";

                    // Clear ground for sub-selections
                    PointCloudReaderMR readerTemp = (PointCloudReaderMR) OPCFile.createReader(fileName);
                    if (selectionFile.exists()) {
                        readerTemp = readerTemp.clipToSelection(new PointCloudSelectionParameters(selectionFile.getAbsolutePath()));
                    }
                    // Passing non-null bounds makes the overload reuse the monitor started above
                    // and compute the ground plane only inside this section.
                    GroundSelection groundTemp = doClearGround(detector, readerTemp, crs, localCRS, bounds);

                    if (groundTemp != null) {
                        PointAttribute attribute = GroundSelection.ATTRIBUTE_ABOVE_GROUND;
                        if (detector.params._keepGround) {
                            attribute = GroundSelection.ATTRIBUTE_IS_GROUND;
                        }
                        OPCFile.createSelectionFile(readerTemp.getFileName(), filename, attribute, groundTemp, detector.getProgressMonitor());
                        detector.finishTaskMonitorFinal();
                    }

                    // A section that was cancelled or had no ground writes no file, so only files
                    // that exist are collected for merging.
                    if(new File(filename).exists()) {
                        files.add(filename);
                    }
                }
            }

            // On cancel the method returns without merging or deleting the temporary files.
            if (detector.monitorCancel()) {
                return true;
            }

            //merge subSelections
            OPCFile.mergeSelectionFiles(fileName, files, selectionFile.getAbsolutePath(), null);
            for (String filePath: files){
                FileSystem.deleteFile(filePath);
            }
            FileSystem.deleteFile(tempFolderName);
        } else {
            Message.print(GroundDetector.MODULE, "Do not divide the selection into smaller sections.");
            // Null bounds make the overload start its own indeterminate monitor and pass the
            // classification lists to the ground plane computation.
            ground = doClearGround(detector, reader, crs, localCRS, null);

            if (ground != null) {
                // With an existing selection, the result keeps only points selected both before
                // and by the new formula.
                if (selectionFile.exists()) {
                    // The shiftDown and controlDown flags are only printed by mergeSelectionFile.
                    mergeSelectionFile(reader.getFileName(), selectionFile.getAbsolutePath(), ground, true, true, detector.getProgressMonitor());
                } else {
                    PointAttribute attribute = GroundSelection.ATTRIBUTE_ABOVE_GROUND;
                    if (detector.params._keepGround) {
                        attribute = GroundSelection.ATTRIBUTE_IS_GROUND;
                    }
                    OPCFile.createSelectionFile(reader.getFileName(), selectionFile.getAbsolutePath(), attribute, ground, detector.getProgressMonitor());
                }
                detector.finishTaskMonitorFinal();
            }
        }
        return true;
    }

    /**
     * Returns null when the monitor is stopped or cancelled, when no ground plane is computed, or
     * when it has no ground DEM; otherwise it returns a formula over the computed DEMs. It always
     * closes the reader once the DEMs are extracted.
     */
    private static GroundSelection doClearGround(GroundDetector detector, PointCloudReaderMR reader, String crs, String localCRS, SpatialBounds selectionBounds) throws Exception {
        // sections share the progress monitor started by the caller
        if (selectionBounds == null) {
            detector.startNewIndeterminateTaskMonitor("Filtering ground...");
        }

        // analysis parameters
        double dem_vertical_offset = detector.params._verticalOffset;
        double zMin_range_threshold = detector.params._groundThickness;
        double step_grid_size = detector.params._gridCellSize;
        Integer[] classificationInclude = detector.params._classificationInclude;
        Integer[] classificationExclude = detector.params._classificationExclude;

        if (selectionBounds != null) {
            Message.print(GroundDetector.MODULE, "Clear ground of selection.");
        }

        // Either list being non-null turns on classification filtering. Only the whole-cloud
        // branch passes the lists to the ground plane computation, but GroundSelection filters
        // points by them in both cases.
        boolean useClassification = classificationInclude != null || classificationExclude != null;

        // detect terrain
        if (detector.monitorStopOrCancel()) {
            return null;
        }
        RemoveGround removeGround;
        if (selectionBounds != null) {
            removeGround = RemoveGround.calculateGroundPlane(reader, crs, localCRS, selectionBounds, step_grid_size,
                    -9999.0, detector);
        } else {
            removeGround = RemoveGround.calculateGroundPlane(reader, crs, localCRS, step_grid_size, -9999.0,
                    useClassification, classificationInclude, classificationExclude, detector);
        }
        if (removeGround == null) {
            return null;
        }

        RasterImage zMinDEM = null;
        RasterImage rangeDEM = null;
        // When the check is off, both rasters stay null and GroundSelection then treats the DEM as
        // having candidate ground cells without scanning it.
        if(detector.params._checkIfThereIsGround){
            zMinDEM = removeGround.getZMinDEM();
            rangeDEM = removeGround.getRangeDEM();
        }
        RasterImage groundDEM = removeGround.getGroundDEM();
        reader.close();

        // This failure path finishes the task monitor itself before returning null.
        if (groundDEM == null){
            Message.print(GroundDetector.MODULE, "Could not find a ground DEM");
            detector.finishTaskMonitorFinal();
            return null;
        }

        // Create selection
        Message.print(GroundDetector.MODULE, "Vertical offset is " + dem_vertical_offset);
        if (detector.monitorStopOrCancel()){
            return null;
        }
        GroundSelection ground = new GroundSelection(crs, localCRS, selectionBounds, zMinDEM, rangeDEM, groundDEM, -9999.0, dem_vertical_offset, zMin_range_threshold, detector.params._keepGround, useClassification, classificationInclude, classificationExclude);
        return ground;
    }

    private static void mergeSelectionFile(String fileName, String selectionFile, AttributeFormula selection, boolean shiftDown, boolean controlDown, ProgressMonitor progressMonitor) throws Exception {
        String tempSelectFile = selectionFile+".merged";
        Message.print(GroundDetector.MODULE, "Merging selection to file '"+tempSelectFile+"'");
        Message.print(GroundDetector.MODULE, "Shift down? "+shiftDown);
        Message.print(GroundDetector.MODULE, "Control down? "+controlDown);
        // Compose the new selection
        AttributeFormula oldSelect = OPCFile.openSelectionFile(selectionFile);
        // A point is selected in the merged file only when the old selection and the new formula
        // both select it.
        AttributeFormula fullSelect = new LogicalAnd(oldSelect, selection);

        // The merged file stores a one-value attribute named Selection whose default is FALSE.
        PointAttribute attribute = new PointAttribute("Selection", "", 1, AttributeValue.FALSE);
        OPCFile.createSelectionFile(fileName, tempSelectFile, attribute, fullSelect, progressMonitor);

        // The old selection formula is closed before its file is released and deleted.
        oldSelect.close();
        // Remove the old selection
        Message.print(GroundDetector.MODULE, "Deleting the original file '"+selectionFile+"'");
        File oldFile = new File(selectionFile);

        try {
            FileMonitor.releaseFile(selectionFile);
        } catch (Exception e) {
            Message.printError(GroundDetector.MODULE, e, "Error while releasing file '" + selectionFile + "'");
        }

        // If the delete fails, the method returns leaving both the original file and the ".merged"
        // file on disk.
        boolean deleteOk = oldFile.delete();
        if (!deleteOk) {
            Message.printError(GroundDetector.MODULE, "Failed to delete file '" + selectionFile + "'");
            return;
        }
        Message.print(GroundDetector.MODULE, "Deleted file '" + selectionFile + "'");
        // Rename the temp file to the correct selection file name
        Message.print(GroundDetector.MODULE, "Renaming the merged file to '"+selectionFile+"'");
        // If the rename fails, the merged result remains only under the ".merged" name, since the
        // original was already deleted.
        boolean renameOK = FileSystem.renameFile(tempSelectFile, oldFile.getAbsolutePath());
        if (!renameOK) {
            Message.printError(GroundDetector.MODULE, "Unable to rename '"+tempSelectFile+"' to '"+selectionFile+"'");
            return;
        }
        Message.print(GroundDetector.MODULE, "Rename successfull");
    }
}
