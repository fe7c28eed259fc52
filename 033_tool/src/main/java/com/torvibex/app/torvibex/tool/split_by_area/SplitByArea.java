/*
 * Splits a dataset into pieces by areas, either from the command line or from code. main reads the
 * options, checks the in-house license and hands a SplitByAreaOperation to the group dataset,
 * which does the per-group work. The exit code is 0 on success and 1 on any exception.
 * splitDataSetByAreas instead takes its areas from selected objects and builds one output dataset
 * per closed area. It uses the inherited DataSetSplit helpers to check for and delete existing
 * outputs.
 */
package com.torvibex.app.torvibex.tool.split_by_area;

import com.torvibex.app.torvibex.tool.dataset.DataSetSplit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;

public final class SplitByArea extends DataSetSplit {
    /**
     * Start.init runs before the license check and the split; any exception, including a malformed
     * number option, is logged and ends with exit code 1.
     */
    public static void main(final String[] arguments) {
        try {
            Arguments options;
            options = new Arguments(arguments);
            Start.init(options);
            LicenseManager.assertInhouse();
            runSplitByArea(options);
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("SplitByArea", e, "Error while splitting by area");
            Start.exit(1);
        }
    }

    /**
     * Only groupmodel, buffer and savemethod have defaults (1, 0.0 and 0); a malformed number
     * throws NumberFormatException up to main. The other options are passed on as read.
     */
    private static void runSplitByArea(Arguments options) throws Exception {
        SplitByAreaOperation operation;
        I_DataSet dataSet;
        I_DataSet groupDataSet;
        I_OrbitClient centralClient;
        String dataSetName;
        String groupDataSetName;
        short groupModel;
        String labelAttributeSet;
        String labelAttribute;
        double buffer;
        int saveMethod;
        String saveFormat;
        String saveFolder;

        dataSetName = options.getValue("dataset");
        groupDataSetName = options.getValue("groupdataset");
        // Parsed as a short, then widened to the long group model id that the operation takes.
        groupModel = Short.parseShort(options.getValue("groupmodel", "1"));
        labelAttributeSet = options.getValue("labelattributeset");
        labelAttribute = options.getValue("labelattribute");
        buffer = Double.parseDouble(options.getValue("buffer", "0.0"));
        saveMethod = Integer.parseInt(options.getValue("savemethod", "0"));
        saveFormat = options.getValue("saveformat");
        saveFolder = options.getValue("savefolder");

        Message.print("SplitByArea", "Splitting dataset '" + dataSetName + "'");
        Message.print("SplitByArea", "Group dataset '" + groupDataSetName + "' (buffer:" + buffer + ")");
        Message.print("SplitByArea", "Save folder '" + saveFolder + "'");

        centralClient = OrbitClientFactory.create();
        centralClient.open();

        dataSet = centralClient.openDataSet(dataSetName);
        groupDataSet = centralClient.openDataSet(groupDataSetName);

        // The operation receives dataset names, not opened datasets, and resolves both from the
        // group it runs against.
        operation = new SplitByAreaOperation(dataSetName, groupDataSetName, groupModel,
                labelAttributeSet, labelAttribute, buffer, saveMethod, saveFormat, saveFolder);
        // After the run, the datasets are closed in reverse order of opening, and then the client.
        groupDataSet.runOperation(operation);

        groupDataSet.close();
        dataSet.close();
        centralClient.close();
    }

    /**
     * Split an opened dataset by areas (DataSetSplit's MODE_AREA): one output dataset per closed
     * area of listObjectWrapper, named after the input with "_area" and the area number, holding
     * the objects of every model that overlap the area. Output names that already exist are only
     * listed in outputDatasetFileNames when geotoolsClient is null; otherwise they are replaced.
     *
     * @return true if the split is successful or cancelled
     */
    public static boolean splitDataSetByAreas(ArrayList<I_DataSet> outputDatasets, ArrayList<String> outputDatasetFileNames,
            I_OrbitClient inputWrapper, I_DataSet dataSet, File dataSetFile, File outputDirectoryFile,
            ArrayList<ObjectWrapper> listObjectWrapper, I_OrbitClient geotoolsClient, ProgressMonitor monitor) throws Exception {
        // Output names reuse the input's base name and extension. For example, if these give roads
        // and ovf, the third area becomes roads_area3.ovf in the output directory.
        String prefix = Files.trimExtension(dataSetFile.getName());
        String extension = Files.getExtension(dataSetFile.getName());
        ModelDefinition[] definitions = dataSet.getModelDefinitions();
        Legend inputLegend = dataSet.getLegend();
        // The monitor is optional; when given, the task is sized by the area count and positions
        // are 1-based.
        if (monitor != null) {
            monitor.newTask("Split areas", 0.0, listObjectWrapper.size());
        }
        for (int a = 0; a < listObjectWrapper.size(); a++) {
            // Cancelling returns true at once; outputs already added stay in outputDatasets.
            if (monitor != null && monitor.shouldCancel()) {
                return true;
            }
            if (monitor != null) {
                monitor.positionWithMessage(a + 1, "Split areas");
            }
            SPath areaPath = listObjectWrapper.get(a).getObject().getSpatialObject().getPath();
            // Only closed paths can form an area; others are warned about and produce no output
            // but keep their number, so area numbers in file names can have gaps.
            if (areaPath == null || !areaPath.isClosed()) {
                Message.printWarning("SplitByArea", "Area " + (a + 1) + " is not a closed path, skipped");
                continue;
            }
            // Built once per area and reused for every object test.
            Area area = new Area(areaPath);
            // Fresh models are made for each area, one per definition in the same order, so each
            // output holds only that area's objects.
            Model[] models = new Model[definitions.length];
            int objectCount = 0;
            for (int m = 0; m < definitions.length; m++) {
                Model input = dataSet.getModel(definitions[m].getId());
                models[m] = Model.create(definitions[m]);
                int geometry = definitions[m].getSpatialGeometry();
                for (int o = 0; o < input.getObjectCount(); o++) {
                    SpatialInformationObject object = input.getObject(o);
                    // Every object of every model is tested exactly; unlike splitGroup, there is
                    // no bounding-box prefilter here.
                    if (Areas.hasOverlap(areaPath, area, geometry, object.getSpatialObject())) {
                        models[m].addObject(object, true);
                        objectCount++;
                    }
                }
            }
            Message.print("SplitByArea", "Area " + (a + 1) + " holds " + objectCount + " objects");
            // Areas with no overlapping objects produce no dataset.
            if (objectCount == 0) {
                continue;
            }
            String resultName = new File(outputDirectoryFile, prefix + "_area" + (a + 1) + "." + extension).getPath();
            // When the inherited check reports that the result exists, only its name is recorded.
            // Otherwise any existing dataset is deleted before a new one is opened through
            // inputWrapper.
            if (resultDataSetAlreadyExists(geotoolsClient, resultName)) {
                outputDatasetFileNames.add(resultName);
                continue;
            }
            deleteDataSetIfAlreadyExists(geotoolsClient, resultName);
            I_DataSet result = inputWrapper.openDataSet(resultName);
            // A dataset that cannot be opened is skipped without a message.
            if (result == null) {
                continue;
            }
            result.setModels(models, false);
            // The legend file sits next to the result with the olg extension; the input legend is
            // copied, or an empty one is created when the input has none.
            result.setLegendFileName(Files.replaceExtension(resultName, "olg"));
            result.setLegend(inputLegend != null ? inputLegend.copy() : Legend.create());
            // The CRS is copied only when both descriptions exist and the input has a CRS;
            // otherwise the result keeps its own.
            if (dataSet.getDataSetDescription() != null && result.getDataSetDescription() != null
                    && dataSet.getDataSetDescription().getCRS() != null) {
                result.getDataSetDescription().setCRS(dataSet.getDataSetDescription().getCRS());
            }
            outputDatasets.add(result);
        }
        // Every exit from this method returns true; failures surface only as exceptions.
        return true;
    }
}
