/*
 * Reads an object list file and writes every object it names into one OVF file, from the command
 * line. The list is a tree of keys: DataSet entries hold Model entries, which hold Object values.
 * For each model, the Object values are turned into attribute values and used in an IN filter on
 * one attribute, and the matching objects are copied into a new Model. All models are collected
 * and written in a single OVF write at the end. An orbit client is opened before any dataset is
 * read and closed after the write.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Command line tool that extracts all objects referenced by an object list file and stores them in
 * one OVF file.
 */
public final class ObjectListTools {
    /**
     * The class has only static methods, so the private constructor stops instances from being
     * made.
     */
    private ObjectListTools() {
    }

    /**
     * Export object list to an OVF file.
     * Not all objects can be exported
     */
    private static void exportObjectList(String oolFile, String dataSetDirectory, String ovfFile) throws Exception {
        // The client must be open before any openDataSet call in the loop below.
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        ArrayList<Model> models = new ArrayList<Model>();

        // Parse the file
        Message.print(ObjectListTools.class.getSimpleName(), "Reading objectlist from file '" + oolFile + "'");

        // The reader instance is chosen from the ool file name, and the file is then read into its
        // top-level keys.
        DataKeyStore docContent = DataKeyStore.getReadInstance(oolFile);
        DataKey[] objectListData = docContent.readFromFile(oolFile, oolFile);

        // The top-level keys are hung under a synthetic root so that getChildren("DataSet") can
        // find all of them in one call.
        DataKey rootKey = new DataKey("_ROOT_", "");
        rootKey.addChildren(objectListData);

        DataKey[] dataSetKeys = rootKey.getChildren("DataSet");
        for (int pos = 0; pos < dataSetKeys.length; pos++) {
            DataKey dataSetKey = dataSetKeys[pos];
            // Dataset data
            String dataSetFilename = dataSetKey.getValue();
            // The dataset name is first passed through ObjectListManager.resolveRelativePath, with
            // the ool file path as the reference.
            dataSetFilename = ObjectListManager.resolveRelativePath(dataSetFilename, oolFile);

            String dataSetUserName = dataSetKey.getChildValue("UserName",
                    dataSetFilename);

            String dataSetPath = dataSetFilename;
            // Any slash or backslash in the name is taken to mean a path that is already usable.
            // For example, "sets/a.ds" is kept as it is, while "a.ds" with sourcedir "/data"
            // becomes "/data/a.ds".
            boolean dataSetAlreadyAbsolute = (dataSetPath.indexOf('/') >= 0) ? true : (dataSetPath.indexOf('\\') >= 0) ? true : false;
            if (!dataSetAlreadyAbsolute) {
                File dataSetFile = new File(dataSetDirectory, dataSetFilename);
                dataSetPath = dataSetFile.getPath();
            }

            // Open the dataset
            I_DataSet iDataSet = client.openDataSet(dataSetPath);
            // If a dataset cannot be opened, it is skipped together with all of its models, and
            // only a warning is printed.
            if (iDataSet == null) {
                Message.printWarning(ObjectListTools.class.getSimpleName(), "Dataset '" + dataSetFilename + "' not found");
                continue;
            }

            DataKey[] modelKeys = dataSetKey.getChildren("Model");
            for (int modelPos = 0; modelPos < modelKeys.length; modelPos++) {
                DataKey modelKey = modelKeys[modelPos];
                // A model value that is not numeric throws NumberFormatException, which ends the
                // export; main then reports the error and exits with 1.
                long modelId = Long.parseLong(modelKey.getValue());
                String modelUserName = modelKey.getChild("UserName").getValue();

                ModelDefinition modelDefinition = iDataSet.getModelDefinition(modelId);
                // Each lookup below (model, attribute set, attribute) that fails skips only this
                // model, with a warning, and the next Model key is tried.
                if (modelDefinition == null) {
                    Message.printWarning(ObjectListTools.class.getSimpleName(), "Model " + modelId + " of dataset '" + dataSetFilename + "' not found");
                    continue;
                }

                // When no AttributeSet is given, "{MetaAttributes}" is used, and the attribute
                // then defaults to the meta object id. This lets a list give plain object ids.
                String attributeSetName = modelKey.getChildValue("AttributeSet",
                        "{MetaAttributes}");
                AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet(attributeSetName);
                if (attributeSetDefinition == null) {
                    Message.printWarning(ObjectListTools.class.getSimpleName(), "Attribute set '" + attributeSetName + "' not " +
                            "found in model " + modelId + " of dataset '" + dataSetFilename + "'");
                    continue;
                }

                String attributeName = modelKey.getChildValue("Attribute",
                        ModelDefinition.META_OBJECT_ID.getName());
                AttributeDefinition attr = attributeSetDefinition.find(attributeName);
                if (attr == null) {
                    Message.printWarning(ObjectListTools.class.getSimpleName(), "Attribute '" + attributeName + "' not " +
                            "found in set '" + attributeSetName + "' in model " + modelId + " of dataset '" +
                            dataSetFilename + "'");
                    continue;
                }

                ArrayList<Object> objectValues = new ArrayList<Object>();
                DataKey[] objectKeys = modelKey.getChildren("Object");
                for (int objectPos = 0; objectPos < objectKeys.length; objectPos++) {
                    // Each Object value is parsed with the attribute's own type; values that give
                    // null are dropped, not passed to the filter.
                    Object objectValue = attr.valueFromString(objectKeys[objectPos].getValue());
                    if (objectValue == null) {
                        continue;
                    }
                    objectValues.add(objectValue);
                }

                // Filter the Dataset
                Message.print(ObjectListTools.class.getSimpleName(), "Filter on '" + attributeSetName + ":" + attributeName + "' of model " + modelId + " in '" + dataSetFilename + "'");
                // The filter selects the objects of this model whose chosen attribute equals any
                // of the collected values.
                AttributeFilter attributeFilter = new AttributeFilter(iDataSet.getDataSetName(),
                        modelId, attributeSetName, attributeName, "IN", objectValues.toArray());
                ObjectHolder[] objectHolders = iDataSet.filterObjects(attributeFilter);
                Message.print(ObjectListTools.class.getSimpleName(), "Found " + objectHolders.length + " objects");

                // Store the model
                Model model = Model.create(modelDefinition);
                for (int objectPos = 0; objectPos < objectHolders.length; objectPos++) {
                    ObjectHolder objectHolder = objectHolders[objectPos];

                    // Add the object
                    model.addObject(objectHolder.getObject(), true);
                }
                models.add(model);
            }
        }

        // Write the file
        Message.print(ObjectListTools.class.getSimpleName(), "Writing target file '" + ovfFile + "'");
        // All models from every dataset go into one file, in the order their keys appear in the
        // list.
        OVFFile.writeFile(ovfFile, 3, false,
                false, true, true, models.toArray(new Model[0]));

        client.close();
    }

    public static void main(String[] args) {
        try {
            Arguments tmpArguments = new Arguments(args);
            // The command defaults to exportList; any other command does nothing and exits with 0.
            String command = tmpArguments.getValue("command", "exportList").trim();
            if (command.equalsIgnoreCase("exportList")) {
                // Get the object list file
                String oolFile = tmpArguments.getValue("ool", "").trim();
                // A missing ool or ovf argument exits with 1 before Start.init and the license
                // check run.
                if (oolFile.length() == 0) {
                    System.out.println("Missing argument 'ool'");
                    System.exit(1);
                }

                // Get the source directory
                String srcDirectory = tmpArguments.getValue("sourcedir", "").trim();

                // Get the output filename
                String ovfFile = tmpArguments.getValue("ovf", "").trim();
                if (ovfFile.length() == 0) {
                    System.out.println("Missing argument 'ovf'");
                    System.exit(1);
                }

                Start.init(tmpArguments);
                LicenseManager.assertInhouse();

                exportObjectList(oolFile, srcDirectory, ovfFile);
            }

            Start.exit(0);
        } catch (Exception e) {
            // Any exception from setup or export is logged and the process exits with 1.
            Message.printError(ObjectListTools.class.getSimpleName(), e, "Error while exporting list");
            Start.exit(1);
        }
    }
}
