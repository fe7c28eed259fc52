/*
 * Creates, changes and removes the server-side parts of a theme: a spatial table in a named
 * database, a descriptor file with .ord and .olg siblings, a dataset entry in the Orbit server
 * configuration, and its workspace registration. Every method is static and keeps no state.
 * Services come from the given I_ServiceContainer under the names "OrbitServer" and
 * "WorkspaceService", and each database is opened and closed within one call. removeTheme undoes
 * addTheme's steps in reverse order, and the three getters open a short-lived server context on
 * one dataset to read its resource details.
 */
package com.torvibex.app.ext.inventory_suite.server;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.thema.WorkspaceObject;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.driver.spatialsql.SpatialDatabase;
import com.torvibex.orbitx.driver.spatialsql.SpatialTable;
import com.torvibex.orbitx.server.config.DataSetPermission;
import com.torvibex.orbitx.server.config.DataSetPermissionList;
import com.torvibex.orbitx.server.config.LocalDataSetDeclaration;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.publics.IWorkspaceService;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Adding and remoing theme objects from orbitServer is implemented 
 */
public final class AddRemoveUpdateTheme {

    public static final String ATTRIBUTE_ADD = "add";
    public static final String ATTRIBUTE_REMOVE = "remove";
    public static final String ATTRIBUTE_UPDATE = "update";

    /**
     * Write the ord file.
     * @param descriptor
     * @param modelDefinition
     * @param pathDescriptorFile
     * @throws Exception
     */
    public static void writeORDFile(DataSetDescription descriptor, ModelDefinition modelDefinition, String pathDescriptorFile) throws Exception {
        // The single model definition is wrapped in a one-element array because the writer takes
        // several; the file is written at exactly the given path, so the caller chooses the
        // extension.
        ResourceDescriptor.writeFile(pathDescriptorFile, descriptor, new ModelDefinition[]{modelDefinition});
    }

    /**
     * Add or remove columns
     * @param pathDescriptorFile
     * @param modelDefinition
     * @param crs
     * @param databaseName
     * @param tableName
     * @param refNames
     * @param newNames
     * @param newType
     * @throws Exception
     */
    public static void updateTheme(String pathDescriptorFile, ModelDefinition modelDefinition, String crs, String databaseName, String tableName,
            String[] refNames, ArrayList<AttributeDefinition> newNames, Integer[] newType) throws Exception {
        Message.print("AddRemoveUpdateTheme","Creating descriptor file");
        DataSetDescription descriptor = new DataSetDescription(pathDescriptorFile);
        descriptor.setCRS(crs);
        // The descriptor is rewritten before any column changes, so if a later database step
        // throws, the file already describes the new model while the table does not.
        writeORDFile(descriptor, modelDefinition, pathDescriptorFile);

        //1. Remove the columns
        if(refNames != null) for(int i = 0; i < refNames.length; i++){
            String refName = refNames[i];
            // The database is opened and closed once per dropped column; with null refNames this
            // loop is skipped, and with an empty array no connection is opened.
            SpatialDatabase sdb = SpatialDatabase.openDatabase(databaseName);
            SpatialTable.dropColumnTable(sdb, tableName, refName);
            SpatialDatabase.closeDatabase(sdb);
        }

        //2. Add the columns
        if(newNames != null){
            // When newNames is non-null, newType must be non-null as well, because its length
            // sizes the converted type array.
            SpatialDatabase sdb = SpatialDatabase.openDatabase(databaseName);

            // Each Integer code is unboxed in order into the int[] the table API takes; a null
            // element throws NullPointerException here, before any column is added.
            int[] newTypes = new int[newType.length];
            for(int i=0;i<newTypes.length;i++)
                newTypes[i] = newType[i];

            // All new columns are added in one call on one connection, with names and converted
            // codes passed as parallel sequences.
            SpatialTable.addColumnsTable(sdb, tableName, newNames, newTypes);
            SpatialDatabase.closeDatabase(sdb);
        }
        
        Message.print("AddRemoveUpdateTheme", "Updated theme");
    }

    /**
     * Add a new theme
     * @param serviceContainer
     * @param loginContext
     * @param datasetName
     * @param userName
     * @param pathDescriptorFile
     * @param databaseName
     * @param tableName
     * @param modelDefinition
     * @param types
     * @param schema
     * @param geometryName
     * @param optionalNames
     * @param primaryKey
     * @param typeLabel
     * @param typeRef
     * @param typeSymb
     * @param typeStroke
     * @param typeFill
     * @param legend
     * @param crs
     * @param dataType
     * @param extension
     * @param workspaceName
     * @throws Exception
     */
    public static void addTheme(I_ServiceContainer serviceContainer, String loginContext, String datasetName, String userName, String pathDescriptorFile,
            String databaseName, String tableName, ModelDefinition modelDefinition, int[] types, String schema, String geometryName,
            String[] optionalNames, String primaryKey, String typeLabel, String typeRef,
            String typeSymb, String typeStroke, String typeFill, Legend legend, String crs, String dataType, String extension, String workspaceName) throws Exception {

        // Both services are looked up before anything is created, so a missing service ends the
        // call without leaving a table or files behind.
        IOrbitServer gss = (IOrbitServer) serviceContainer.find("OrbitServer");
        if (gss == null) {
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the 'OrbitServer' service");
        }
        IWorkspaceService workspaceService = (IWorkspaceService) serviceContainer.find("WorkspaceService");
        if (workspaceService == null) {
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the 'WorkspaceService' service");
        }

        // ==================    Création de la table spatiale ===========================
        Message.print("AddRemoveUpdateTheme", "Adding table '" + tableName + "' to database '" + databaseName + "'");
        SpatialDatabase sdb = SpatialDatabase.openDatabase(databaseName);
        SpatialTable.createTable(sdb, true, modelDefinition, types, tableName, schema, null, geometryName, optionalNames, primaryKey);
        // Saves the database configuration at the descriptor path itself; removeTheme deletes this
        // path as the .odb file, and the .ord and .olg files below take their names from it.
        SpatialDatabase.saveDatabaseConfiguration(sdb, pathDescriptorFile);
        SpatialDatabase.closeDatabase(sdb);
        Message.print("AddRemoveUpdateTheme", "Creating descriptor file");
        // A descriptor for the same path is filled with the user name, the CRS set through
        // InventorySuiteClient and, when given, the data type.
        DataSetDescription descriptor = new DataSetDescription(pathDescriptorFile);
        descriptor.setUserName(userName);
        Message.print("AddRemoveUpdateTheme", "CRS is '" + crs + "'");
        InventorySuiteClient.setDataSetCRS(descriptor, crs);
        if (dataType != null) {
            descriptor.setDataType(dataType);
        }
        // Unlike updateTheme, which writes at the path it is given, this writes the model
        // descriptor to the .ord sibling, so the saved database configuration at the original path
        // is kept.
        writeORDFile(descriptor, modelDefinition, Files.replaceExtension(pathDescriptorFile, "ord"));
        Message.print("AddRemoveUpdateTheme", "Creating legend file");
        // A supplied legend is stored as the .olg sibling; otherwise a default legend is built
        // from the model and the label, reference, symbol, stroke and fill type names.
        if (legend != null) {
            Message.print("AddRemoveUpdateTheme", "Save source legend");
            String fileName = Files.replaceExtension(pathDescriptorFile, "olg");
            LegendStore.writeLegend(fileName, "Orbit Legend file", legend, false);
        } else {
            Message.print("AddRemoveUpdateTheme", "Save default legend");
            Legend defaultLegend = DefaultLegends.copyDefaultLegend(modelDefinition, typeLabel, pathDescriptorFile, typeRef, typeSymb, typeStroke, typeFill);
            // A missing default legend is only logged, so the dataset is still registered without
            // one.
            if (defaultLegend == null) {
                Message.printError("AddRemoveUpdateTheme", "No legend is saved!");
            }
        }

        // ======================  Ajouter le Dataset ===========================
        DataSetPermissionList dsrpl = new DataSetPermissionList();
        // The dataset is declared with a single "editable" permission and points at the descriptor
        // path; the same "editable" key is passed when registering with workspaces below.
        dsrpl.add(new DataSetPermission("editable", null, null));
        LocalDataSetDeclaration localDataSetDeclaration = new LocalDataSetDeclaration(datasetName, userName, pathDescriptorFile, null, null, null, false, dsrpl);
        Message.print("AddRemoveUpdateTheme", "Adding dataset '" + localDataSetDeclaration.getName() + "' to the EOS server");
        // The server is told about the dataset only after the table and files have been written,
        // so the declaration refers to files that already exist.
        gss.addLocalDataSetToConfiguration(loginContext, localDataSetDeclaration);
        // ========= Ajout le Dataset dans le workspace ===============
        if(workspaceName != null){
            Message.print("AddRemoveUpdateTheme", "Adding the dataset to the workspace '" + workspaceName + "'");

            Workspace[] listWorkspace = workspaceService.listWorkspaces();

            Workspace workspace = null;
            // Linear search for the first workspace whose name equals workspaceName exactly; if
            // none matches, workspace stays null and that null is passed on.
            for(int i=0;i<listWorkspace.length;i++){
                Workspace candidate = listWorkspace[i];

                String wsName = candidate.getName();
                if (wsName.equals(workspaceName)) {
                    workspace = candidate;
                    break;
                }
            }
            
            workspaceService.addDataSetForExtensionAndWorkspace(datasetName, "editable", extension, workspace, false);
        } else{
            Message.print("AddRemoveUpdateTheme", "Adding the dataset to the workspaces");
            // Without a workspace name, the dataset is registered for the extension through the
            // call that takes no workspace.
            workspaceService.addDataSetForExtension(datasetName, "editable", extension, false);
        }

        Message.print("AddRemoveUpdateTheme", "Added theme");
    }

    /**
     * Remove theme
     * 
     * @param serviceContainer
     * @param loginContext
     * @param datasetName
     * @param descriptorFile
     * @param databaseName
     * @param tableName
     * @throws Exception
     */
    public static void removeTheme(I_ServiceContainer serviceContainer, String loginContext, String datasetName,
            String descriptorFile, String databaseName, String tableName) throws Exception {

        // Arguments are checked and services looked up before any change, so a bad call fails with
        // nothing removed.
        if (serviceContainer == null) {
            throw new IllegalArgumentException("AddRemoveUpdateTheme : No service container");
        }
        if (loginContext == null) {
            throw new IllegalArgumentException("AddRemoveUpdateTheme : No login identifier");
        }
        if (datasetName == null) {
            throw new IllegalArgumentException("AddRemoveUpdateTheme : No dataset name");
        }
        IOrbitServer gss = (IOrbitServer) serviceContainer.find("OrbitServer");
        if (gss == null) {
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the Orbit Service");
        }
        IWorkspaceService workspaceService = (IWorkspaceService) serviceContainer.find("WorkspaceService");
        if (workspaceService == null) {
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the 'WorkspaceService' service");
        }
        // ==================== Enlever le dataset du serveur ===========================
        Message.print("AddRemoveUpdateTheme", "Removing dataset '" + datasetName + "' from the EOS server");
        // Removal reverses addTheme: first the server configuration and workspace entries, then
        // the table, then the files.
        gss.removeLocalDataSetFromConfiguration(loginContext, datasetName);
        workspaceService.removeDataSet(datasetName);
        // ==================  Enlever la tabl-spatiale de la data-base ===========================
        Message.print("AddRemoveUpdateTheme", "Dropping table '" + tableName + "' from database '" + databaseName + "'");
        SpatialDatabase sdb = SpatialDatabase.openDatabase(databaseName);
        SpatialTable.dropTable(sdb, tableName);
        SpatialDatabase.closeDatabase(sdb);
        // ======================  Enlever les fichiers : .odb .ord .olg ====================
        Message.print("AddRemoveUpdateTheme", "Removing odb-file " + descriptorFile);
        // File.delete returns false instead of throwing, and the result is ignored, so a missing
        // .odb, .olg or .ord file does not stop the remaining deletions.
        new File(descriptorFile).delete();
        // The legend and model descriptor paths are derived the way addTheme built them, by
        // swapping the extension of the descriptor path.
        String aPath = Files.replaceExtension(descriptorFile, "olg");
        Message.print("AddRemoveUpdateTheme", "Removing olg-file " + aPath);
        new File(aPath).delete();
        aPath = Files.replaceExtension(descriptorFile, "ord");
        Message.print("AddRemoveUpdateTheme", "Removing ord-file " + aPath);
        new File(aPath).delete();

        Message.print("AddRemoveUpdateTheme", "Removed theme");
    }

    /**
     * Get all the workspaces which are available on the server
     * @param serviceContainer
     * @throws Exception
     */
    public static WorkspaceObject[] getWorkspaces(I_ServiceContainer serviceContainer) throws Exception {
        IWorkspaceService workspaceService = (IWorkspaceService) serviceContainer.find("WorkspaceService");
        if (workspaceService == null) {
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the 'WorkspaceService' service");
        }

        // Each server workspace is mapped, in listing order, to a WorkspaceObject with its name
        // and display name; the result has the same length, so an empty listing gives an empty
        // array.
        Workspace[] listWorkspace = workspaceService.listWorkspaces();
        WorkspaceObject[] listWorkspaceName = new WorkspaceObject[listWorkspace.length];
        for(int i = 0; i < listWorkspace.length; i++){
            listWorkspaceName[i] = new WorkspaceObject(listWorkspace[i].getName(), listWorkspace[i].getDisplayName());
        }
        return listWorkspaceName;
    }

    /**
     *
     * @param serviceContainer
     * @param loginContext
     * @param datasetName
     * @return
     * @throws Exception
     */
    public static String getDataBaseName(I_ServiceContainer serviceContainer, String loginContext, String datasetName)
            throws Exception {

        // Stays null when the dataset is not in the opened group or its resource info has no such
        // property.
        String databaseName = null;
        IOrbitServer gss = (IOrbitServer) serviceContainer.find("OrbitServer");
        if(gss == null)
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the 'OrbitServer' service");

        // The server opens contexts for a list of dataset names, so the single name is wrapped in
        // a one-element array.
        String[] arraNames = new String[1];
        arraNames[0] = datasetName;

        Message.print("AddRemoveUpdateTheme", "Get databasename with datasetname : " + datasetName);

        // ======== Ouvrir le DataSet ============
        DataSetGroup group = gss.openContext(loginContext, arraNames, true, "GetDataBaseName");
        DataSet dataset = group.findDataSet(datasetName);
        if(dataset != null){
            Properties properties = dataset.getResourceInfo();
            // Null resource info is treated as empty, so the lookup returns null instead of
            // throwing.
            if(properties == null) properties = new Properties();
            databaseName = properties.getProperty("DatabaseConnectionName");
        }
        // The context is closed whether or not the dataset was found, after the value has been
        // copied out.
        gss.closeContext(loginContext, group);

        Message.print("AddRemoveUpdateTheme", "Name database : " + databaseName);
        return databaseName;
    }

    /**
     *
     * @param serviceContainer
     * @param loginContext
     * @param datasetName
     * @return
     * @throws Exception
     */
    public static String getTableName(I_ServiceContainer serviceContainer, String loginContext, String datasetName)
            throws Exception {

        String tableName = null;
        IOrbitServer gss = (IOrbitServer) serviceContainer.find("OrbitServer");
        if(gss == null)
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the 'OrbitServer' service");

        String[] arraNames = new String[1];
        arraNames[0] = datasetName;

        Message.print("AddRemoveUpdateTheme", "Get tablename with datasetname : " + datasetName);

        // Same open, read and close steps as getDataBaseName, with the same context label, but
        // reading another resource property.
        DataSetGroup group = gss.openContext(loginContext, arraNames, true, "GetDataBaseName");
        DataSet dataset = group.findDataSet(datasetName);
        if(dataset != null){
            Properties properties = dataset.getResourceInfo();
            if(properties == null) properties = new Properties();
            // Only the entry under "TableName.1" is read; a missing key leaves tableName null.
            tableName = properties.getProperty("TableName.1");
        }

        gss.closeContext(loginContext, group);
        Message.print("AddRemoveUpdateTheme", "Name table : " + tableName);
        return tableName;
    }

    /**
     *
     * @param serviceContainer
     * @param loginContext
     * @param datasetName
     * @return
     * @throws Exception
     */
    public static String getResourceName(I_ServiceContainer serviceContainer, String loginContext, String datasetName)
            throws Exception {

        // Taken from the dataset itself rather than from its resource properties; null when the
        // dataset is not in the group.
        String ressourceName = null;
        IOrbitServer gss = (IOrbitServer) serviceContainer.find("OrbitServer");
        if(gss == null)
            throw new RuntimeException("AddRemoveUpdateTheme : Unable to find the 'OrbitServer' service");

        String[] arraNames = new String[1];
        arraNames[0] = datasetName;

        Message.print("AddRemoveUpdateTheme", "Get resourcename with datasetname : " + datasetName);

        // Opens a context for just this dataset, with the same label as the other two getters, and
        // closes it once the name has been read.
        DataSetGroup group = gss.openContext(loginContext, arraNames, true, "GetDataBaseName");
        DataSet dataset = group.findDataSet(datasetName);
        if(dataset != null)
            ressourceName = dataset.getResourceName();

        gss.closeContext(loginContext, group);
        Message.print("AddRemoveUpdateTheme", "Name resource : " + ressourceName);
        return ressourceName;
    }
}
