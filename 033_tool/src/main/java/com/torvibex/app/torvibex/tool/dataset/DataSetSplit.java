package com.torvibex.app.torvibex.tool.dataset;

import com.torvibex.app.torvibex.tool.split_by_area.SplitByArea;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tool used to split an input dataset : <br>
 * - To list of datasets with one dataset per model (mode MODE_MODEL)<br>
 * - To list of datasets with one dataset per attributeSet (mode
 * MODE_ATTRIBUTESET) <br>
 * - To list of datasets with one dataset per attribute value (mode
 * MODE_ATTRIBUTE) <br>
 * - By areas (mode MODE_AREA) <br>
 * 
 */
public class DataSetSplit {

    public static final String MODULE = "DataSetSplit";

    public static final int MODE_MODEL = 10;
    public static final int MODE_ATTRIBUTESET = 20;
    public static final int MODE_ATTRIBUTE = 30;
    public static final int MODE_AREA = 40;

    /**
     * Split the input dataset.
     * 
     * @param outputDatasets List of output datasets
     * @param outputDatasetFileNames File path of the output datasets already
     *        existing and not processed 
     * @param mode operating mode
     * @param inputWrapper client used to find or open the input dataset and
     *        to open the output datasets
     * @param inputFileName file name of the dataset to split
     * @param outputDirectory output directory
     * @param attributeName attribute name
     * @param listObjectWrapper Selected objects
     * @param geotoolsClient client for the output datasets; when null,
     *        already existing output datasets are skipped
     * @param monitor Process monitor
     * @return True if the split is successful
     */
    public static boolean split(ArrayList<I_DataSet> outputDatasets, ArrayList<String> outputDatasetFileNames,
            int mode, I_OrbitClient inputWrapper, String inputFileName, String outputDirectory,
            String attributeName, ArrayList<ObjectWrapper> listObjectWrapper, I_OrbitClient geotoolsClient,
            ProgressMonitor monitor) throws Exception {

        Message.print(MODULE, "Splitting '" + inputFileName + "'");

        // Find the dataset if already opened, otherwise open it
        I_DataSet dataSet = inputWrapper.findDataSet(inputFileName);
        // The sibling legend is only looked for when the dataset is opened here. A dataset that is
        // already open keeps the legend it has.
        if (dataSet == null) {
            dataSet = inputWrapper.openDataSet(inputFileName);
            if (dataSet != null) {
                // Try to find a sibling legend (not for MODE_AREA)
                if (mode != MODE_AREA) {
                    // Default legend name by changing the extension of the
                    // input filename
                    String legendFileName = Files.replaceExtension(
                        inputFileName, "olg");

                    // Search & open the legend
                    Message.print(MODULE, "Trying sibling legend '"
                        + legendFileName + "'");
                    if (FileSystem.exists(legendFileName)) {
                        Legend legend = LegendStore
                            .readLegend(legendFileName);
                        // A legend file that cannot be read leaves the dataset without a new
                        // legend, and the split still goes on.
                        if (legend != null) {
                            dataSet.setLegend(legend);
                            Message.print(MODULE,
                                "Legend succesfully opened.");
                        }
                    }
                }
            }
        }

        // Split the dataset
        return splitDataSet(outputDatasets, outputDatasetFileNames, mode,
            inputWrapper, dataSet, outputDirectory, attributeName,
            listObjectWrapper, geotoolsClient, monitor);
    }

    /**
     * Split an already opened dataset.
     * 
     * @param outputDatasets
     * @param outputDatasetFileNames
     * @param mode
     * @param inputWrapper
     * @param dataSet
     * @param outputDirectory
     * @param attributeName
     * @param listObjectWrapper
     * @param geotoolsClient
     * @param monitor
     * @return True if the split is successful or cancelled
     * @throws Exception
     */
    private static boolean splitDataSet(ArrayList<I_DataSet> outputDatasets,
            ArrayList<String> outputDatasetFileNames, int mode,
            I_OrbitClient inputWrapper, I_DataSet dataSet,
            String outputDirectory, String attributeName,
            ArrayList<ObjectWrapper> listObjectWrapper, I_OrbitClient geotoolsClient,
            ProgressMonitor monitor) throws Exception {

        // Null when the input could not be found or opened.
        if (dataSet == null) {
            Message.printError(MODULE, "No input dataset!");
            return false;
        }

        // Output initialization
        File dataSetFile = new File(dataSet.getDataSetName());
        File outputDirectoryFile = new File(outputDirectory);
        // When the output path names an existing file, its parent directory is used instead, so a
        // dataset file path can be given as the output location.
        if (outputDirectoryFile.isFile()) {
            outputDirectoryFile = outputDirectoryFile.getParentFile();
        }
        if (!outputDirectoryFile.exists()) {
            outputDirectoryFile.mkdirs();
        }
        // Checked again because mkdirs may fail or the path may name something that is not a
        // directory.
        if (!outputDirectoryFile.exists() || !outputDirectoryFile.isDirectory()) {
            Message.printError(MODULE,
                "Output directory doesn't exist or is not a directory.");
            return false;
        }

        // Check if the input dataset is properly open
        if (!dataSet.isLocal() || dataSet.isClosed()) {
            Message.printError(MODULE,
                "Input dataset is not local or not properly opened.");
            return false;
        }

        // Operating mode : SplitByArea (specific)
        if (mode == MODE_AREA) {
            // MODE_AREA is handled elsewhere, before the per-model loop, and takes its output
            // names from dataSetFile.
            return SplitByArea.splitDataSetByAreas(outputDatasets, outputDatasetFileNames,
                inputWrapper, dataSet, dataSetFile,
                outputDirectoryFile, listObjectWrapper, geotoolsClient, monitor);
        }

        // Prepare the operating modes MODE_MODEL, MODE_ATTRIBUTESET,
        // MODE_ATTRIBUTE
        String outputFileNamePrefix = Files.trimExtension(dataSetFile.getName());
        String outputFileNameExtension = Files.getExtension(dataSetFile.getName());
        DataSetDescription inputDataSetDescription = dataSet
            .getDataSetDescription();
        ModelDefinition[] inputModelDefinitionTable = dataSet
            .getModelDefinitions();

        // The monitor is optional; a null monitor means no progress and no cancelling.
        if (monitor != null) {
            monitor.newTask("Split models", 0.0,
                inputModelDefinitionTable.length);
        }

        // Loop on each model
        for (int k = 0; k < inputModelDefinitionTable.length; k++) {

            if (monitor != null && monitor.shouldCancel()) {
                // Cancelling returns true, not false. Datasets produced for earlier models remain
                // in outputDatasets.
                return true;
            }
            if (monitor != null) {
                monitor.positionWithMessage(k + 1, "Split models");
            }

            // Get the current model
            long modelId = inputModelDefinitionTable[k].getId();
            Model modelOperate = dataSet.getModel(modelId);

            // Id reset
            ModelDefinition def2 = modelOperate.getDefinition().copy();
            // The output model always gets id 1, and the legend setup copy below is given the same
            // id so that the legend in the output dataset refers to that model.
            def2.setId(1);
            def2.setName(modelOperate.getDefinition().getName());
            def2.setUserName(modelOperate.getDefinition().getUserName());
            
            // Copy the model
            Model inModel = modelOperate;
            // outModel is only written in MODE_MODEL; the other modes split modelOperate.
            Model outModel = Model
                .create(def2);
            for (int i = 0; i < inModel.getObjectCount(); i++) {
                SpatialInformationObject sde = inModel.getObject(i);
                // The input model's objects are added as they are, without copying them.
                outModel.addObject(sde, true);
            }

            // Legend : filter for this modelOperate
            LegendSetup legendSetupForCurrentModel = dataSet.getLegend()
                    .getForModel(modelId);
                LegendSetup copyLsfcm = null;
                if (legendSetupForCurrentModel != null) {
                        copyLsfcm = legendSetupForCurrentModel.copy();
                        // The legend copy is re-keyed to def2's id (1) only in the model mode. In
                        // the attribute set and attribute modes the output models keep the input
                        // model id, and so does the legend copy.
                        if (mode == MODE_MODEL) {
                            copyLsfcm.setModelId(def2.getId());
                        }
                }

            try {
                
                switch (mode) {
                    case MODE_MODEL: 
                        String modePrefix = " - ";
                
                        // For example, model 3 with user name "Streets" on input "roads.shp" gives
                        // "roads - model3 Streets.shp".
                        String modeNameTmp = modePrefix
                            + "model" + modelId + " " 
                            + outModel.getDefinition().getUserName();
                        Message.print(MODULE, "Model Operation Name : "
                            + modeNameTmp);
                        String resultDataSetNameModel = outputDirectoryFile
                            .getPath()
                            + File.separator
                            + outputFileNamePrefix
                            + modeNameTmp
                            + "." + outputFileNameExtension;
                
                        // Throws IOException when the built name escapes the output directory. The
                        // exception is caught below and ends the whole split with false.
                        checkInsideDirectory(outputDirectoryFile,
                            resultDataSetNameModel);

                        // Check if the output dataset already exists
                        boolean alreadyExists = resultDataSetAlreadyExists(
                            geotoolsClient, resultDataSetNameModel);
                        // Existing files are only recorded by name and are not opened or
                        // rewritten. This happens only when geotoolsClient is null; see
                        // resultDataSetAlreadyExists.
                        if (alreadyExists) {
                            outputDatasetFileNames.add(resultDataSetNameModel);
                        } else {
                            // When geotoolsClient is not null, any existing file with this name is
                            // closed and deleted first, so it is overwritten.
                            I_DataSet resultDataSetModel = copyModelToDataSet(
                                geotoolsClient, inputWrapper, resultDataSetNameModel,
                                outModel, copyLsfcm,
                                inputDataSetDescription);
                            if (resultDataSetModel != null) {
                                outputDatasets.add(resultDataSetModel);
                            }
                        }
                    break;
                
                case MODE_ATTRIBUTESET:
                    ArrayList<Model> listModelAS = splitModelByAttributeSets(modelOperate);
                    Message.print(MODULE, "Source model " + modelId
                        + " split into " + listModelAS.size());
                
                    for (int k1 = 0; k1 < listModelAS.size(); k1++) {
                        modelOperate = listModelAS.get(k1);
                        ModelDefinition modelDefinitionOperate = modelOperate
                            .getDefinition();
                        modePrefix = " - ";
                        // For example, "roads - model3 Streets - set2 Names.shp", taken from the
                        // first and only attribute set of each split model.
                        modeNameTmp = modePrefix
                            + "model" + modelId + " "
                            + modelDefinitionOperate.getUserName()
                            + " - "
                            + "set"
                            + modelDefinitionOperate.getAttributeSet(0).getId()
                            + " "
                            + modelDefinitionOperate.getAttributeSet(0).getUserName();
                        Message.print(MODULE, "Attribute Set Mode Name : "
                            + modeNameTmp);
                        String resultDataSetNameSet = outputDirectoryFile
                            .getPath()
                            + File.separator
                            + outputFileNamePrefix
                            + modeNameTmp
                            + "."
                            + outputFileNameExtension;
                
                        checkInsideDirectory(outputDirectoryFile,
                            resultDataSetNameSet);

                        // Check if the output dataset already exists
                        alreadyExists = resultDataSetAlreadyExists(
                            geotoolsClient, resultDataSetNameSet);
                        if (alreadyExists) {
                            outputDatasetFileNames.add(resultDataSetNameSet);
                        } else {
                            I_DataSet resultDataSetSet = copyModelToDataSet(
                                geotoolsClient, inputWrapper, resultDataSetNameSet,
                                modelOperate, copyLsfcm,
                                inputDataSetDescription);
                            if (resultDataSetSet != null) {
                                outputDatasets.add(resultDataSetSet);
                            }
                        }
                    }
                    break;
                
                case MODE_ATTRIBUTE:
                
                    ArrayList<Model> listModel = splitModelByAttributeSets(modelOperate);
                    Message.print(MODULE, "Source model " + modelId
                        + " split into " + listModel.size());
                
                    // If only one AttributeSet (in one model), don't write the
                    // attributeSet Id in the file name
                    boolean oneAttributeSet = (inputModelDefinitionTable.length == 1 && listModel
                        .size() == 1);
                
                    for (int p = 0; p < listModel.size(); p++) {
                        Model modelOperate0 = listModel.get(p);
                        ArrayList<Model> listModelAV = splitModelByAttributeValues(
                            modelOperate0, attributeName);
                
                        // New model
                        if (listModelAV != null) {
                
                            for (int k1 = 0; k1 < listModelAV.size(); k1++) {
                                modelOperate = listModelAV.get(k1);
                                ModelDefinition modelDefinitionOperate = modelOperate
                                    .getDefinition();
                                if (oneAttributeSet) {
                                    modePrefix = "_attr_";
                                    // For example, input "roads.shp" and value "A1" give
                                    // "roads_attr_A1.shp".
                                    modeNameTmp = modePrefix
                                        + modelDefinitionOperate.getDescription();

                                } else {
                                    modePrefix = " - ";
                                    // For example, model 3, set 2 and value "A1" give "roads -
                                    // model3 - set2 - A1.shp".
                                    modeNameTmp = modePrefix
                                        + "model" + modelId
                                        + " - "
                                        + "set" + modelDefinitionOperate.getAttributeSet(0).getId()
                                        + " - " + modelDefinitionOperate.getDescription();
                                }

                                Message.print(MODULE,
                                    "Attribute Mode Name : " + modeNameTmp);
                                String resultDataSetNameAttribute = outputDirectoryFile
                                    .getPath()
                                    + File.separator
                                    + outputFileNamePrefix
                                    + modeNameTmp
                                    + "."
                                    + outputFileNameExtension;

                                checkInsideDirectory(outputDirectoryFile,
                                    resultDataSetNameAttribute);

                                // Check if the output dataset already exists
                                alreadyExists = resultDataSetAlreadyExists(
                                    geotoolsClient, resultDataSetNameAttribute);
                                if (alreadyExists) {
                                    outputDatasetFileNames
                                        .add(resultDataSetNameAttribute);
                                } else {

                                    I_DataSet resultDataSetAttribute = copyModelToDataSet(
                                        geotoolsClient, inputWrapper,
                                        resultDataSetNameAttribute, modelOperate,
                                        copyLsfcm, inputDataSetDescription);
                                    if (resultDataSetAttribute != null) {
                                        outputDatasets.add(resultDataSetAttribute);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Any other mode value writes nothing, and the method still returns true.
                default:
                    break;
                }
            } catch (Exception e) {
                Message.printError(MODULE, e, "Exception while splitting dataset.");
                return false;
            }
        }

        return true;
    }

    /**
     * Ensure that a resulting dataset file lies inside the output directory.
     *
     * @param directory The output directory
     * @param fileName The resulting dataset file name
     * @throws IOException if the file is not inside the output directory
     */
    private static void checkInsideDirectory(File directory, String fileName)
            throws IOException {
        // Both sides are made canonical so that "..", "." and symbolic links are resolved before
        // comparing. Names are built from model user names and attribute values, so they may
        // contain separators or "..".
        String base = directory.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from passing the check. For
        // example, with base "/out" the path "/out2/x" would match, but with "/out/" it does not.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        String path = new File(fileName).getCanonicalPath();
        // The directory itself, whose canonical path has no trailing separator, is rejected as
        // well.
        if (!path.startsWith(base)) {
            throw new IOException("Dataset '" + fileName
                + "' is not inside the output directory.");
        }
    }

    /**
     * Check existence of the resulting dataset name. Only checked on the file
     * system when the client is null, otherwise always false.
     *
     * @param inputWrapper The client of the output datasets
     * @param resultDataSetName
     * @return True if found
     */
    protected static boolean resultDataSetAlreadyExists(
            I_OrbitClient inputWrapper, String resultDataSetName)
    {
        // Check if the output dataset already exists
        if (inputWrapper == null && FileSystem.exists(resultDataSetName)) {
            Message
                .printWarning(MODULE, "Dataset '" + resultDataSetName
                    + "' skipped because it already exists!");
            return true;
        }
        return false;
    }

    /**
     * Close and delete an existing dataset with its legend and order files,
     * only when the client is not null.
     *
     * @param inputWrapper
     * @param resultDataSetName
     * @throws Exception
     */
    protected static void deleteDataSetIfAlreadyExists(
            I_OrbitClient inputWrapper, String resultDataSetName)
            throws Exception {
        // Check if the output dataset already exists
        if (inputWrapper != null && FileSystem.exists(resultDataSetName)) {
            Message.print(MODULE, "Dataset '" + resultDataSetName
                + "' already exists!");

            // Get the dataset if already opened (only one)
            I_DataSet resultDataSet = inputWrapper
                .findDataSet(resultDataSetName);
            // The dataset is closed before its file is deleted.
            if (resultDataSet != null) {
                inputWrapper.closeDataSet(resultDataSetName);
            }

            // Delete the dataset file
            FileSystem.deleteFile(resultDataSetName);

            // Delete the OLG
            String legendFileName = Files.replaceExtension(resultDataSetName,
                "olg");
            if (FileSystem.exists(legendFileName)) {
                FileSystem.deleteFile(legendFileName);
            }

            // Delete the ORD
            String orderFileName = Files.replaceExtension(resultDataSetName,
                "ord");
            if (FileSystem.exists(orderFileName)) {
                FileSystem.deleteFile(orderFileName);
            }

        }
    }

    /**
     * @param geotoolsClient The client whose existing resulting dataset is
     *        deleted first (may be null)
     * @param inputWrapper The client used to open the resulting dataset
     * @param resultDataSetName The resulting dataset name
     * @param modelOperate The model to include inside the resulting dataset
     * @param legendSetupForCurrentModel The legend to include inside the
     *        resulting dataset
     * @param inputDataSetDescription The description giving CRS and data type
     * @throws Exception
     */
    private static I_DataSet copyModelToDataSet(I_OrbitClient geotoolsClient,
            I_OrbitClient inputWrapper, String resultDataSetName, Model modelOperate,
            LegendSetup legendSetupForCurrentModel,
            DataSetDescription inputDataSetDescription) throws Exception {

        // Delete an existing dataset (only when a client is given)
        deleteDataSetIfAlreadyExists(geotoolsClient, resultDataSetName);

        // Open the dataset
        I_DataSet resultDataSet = inputWrapper.openDataSet(resultDataSetName);
        // When the open fails, null is returned and the caller adds nothing.
        if (resultDataSet == null) {
            return null;
        }

        // Input the model
        resultDataSet.setModels(new Model[] { modelOperate }, false);
        

        // Input the legend
        Legend legend = Legend.create();
        if (legendSetupForCurrentModel != null) {
            legend.add(legendSetupForCurrentModel);
        }

		// The legend file name sits beside the dataset, with the same name and the extension
		// changed to "olg".
		resultDataSet.setLegendFileName(Files.replaceExtension(resultDataSetName, "olg"));
		resultDataSet.setLegend(legend);

        // Set other parameters of the dataset : CRS and spatial type
        DataSetDescription outputDataSetDescription = resultDataSet
            .getDataSetDescription();
        // The CRS and data type are copied only when both descriptions and the value itself are
        // not null. Otherwise the output keeps its own values.
        if (inputDataSetDescription != null && outputDataSetDescription != null) {
            // Set crs
            if (inputDataSetDescription.getCRS() != null) {
                outputDataSetDescription.setCRS(inputDataSetDescription.getCRS());
            }

            // Set spatial type
            if (inputDataSetDescription.getDataType() != null) {
                outputDataSetDescription.setDataType(inputDataSetDescription.getDataType());
            }

        }

        // return the dataset (open)
        return resultDataSet;
    }

    /**
     * Split one Model in several models according to the attribute sets
     * definitions.
     * 
     * @param modelInput
     * @return the models having at least one object
     */
    private static ArrayList<Model> splitModelByAttributeSets(Model modelInput) {
        // Result, the list of models
        ArrayList<Model> listModelPerAttributeSets = new ArrayList<Model>();

        ModelDefinition modelDefinitionInput = modelInput.getDefinition();

        for (int j = 0; j < modelDefinitionInput.getAttributeSetCount(); j++) {

            // Work on objects of the parent model
            List<SpatialInformationObject> objectsInput = modelInput
                .listObjects();

            // Create a new model definition with one attributeSet
            AttributeSetDefinition attributeSetDefinition = modelDefinitionInput
                .getAttributeSet(j).copy();
            // The id, name, coordinate model, spatial type and geometry are taken from the input.
            // The single attribute set is a copy of the definition.
            ModelDefinition modelDefinitionOutput = new ModelDefinition(
                modelDefinitionInput.getId(), modelDefinitionInput.getName(),
                modelDefinitionInput.getCoordinateModel(),
                modelDefinitionInput.getSpatialObjectType(),
                modelDefinitionInput.getSpatialGeometry());

            modelDefinitionOutput.addAttributeSet(attributeSetDefinition);

            // Create the new model
            Model modelOutput = Model.create(modelDefinitionOutput);

            // Loop on input objects
            for (int i = 0; i < objectsInput.size(); i++) {
                SpatialInformationObject objectOutput = null;

                // Loop on attribute sets of this object and keep only the
                // matching ones in the output SDE
                for (int k = 0; k < objectsInput.get(i).getAttributeSetCount(); k++) {
                    AttributeSet attributeSet = objectsInput.get(i)
                        .getAttributeSetAt(k);

                    // Keep the attribute set id
                    if (attributeSet.getSetDefinitionId() == attributeSetDefinition
                        .getId()) {
                        // The output object is created lazily, on the first matching set, so an
                        // object with several matching sets is created once and gets all of them.
                        if (objectOutput == null) {
                            SpatialInformationObject sdeInput = objectsInput
                                .get(i);
                            // Create a new object without attribute sets
                            objectOutput = new SpatialInformationObject(
                                sdeInput.getObjectId(), sdeInput
                                .getSpatialObject().copy(), null);

                        }
                        objectOutput.addAttributeSet(attributeSet);
                    }
                }

                // Add the SDE in the model
                if (objectOutput != null) {
                    modelOutput.addObject(objectOutput, true);
                }
            }

            // Add the model to the list
            if (modelOutput.getObjectCount() > 0) {
                listModelPerAttributeSets.add(modelOutput);
            }
        }

        return listModelPerAttributeSets;
    }

    /**
     * Split one Model in several models according to the values of one
     * attribute.
     * 
     * @param modelInput
     * @param attributeName the attribute name
     * @return the models, null on error
     */
    private static ArrayList<Model> splitModelByAttributeValues(
            Model modelInput, String attributeName) {
        // Result, the list of models
        ArrayList<Model> listModelPerAttributes = new ArrayList<Model>();

        ModelDefinition modelDefinitionInput = modelInput.getDefinition();
        int attributeSetCount = modelDefinitionInput.getAttributeSetCount();

        // Exactly one attribute set is required. Models coming from splitModelByAttributeSets
        // always satisfy this.
        if (attributeSetCount != 1) {
            Message.printError(MODULE,
                "Model definition doesn't have 1 attribute set definition!");
            return null;
        }
        AttributeSetDefinition attributeSetDefinition = modelDefinitionInput
            .getAttributeSet(0);

        int index = attributeSetDefinition.indexOf(attributeName);
        if (index < 0) {
            Message
                .printError(MODULE,
                    "Attribute set definition doesn't have attribute name '"
                        + attributeName + "'!");
            return null;
        }

        ArrayList<String> attrValues = new ArrayList<String>();
        List<SpatialInformationObject> objectsInput = modelInput.listObjects();
        // Loop on input objects
        for (int i = 0; i < objectsInput.size(); i++) {
            SpatialInformationObject sin = objectsInput.get(i);
            Object attr = sin.getAttribute(modelDefinitionInput,
                attributeSetDefinition.getName(), attributeName);

            // Keep attribute value for attribute name
            if (attr != null) {
                // Values are grouped by their toString() form and kept in order of first
                // appearance. Objects whose attribute is null go into no output model.
                if (!attrValues.contains(attr.toString())) {
                    attrValues.add(attr.toString());
                }
            }

        }
        Message.print(MODULE, "Number of attribute values = "
            + attrValues.size());
        if (attrValues.size() == 0) {
            Message.printError(MODULE, "No attribute values found!");
            return null;
        }

        // Split according to the attribute values
        for (int k = 0; k < attrValues.size(); k++) {
            String attributeValue = attrValues.get(k);
            Message.print(MODULE, "Attribute value = " + attributeValue);

            // Create a new model definition with one attributeSet
            AttributeSetDefinition attributeSetDefinition0 = attributeSetDefinition
                .copy();
            ModelDefinition modelDefinitionOutput = new ModelDefinition(
                modelDefinitionInput.getId(), modelDefinitionInput.getName(),
                modelDefinitionInput.getCoordinateModel(),
                modelDefinitionInput.getSpatialObjectType(),
                modelDefinitionInput.getSpatialGeometry());
            // The value is stored as the description because the file name in MODE_ATTRIBUTE is
            // built from getDescription().
            modelDefinitionOutput.setDescription(attributeValue);
            modelDefinitionOutput.addAttributeSet(attributeSetDefinition0);

            Model modelOutput = Model.create(modelDefinitionOutput);

            // Loop again on input objects
            for (int i = 0; i < objectsInput.size(); i++) {
                SpatialInformationObject sIn = objectsInput.get(i);
                Object attr = sIn.getAttribute(modelDefinitionInput,
                    attributeSetDefinition.getName(), attributeName);

                // Keep objects with this attribute value
                if (attr != null) {
                    if (attributeValue.equals(attr.toString())) {
                        // Add the SDE in the model
                        AttributeSet[] attrSets = sIn
                            .filterAttributeSetId(attributeSetDefinition
                                .getId());
                        modelOutput.addObject(new SpatialInformationObject(sIn
                            .getObjectId(), sIn.getSpatialObject().copy(),
                            attrSets), true);
                    }
                }
            }

            // Add the model to the list
            if (modelOutput.getObjectCount() > 0) {
                listModelPerAttributes.add(modelOutput);
            }
        }

        Message.print(MODULE,
            "Number of models with unique 'attribute values' = "
                + listModelPerAttributes.size());
        return listModelPerAttributes;
    }

    /**
     * Get list of attribute names in the dataset.
     * 
     * @param wrapper
     * @return the list, empty if none.
     */
    public static String[] getUniqueAttributeNames(I_DataSet wrapper)
            throws Exception {
        ArrayList<String> attrNames = new ArrayList<String>();

        if (wrapper != null) {

            ModelDefinition[] definitionTable = wrapper.getModelDefinitions();

            for (int i = 0; i < definitionTable.length; i++) {
                ModelDefinition definition = definitionTable[i];
                for (int iAttSet = 0; iAttSet < definition.getAttributeSetCount(); iAttSet++) {
                    AttributeSetDefinition definitionAttSet = definition
                        .getAttributeSet(iAttSet);
                    for (int iAtt = 0; iAtt < definitionAttSet.size(); iAtt++) {
                        AttributeDefinition definitionAtt = definitionAttSet
                            .get(iAtt);
                        String attrName = definitionAtt.getName();
                        if (!attrNames.contains(attrName)) {
                            attrNames.add(attrName);
                        }
                    }
                }
            }
        }

        // Names are de-duplicated across all models and sets and returned in order of first
        // appearance. A null dataset gives an empty array.
        return attrNames.toArray(new String[0]);
    }

}
