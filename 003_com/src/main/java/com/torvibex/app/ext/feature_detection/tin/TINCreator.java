package com.torvibex.app.ext.feature_detection.tin;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.earcut.EarcutMethod;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.List;

/**
 * Triangulates areas into a TIN model and writes it with a descriptor carrying CRS and data type.
 */
public class TINCreator {
    public static String MODULE = "TINCreator";

    /**
     * This method creates TIN(s) from the given list of areas and prints output to the given file.
     *
     * @param areas areas.
     * @param crs CRS of the given areas.
     * @param outputFile Name of the file to save result to.
     * @param outputCRS Target CRS, in which result should be written.
     * @param monitor ProgressMonitor.
     * @throws Exception Exception
     */
    public static void createfromAreas(SpatialArea[] areas, String crs, String outputFile, String outputCRS, ProgressMonitor monitor) throws Exception {
        Message.print(MODULE, "Create TIN from areas.");

        // areas must be non-null; its length is read before any check.
        Message.print(MODULE, "Number of areas received: " + areas.length);

        //It is not possible to continue without CRS.
        if(crs==null){
            // Without a source CRS nothing is written.
            Message.print(MODULE, "Error: areas CRS is null.");
            return;
        }

        //Default CRS will be the area CRS.
        if (outputCRS == null){
            outputCRS = crs;
        }

        //Create new and empty model for saving created TINs to the output file later.
        Model tinModel = Model.create(TIN.createModelDefinition());

        // The whole output is typed from the first area's Z component. An empty array gives a
        // plain TIN with no objects.
        boolean isZ = false;
        for (int i = 0; i < areas.length; i++) {
            if(i==0){
                isZ = areas[i].getCoordinateModel().hasComponentZ();
            }

            if(monitor!=null && (monitor.shouldStop() || monitor.shouldCancel())) {
                break;
            }

            // Each part returned by the ear-cutting triangulation becomes its own area object.
            SPart[] arr = EarcutMethod.triangulatePolygon(areas[i].getPath());

            for (SPart part : arr) {
                if(monitor!=null && (monitor.shouldStop() || monitor.shouldCancel())) {
                    // This only leaves the inner loop; the check at the top of the outer loop then
                    // ends it.
                    break;
                }

                SpatialArea tinArea = new SpatialArea(SPath.fromPart(part));
                tinArea = (SpatialArea) tinArea.transformCRS(crs, outputCRS);

                // Ids are 1-based and consecutive, and no attributes are stored.
                tinModel.addObject(new SpatialInformationObject(1 + tinModel.getObjectCount(), tinArea, null), false);
            }
        }

        // A stop or cancel writes nothing, rather than a partial TIN.
        if(monitor!=null && (monitor.shouldStop() || monitor.shouldCancel())) {
            return;
        }

        Message.print(MODULE, "Printing TINs created to file: " + outputFile);

        MemoryDataSet ds = new MemoryDataSet(new DataSetDescription(outputFile), DataSetPermissions.FULL_EDITING, new Model[]{tinModel}, null);
        ds.saveFile(outputFile, false, false);

        //Setting CoordinateReferenceSystem
        DataSetDescription dsDescription = ds.getDataSetDescription();
        // CRS and data type are set only after the data file is saved, and reach disk through
        // ResourceDescriptor.writeFile.
        dsDescription.setCRS(outputCRS);
        if(isZ)
            dsDescription.setDataType("TIN3D");
        else
            dsDescription.setDataType("TIN");
        ResourceDescriptor.writeFile(outputFile, dsDescription, new ModelDefinition[]{tinModel.getDefinition()});

        ds.close();
    }

    /**
     * This method creates TIN from the given areas.
     *
     * @param inputFile Input file path, in which the areas will be read.
     * @param outputFile Name of the file to save result to.
     * @param outputCRS Target CRS, in which result should be written.
     * @param monitor ProgressMonitor.
     * @throws Exception Exception
     */
    public static void createFromAreas(String inputFile, String outputFile, String outputCRS, ProgressMonitor monitor) throws Exception {
        Message.print(MODULE, "Create TIN from areas.");

        Message.print(MODULE, "Getting areas from file: " + inputFile);

        //Get areas from the input areas file.
        List<SpatialArea> areas = null;
        try {
            // A failed read is only printed and then handled as "no areas".
            areas = FileUtils.getAreas("", inputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(areas == null || areas.isEmpty()){
            Message.print(MODULE, "No areas received.");
            return;
        }

        Message.print(MODULE, "Number of areas received: " + areas.size());

        String crs = null;
        try {
            //Getting CRS of the input areas.
            crs = DataSetCRS.getResourceCRS(inputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        createfromAreas(areas.toArray(new SpatialArea[areas.size()]), crs, outputFile, outputCRS, monitor);
    }

    /**
     * This method creates TIN from the given areas.
     *
     * @param inputFiles Input file paths, in which the areas will be read.
     * @param outputFile Name of the file to save result to.
     * @param outputCRS Target CRS, in which result should be written.
     * @param monitor ProgressMonitor.
     * @throws Exception Exception
     */
    public static void createFromAreas(String[] inputFiles, String outputFile, String outputCRS, ProgressMonitor monitor) throws Exception {
        Message.print(MODULE, "Create TIN from areas.");

        Message.print(MODULE, "Getting areas from " + inputFiles.length + " files.");

        // The output CRS defaults to the first input with a known CRS. Unlike the per-file lookup
        // below, a failure here propagates.
        if(outputCRS==null) {
            for (String inputFile : inputFiles) {
                String crs = DataSetCRS.getResourceCRS(inputFile);
                if(crs != null){
                    outputCRS = crs;
                    break;
                }
            }
        }

        List<SpatialArea> areas = new ArrayList<>();
        for(String inputfile : inputFiles){
            if(monitor!=null && (monitor.shouldStop() || monitor.shouldCancel())) {
                return;
            }

            Message.print(MODULE, "Getting areas from file: " + inputfile);

            //Get areas from the input areas file.
            List<SpatialArea> fileAreas = null;
            String fileCRS = null;
            try {
                fileAreas = FileUtils.getAreas(MODULE, inputfile);
                fileCRS = DataSetCRS.getResourceCRS(inputfile);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Add areas to existing areas
            if(fileAreas != null && fileCRS != null && !fileAreas.isEmpty()){
                for(SpatialArea fArea : fileAreas){
                    areas.add((SpatialArea) fArea.transformCRS(fileCRS, outputCRS));
                }
            }
        }

        if(areas.isEmpty()){
            Message.print(MODULE, "No areas received.");
            return;
        }

        Message.print(MODULE, "Number of areas received: " + areas.size());

        // All areas are already in outputCRS, so it is passed as both source and target.
        createfromAreas(areas.toArray(new SpatialArea[areas.size()]), outputCRS, outputFile, outputCRS, monitor);
    }

    public static void main(String[] args) {
        int exitCode = 0;
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);

            long start = System.currentTimeMillis();

            String inputFile = "D:\\DEV\\57 demo\\1.0\\generate_tin\\areas_2.ovf";
            String outputFile = "D:\\DEV\\57 demo\\1.0\\generate_tin\\areas_2_result_file.ovf";
            String outputCRS = null;

            DataSetCRS.getResourceCRS(inputFile);

            FileUtils.getAreas(MODULE, inputFile);

            TINCreator.createFromAreas(inputFile, outputFile, outputCRS, null);

            // Elapsed time is printed in seconds.
            System.out.println(" *** Execution time: " + (System.currentTimeMillis() - start)/1000d);

            Start.exit(exitCode);
        } catch ( Exception  e ) {
            e.printStackTrace();
            // Any exception ends the process with exit code 1.
            Start.exit(1);
        }
    }
}
