package com.torvibex.orbitx.uif.dataseteditor.util;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.operation.CopyDataSetOperation;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.awt.Component;
import java.io.File;
import java.util.Properties;

/**
 * <code>DataSetSave</code> contains multiple static helper methods to save
 * a dataset.
 */
public final class DataSetSave {

    /**
     * Checks whether the specified dataset can be saved with the specified
     * storage-format.
     * 
     * @param parent Parent-window.
     * @param storageFormat Storage-format.
     * @param dataSetUnit Dataset to check.
     * @param shortDataSetName Short name of dataset.
     *
     * @return true if the dataset can be saved, false otherwise
     *
     * @throws Exception if an error occurs
     */
    private static boolean canSaveDataSet(Component parent,
    String storageFormat, DataSetUnit dataSetUnit, String shortDataSetName)
    throws Exception {
        // Get write-able drivers for the storage-format
        ResourceDriverInfo[] info =
        ResourceDriverManager.getResourceDriverInfo();
        // A null result means no driver can write this storage-format. The method then logs and
        // returns false without showing any dialog, so the caller saves nothing.
        ResourceDriverInfo driverInfo =
        ResourceDriverManager.findWriteDriver(info, storageFormat);

        if (driverInfo == null) {
            Message.print(DataSetSave.class.getSimpleName(),
            "No suitable driver info found for '"+
            storageFormat+"'");
            return false;
        }

        // Get suitable format information (containing information about
        // capabilities of format to save)
        ResourceFormat format = driverInfo.findFormat(storageFormat);
        // A writing driver exists but has no entry for this format. The format is needed because
        // the dialog presents its capabilities.
        if (format == null) {
            Message.print(DataSetSave.class.getSimpleName(),
            "No suitable format info found for '"+
            storageFormat+"'");
            return false;
        }

        // Create driver
        ResourceDriver driver = (ResourceDriver)
        (Class.forName(driverInfo.getClassName())).newInstance();

        // Open resource and get capabilities
        driver.openResource(null, storageFormat, new Properties());
        // The resource is opened with no location and empty properties only to query capabilities.
        // canWrite has to be read while the resource is open.
        boolean canWrite = driver.canWriteResource();

        // Write check output into status list, then close resource
        StatusList status = new StatusList();
        // The true flag makes this a check run, and the issues it collects in status are what the
        // dialog shows. If this throws, closeResource is skipped and the exception goes to the
        // caller's catch.
        driver.writeResource(dataSetUnit, true, status);
        driver.closeResource();

        // Show dialog
        boolean result = false;
        DataSetCanSaveDialog dialog = new DataSetCanSaveDialog(parent);
        // The user's answer is the result. A false canWrite does not by itself stop the save; the
        // dialog decides.
        result = dialog.show(shortDataSetName, format, canWrite, status);
        dialog.close();

        // Finish
        return result;
    }

    /**
     * This method checks whether the specified dataset has already been saved.
     * 
     * @param dataSet Dataset to check.
     *
     * @return true if new, false otherwise
     */
    public static boolean isNewDataSet(I_DataSet dataSet) {
        // A dataset that is not local is never treated as new.
        if (!dataSet.isLocal()) {
            return false;
        }

        // A name holding a path separator already has a file location. For example,
        // "C:\data\roads.ovf" is existing and "roads.ovf" is new. Both separators are checked so
        // that both path styles count.
        if (dataSet.getDataSetName().indexOf('/') >= 0) {
            return false;
        }
        
        if (dataSet.getDataSetName().indexOf('\\') >= 0) {
            return false;
        }
        
        return true;
    }

    /**
     * This method creates a dataset-unit from the dataset (this is necessary
     * to query if storage-format supports models, attribute-sets and sets per
     * model).
     * 
     * @param dataSet Dataset to turn into dataset-unit.
     *
     * @return Dataset-unit for the specified dataset
     *
     * @throws Exception if an error occurs
     */
    private static DataSetUnit toDataSetUnit(I_DataSet dataSet)
    throws Exception {
        // The unit is built from the model definitions only, so it carries the dataset's
        // structure, which is all the capability check needs.
        ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
        Model[] models = new Model[modelDefinitions.length];
        for (int i = 0; i < modelDefinitions.length; i++) {
            models[i] = Model.create(modelDefinitions[i]);
        }
        
        return new DataSetUnit(dataSet.getDataSetDescription(), models,
        dataSet.getLegend());
    }

    /**
     * Returns user-name of the specified dataset.
     * 
     * @param dataSet Dataset to get user-name from.
     *
     * @return Username of dataset
     *
     */
    private static String getUserName2(I_DataSet dataSet) {
        try {
            // An empty or null user name falls back to the default derived from the dataset name.
            // Any exception falls back to the same default, so lookup errors never reach the
            // caller.
            String userName = dataSet.getDataSetDescription().getUserName();
            if (userName == null || (userName.length() == 0)) {
                userName =
                DataSetDescription.getDefaultUserName(dataSet.getDataSetName());
            }

            return userName;
        }
        catch (Exception e) {
            Message.printError(DataSetSave.class.getSimpleName(),
            e, "Error while getting username of dataset "+dataSet);
            return DataSetDescription.getDefaultUserName(
            dataSet.getDataSetName());
        }
    }

    /**
     * This methods saves (and thus overwrites) an existing dataset
     * if possible.
     * 
     * @param dataSet Dataset to save.
     * @param parent Parent-component to use for dialogs.
     *
     * @return true on success
     *
     */
    public static boolean save(I_DataSet dataSet, Component parent) {
        // A new dataset has no file yet, so it is saved as a new file
        if (isNewDataSet(dataSet)) {
            // Now, save dataset as
            if (saveAs(dataSet, parent) != null) {
                // Only a non-null dataset from saveAs counts as saved. A cancel and a failure both
                // return false.
                return true;
            }
            return false;
        }

        // Now save dataset
        try {
            // The finally block clears the busy cursor on every path.
            CursorManager.setBusyCursor();

            if (dataSet.isLocal()) {
                // Local datasets must pass the capability dialog first. If the user declines,
                // nothing is written but the method still returns true.
                boolean save =
                canSaveDataSet(parent, dataSet.getDataSetName(),
                toDataSetUnit(dataSet), getUserName2(dataSet));
                
                if (save) {
                    // The cursor is set busy again after the dialog closes, before the actual
                    // write.
                    CursorManager.setBusyCursor();
                    dataSet.save();
                }
            }

            else {
                // Datasets that are not local are saved without any capability check.
                dataSet.save();
            }

        }
        catch (Exception e) {
            Message.printError(DataSetSave.class.getSimpleName(),
            e, "Error while saving dataset");
            // The cursor is cleared before the modal error dialog so it is not shown busy. The
            // finally block clears it once more.
            CursorManager.clearBusyCursor();
            String title = Settings.getLanguage(
            "uif.dataseteditor.dialog.save.title", "Save");
            String message = Settings.getLanguage(
            "uif.dataseteditor.dialog.save.errormessage",
            "An error occured while saving the dataset");
            MessageDialog.showErrorDialog(
            Components.getParentWindow(parent), message, title);
            return false;
        }
        finally {
            CursorManager.clearBusyCursor();
        }

        return true;
    }

    /**
     * This method is called when user wants to export dataset. Export means,
     * that the dataset is saved to a new file in another storage-format.
     * 
     * @param dataSet Dataset to export.
     * @param parent Parent-component to use for dialogs.
     *
     * @return New dataset or null if export was cancelled or failed
     *
     */
    public static I_DataSet export(I_DataSet dataSet, Component parent) {
        // The export types are fixed and do not depend on the source format. The extension of the
        // chosen target decides the storage-format.
        String[] fileTypes = new String[] {"shp2", "ocr", "ovft", "opc"};
        String target = FileSelection.selectWriteDataset(null, parent,
        dataSet.getDataSetName(), null, fileTypes, false);
        Message.print(DataSetSave.class.getSimpleName(),
        "Selected target file '"+target+"'");
        // Null means the user cancelled. The log line above runs first, so a cancel logs 'null'.
        if (target == null) {
            return null;
        }

        return saveToNewFile(dataSet, parent, target);
    }

    /**
     * This method allows to save the dataset to a file selected by the user.
     * 
     * @param dataSet Dataset to save as.
     * @param parent Parent-component to use for dialogs.
     *
     * @return New dataset or null if operation was cancelled or failed
     *
     */
    public static I_DataSet saveAs(I_DataSet dataSet, Component parent) {
        return saveAs(dataSet, parent, false);
    }

    /**
     * This method allows to save the dataset to a file selected by the user.
     * 
     * @param dataSet Dataset to save as.
     * @param parent Parent-component to use for dialogs.
     * @param simpleName True to suggest no initial file name in the
     *        file selection.
     *
     * @return New dataset or null if operation was cancelled or failed
     *
     */
    public static I_DataSet saveAs(I_DataSet dataSet, Component parent,
    boolean simpleName) {
        // Get file-extension = current storage-format
        String fullDataSetName = dataSet.getDataSetName();
        // The current extension is the only type offered, so Save As keeps the storage-format.
        String extension = Files.getExtension(fullDataSetName);
        Message.print(DataSetSave.class.getSimpleName(),
        "File-format is '"+extension+"'");
        
        // Select target file for dataset
        String name = fullDataSetName;
        // With simpleName set, the file selection suggests no initial file name.
        if (simpleName) {
            name = null;
        }
        
        if (extension != null) {
            // "omi" files are copied as files instead of being re-written through a driver.
            if (extension.equals("omi")) {
                String fullName = FileSelection.selectWriteFile(
                null, parent, name, new String[] {extension}, "");
                Message.print(DataSetSave.class.getSimpleName(),
                "Selected target omi file '"+fullName+"'");
                if (fullName == null) {
                    return null;
                }
                
                return saveOmiFile(dataSet, parent, fullName);
            }
        }
        
        // Default way
        String target = FileSelection.selectWriteDataset(
        null, parent, name, new String[] {extension}, new String[0], false);
        Message.print(DataSetSave.class.getSimpleName(),
        "Selected target file '"+target+"'");
        // Null means the user cancelled the file selection.
        if (target == null) {
            return null;
        }
            
        return saveToNewFile(dataSet, parent, target);
    }

    /**
     * This method saves the specified dataset to a new file. This method
     * is called for possibly new file extensions (e.g. store an .omi file
     * as .shp) etc.
     * 
     * @param dataSet Dataset to save.
     * @param parent Parent-component to use for dialogs.
     * @param fullTargetName Full path of new dataset.
     *
     * @return New dataset or null if operation failed
     *
     */
    private static I_DataSet saveToNewFile(I_DataSet dataSet,
    Component parent, String fullTargetName) {
        try {
            // This stays null when the user declines in the dialog, so the caller sees a decline
            // the same way as a failure.
            I_DataSet newDataSet = null;
            CursorManager.setBusyCursor();

            // The target path is passed as the storage-format argument of the check.
            boolean canSave =
            canSaveDataSet(parent, fullTargetName, toDataSetUnit(dataSet),
            getUserName2(dataSet));
            Message.print(DataSetSave.class.getSimpleName(),
            "Can save dataset? "+canSave);
            if (canSave) {
                // Save legend
                Legend legend = dataSet.getLegend();
                // The legend and descriptor are written next to the target with the same base
                // name: "/data/roads.shp" gives "/data/roads.olg" and "/data/roads.ord". Both are
                // written before the new dataset is opened at that path.
                String legFile = Files.replaceExtension(
                fullTargetName, "olg");
                Message.print(DataSetSave.class.getSimpleName(),
                "Saving legend file '"+legFile+"'");
                LegendStore.writeLegend(legFile,
                "Orbit Legend file", legend, false);
                
                // Save descriptor
                DataSetDescription description =
                dataSet.getDataSetDescription().copy();
                // The edits go to the copy. User name and storage-format are derived from the
                // target path instead of being kept from the source.
                description.setUserName(
                DataSetDescription.getDefaultUserName(fullTargetName));
                description.setStorageFormat(
                DataSetDescription.getDefaultStorageFormat(
                fullTargetName));
                String desFile = Files.replaceExtension(
                fullTargetName, "ord");
                Message.print(DataSetSave.class.getSimpleName(),
                "Saving resource descriptor '"+desFile+"'");
                ResourceDescriptor.writeFile(desFile, description,
                dataSet.getModelDefinitions());
                
                // Open client
                I_OrbitClient client = OrbitClientFactory.create();
                // This client is only used to open the new file. It is closed only on the success
                // path; an exception skips the close.
                client.open();

                // Open dataset
                Message.print(DataSetSave.class.getSimpleName(),
                "Opening new dataset '"+fullTargetName+"'");
                // The parent directory supplies both the location path and its name, e.g.
                // "/data/roads.shp" gives "/data" and "data". A bare file name has no parent, and
                // the resulting exception lands in the catch below.
                File df = new File(fullTargetName).getParentFile();
                newDataSet = client.openDataSet(fullTargetName,
                new DataSetLocation("LOCAL", df.getPath(),
                df.getName()), null, null, null);

                // Copy content from dataset to save as
                DataSetGroup server = dataSet.getDataSetServer();
                // A StandardGroup source hands over its current models directly. Otherwise empty
                // models are built from the definitions, and the elements are copied by an
                // operation.
                if (server != null && server instanceof StandardGroup) {
                    // Save new dataset
                    Message.print(DataSetSave.class.getSimpleName(),
                    "Save new dataset '"+newDataSet.getDataSetName()+"'");
                    Model[] models = dataSet.getModels();
                    newDataSet.setModels(models, true);

                    // Reopen new dataset with the client of the source dataset
                    newDataSet = dataSet.getOrbitClient().openDataSet(
                    newDataSet.getDataSetName());
                    newDataSet.setModels(models, true);
                }

                else {
                    // First, save model-definitions
                    Message.print(DataSetSave.class.getSimpleName(),
                    "Save new dataset '"+newDataSet.getDataSetName()+"'");
                    ModelDefinition[] defs = dataSet.getModelDefinitions();
                    Model[] models = new Model[defs.length];
                    for (int i = 0; i < defs.length; i++) {
                        models[i] = Model.create(defs[i]);
                    }
                    
                    newDataSet.setModels(models, true);

                    // Reopen new dataset with the client of the source dataset
                    newDataSet = dataSet.getOrbitClient().openDataSet(
                    newDataSet.getDataSetName());
                    newDataSet.setModels(models, true);
                    
                    // Now, save elements
                    Message.print(DataSetSave.class.getSimpleName(),
                    "Saving new dataset '"+fullTargetName+"'");
                    // The elements are copied by dataset name from the source into the reopened
                    // target.
                    CopyDataSetOperation copy =
                    new CopyDataSetOperation(dataSet.getDataSetName(),
                    newDataSet.getDataSetName(), 0L);
                    newDataSet.runOperation(copy);
                }
                
                // Close client
                client.close();
            }

            // This is reached on success or decline; on an exception the catch clears the cursor
            // instead.
            CursorManager.clearBusyCursor();

            return newDataSet;
        }
        catch (Exception e) {
            Message.printError(DataSetSave.class.getSimpleName(),
            e, "Error while saving dataset");
            CursorManager.clearBusyCursor();
            String title = Settings.getLanguage(
            "uif.dataseteditor.dialog.saveas.title", "Save As");
            String message = Settings.getLanguage(
            "uif.dataseteditor.saveas.error.message",
            "An error occured while saving the dataset");
            MessageDialog.showErrorDialog(
            Components.getParentWindow(parent), message, title);
        }
        // This is reached only after an error has been logged and shown.
        return null;
    }

    /**
     * This method is called to save a target omi file.
     * 
     * @param dataSet Dataset to save.
     * @param parent Parent-component to use for dialogs.
     * @param fullTargetName Full path of new dataset.
     *
     * @return New dataset or null if operation failed
     *
     */
    private static I_DataSet saveOmiFile(I_DataSet dataSet,
    Component parent, String fullTargetName) {
        try {
            String sourceFile = dataSet.getDataSetName();
            String targetFile = fullTargetName;
            Message.print(DataSetSave.class.getSimpleName(),
            "Saving omi-file '"+targetFile+"' from location '"+
            sourceFile+"'");
            // A missing source file returns null without an error dialog. The busy cursor has not
            // been set yet at this point.
            if (!(new File(sourceFile)).exists()) {
                Message.print(DataSetSave.class.getSimpleName(),
                "No omi-file found on location '"+sourceFile+"'");
                return null;
            }

            // The raw omi file is copied first. The legend and descriptor are then written beside
            // the target, as in saveToNewFile.
            Files.copyFile(new File(sourceFile), new File(targetFile), null);

            CursorManager.setBusyCursor();

            // Save legend
            Legend legend = dataSet.getLegend();
            String legFile = Files.replaceExtension(
            fullTargetName, "olg");
            Message.print(DataSetSave.class.getSimpleName(),
            "Saving legend file '"+legFile+"'");
            LegendStore.writeLegend(legFile, "Orbit Legend file", legend, false);

            // Save descriptor
            DataSetDescription description =
            dataSet.getDataSetDescription().copy();
            description.setUserName(
            DataSetDescription.getDefaultUserName(fullTargetName));
            description.setStorageFormat(
            DataSetDescription.getDefaultStorageFormat(
            fullTargetName));
            String desFile = Files.replaceExtension(
            fullTargetName, "ord");
            Message.print(DataSetSave.class.getSimpleName(),
            "Saving resource descriptor '"+desFile+"'");
            ResourceDescriptor.writeFile(desFile, description,
            dataSet.getModelDefinitions());

            // Copy the .oiw file too if it exists
            String oiwFile =
            Files.replaceExtension(sourceFile, "oiw");
            // The .oiw side file is optional and is copied only if it exists beside the source.
            if ((new File(oiwFile)).exists()) {
                String targetOiwFile =
                Files.replaceExtension(targetFile, "oiw");
                Message.print(DataSetSave.class.getSimpleName(),
                "Saving oiw-file '"+targetOiwFile+"' from location '"+
                oiwFile+"'");
                Files.copyFile(new File(oiwFile),
                new File(targetOiwFile), null);
            }
            
            // Now load new dataset
            // Open dataset
            Message.print(DataSetSave.class.getSimpleName(),
            "Opening new dataset '"+fullTargetName+"'");
            File df = new File(fullTargetName).getParentFile();
            DataSetLocation location = new DataSetLocation("LOCAL",
            df.getPath(), df.getName());
            // Unlike saveToNewFile, no separate client is created. The copy is opened with the
            // source's own client.
            I_DataSet newDataSet = dataSet.getOrbitClient().openDataSet(
            fullTargetName, location, null, null, null);
            
            CursorManager.clearBusyCursor();
            return newDataSet;
        }
        catch (Exception e) {
            Message.printError(DataSetSave.class.getSimpleName(),
            e, "Error while saving dataset");
            CursorManager.clearBusyCursor();
            String title = Settings.getLanguage(
            "uif.dataseteditor.dialog.saveas.title", "Save As");
            String message = Settings.getLanguage(
            "uif.dataseteditor.saveas.error.message",
            "An error occured while saving the dataset");
            MessageDialog.showErrorDialog(
            Components.getParentWindow(parent), message, title);
        }
        return null;
    }

    /**
     * Saves the specified dataset-unit as a temporary dataset and shows it
     * in the dataset-list.
     * 
     * @param chooser Dataset-list.
     * @param dataSetUnit Dataset-unit to save as new file.
     *
     * @return new temporary dataset
     *
     * @throws Exception if an error occurs
     */
    public static I_DataSet saveTemporary(DataSetList chooser,
    DataSetUnit dataSetUnit)
    throws Exception {
        // The short name defaults to the unit's dataset name.
        return saveTemporary(chooser, dataSetUnit, dataSetUnit.getDataSetName());
    }
    
    /**
     * Saves the specified dataset-unit as a temporary dataset and shows it
     * in the dataset-list.
     * 
     * @param chooser Dataset-list.
     * @param dataSetUnit Dataset-unit to save as new file.
     * @param shortName Short name of new file.
     *
     * @return new temporary dataset
     *
     * @throws Exception if an error occurs
     */
    public static I_DataSet saveTemporary(DataSetList chooser, 
    DataSetUnit dataSetUnit, String shortName)
    throws Exception {
        I_DataSet dataSet = saveTemporary(
        chooser.getClient(), dataSetUnit, shortName);
        // The list is refreshed before the lookup so that the new dataset can be found. If it is
        // still not found, it is simply not made visible.
        chooser.update();
        
        DataSetItem item = chooser.find(dataSet.getDataSetName());
        if (item != null) {
            item.setVisible(true);
        }
        
        return dataSet;
    }
    
    /**
     * Utility method to store temporary dataset-unit.
     * 
     * @param client Client to process request.
     * @param dataSetUnit Dataset-unit to store in temporary file.
     * @param shortName Short name of file.
     *
     * @return New dataset
     *
     * @throws Exception if an error occurs
     */
    public static I_DataSet saveTemporary(I_OrbitClient client,
    DataSetUnit dataSetUnit,
    String shortName)
    throws Exception {
        // Construct file-name
        if (client.findDataSet(shortName+".ovf") != null) {
            // Numbering starts at 2. If "Roads.ovf" is taken, "Roads 2.ovf" is tried, then "Roads
            // 3.ovf", and so on until a free name is found. Only the .ovf name is checked.
            int i;
            for (i = 2; true; i++) {
                if (client.findDataSet(shortName+" "+i+".ovf") == null) {
                    break;
                }
            }
                
            shortName = shortName+" "+i;
        }
            
        String fileName = shortName+".ovf";
        
        // Open dataset
        Message.print(DataSetSave.class.getSimpleName(),
        "Open temporary dataset '"+fileName+"'");
        I_DataSet dataSet = client.openDataSet(fileName);

        // Now, save dataset
        Message.print(DataSetSave.class.getSimpleName(),
        "Save temporary dataset '"+dataSet.getDataSetName()+"'");
        // Besides the models, only the legend (when non-null), the CRS and the data type are taken
        // over from the unit's description.
        dataSet.setModels(dataSetUnit.getModels(), false);
        if (dataSetUnit.getLegend() != null) {
            dataSet.setLegend(dataSetUnit.getLegend());
        }
        dataSet.getDataSetDescription().setCRS(
        dataSetUnit.getDataSetDescription().getCRS());
        dataSet.getDataSetDescription().setDataType(
        dataSetUnit.getDataSetDescription().getDataType());

        // Finish
        return dataSet;
    }
    
    /**
     * Creates a new <code>DataSetSave</code>.
     */
    private DataSetSave() {
    }
}
