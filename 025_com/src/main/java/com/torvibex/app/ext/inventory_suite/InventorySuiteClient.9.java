package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.file_formats.XMLManager;
import com.torvibex.app.ext.inventory_suite.panels.Inventarisatie;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatieModel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.thema.ThemaAttribuut;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetproperties.create.SymbolPreparation;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite, I_InventorySuiteAddInventory, AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener, DataSetList.DataSetPopupListener, IAssetInventoryDownListener, ViewInfoListener, ActionListener {

    private static String[] auditAttributeNames = {RequiredAttributes.AIM_CREATE_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_USER, RequiredAttributes.AIM_CREATE_USER, RequiredAttributes.AIM_REF_ID};
    private static String[] objIdAttributeNames = {RequiredAttributes.OG_OBJ_ID};
    private String currentDataSetName;
    private ModuleServer moduleServer;
    private DataObjectMap dataObjectMap;
    private I_ClientManager clientManager;
    private String dataSetName;
    private Coordinate coordinate;
    private XMLManager xmlManager;
    private OVFManager ovfManager;
    private boolean useFileFormats;

    @Override
    public boolean newInventoryContour(String description, String objectIdText) {

        try {
                Message.print("InventorySuiteClient", "--EDIT INVENTORY OBJECT--");
                Message.print("InventorySuiteClient", "Description : " + description);

                String theme = this.getThemeByDescription(description);
                Message.print("InventorySuiteClient", "Theme : " + theme);

                if (theme == null) {
                    return false;
                }

                setObjectTheme(theme);
                setObjectId(objectIdText, true);

                String hiddenAttributes = getAttributesHiddenByTheme(theme);
                Integer[] columnWidths = getWidthsByTheme(theme);

                InventarisatieModel model = maakModelInventaris(theme, hiddenAttributes, columnWidths);
                String tableName = getTableNameByDataSetName(dataSetName);
                // Text that is not a whole number throws NumberFormatException, which is logged by
                // the catch below.
                int objectId = Integer.parseInt(objectIdText);
                Message.print("InventorySuiteClient", "- OBJ_ID : " + objectId);

                // The row filter is built from this single object id, so at most the rows of one
                // object are expected.
                Object[][] data = zoekData(theme, getRowFilter(new Integer[]{objectId}), tableName, new int[0], model.getKolomNamen());
                Message.print("InventorySuiteClient", "- Number of objects : " + data.length);

                setInventarisatie(theme, new Inventarisatie(model, data[0]), true);
                activateWizard("editeer_inventaris");

        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error bij het zetten van een nieuw inventarisatie-object (Leegstand).");
        }

        return true;
    }

    /**
     * Descriptions hidden from the plugin are left out; use
     * getDescriptionsWithInvisibleDescriptions for the full list.
     */
    public ArrayList<String> getDescriptions() {
        // Remove invisible descriptions
        return removeInvisibleDescriptions(getListDescriptions());
    }

    /**
     * Themes hidden from the plugin are left out; use getThemesWithInvisibleThemes for the full
     * list.
     */
    public ArrayList<String> getThemes() {
        // Remove invisible themes
        return removeInvisibleThemes(getListThemes());
    }

    public ArrayList<String> getThemesWithInvisibleThemes() {
        ArrayList<String> invisibleDescriptions;

        invisibleDescriptions = getListThemes();

        return invisibleDescriptions;
    }

    public ArrayList<String> getDescriptionsWithInvisibleDescriptions() {
        ArrayList<String> invisibleDescriptions;

        invisibleDescriptions = getListDescriptions();

        return invisibleDescriptions;
    }

    /**
     * Keeps the visible themes whose dataset is in the dataset list and whose model has the given
     * spatial object type. Themes without a list item or without a model definition are left out.
     */
    public ArrayList<String> getThemesOfType(int type) {
        ArrayList<String> invisibleNames;
        ArrayList<String> namesOfType;

        namesOfType = new ArrayList<String>();

        invisibleNames = getThemes();
        DataSetList dataSetList = getClientManager().getDataSetList();
        for (String name : invisibleNames) {
            String dataSetName = getDataSetNameByTheme(name);
            DataSetItem item = dataSetList.find(dataSetName);
            if (item != null) {
                ModelDefinition definition = getModelDefinition(item.getDataSet());
                if (definition != null) {
                    if (definition.getSpatialObjectType() == type) {
                        namesOfType.add(name);
                    }
                }
            }
        }

        return namesOfType;
    }

    /**
     * Same as getThemesOfType, but each description is first mapped to its theme and the
     * description is returned.
     */
    public ArrayList<String> getDescriptionsOfType(int type) {
        ArrayList<String> invisibleNames;
        ArrayList<String> namesOfType;

        namesOfType = new ArrayList<String>();

        invisibleNames = getDescriptions();
        DataSetList dataSetList = getClientManager().getDataSetList();
        for (String description : invisibleNames) {
            String name = getThemeByDescription(description);
            String dataSetName = getDataSetNameByTheme(name);
            DataSetItem item = dataSetList.find(dataSetName);
            if (item != null) {
                ModelDefinition definition = getModelDefinition(item.getDataSet());
                if (definition != null) {
                    if (definition.getSpatialObjectType() == type) {
                        namesOfType.add(description);
                    }
                }
            }
        }

        return namesOfType;
    }

    /**
     * Like getDescriptionsOfType, but descriptions hidden from the plugin are included.
     */
    public List<String> getDescriptionsOfTypeWithInvisibleDescriptions(int type) {
        ArrayList<String> invisibleNames;
        ArrayList<String> namesOfType;

        namesOfType = new ArrayList<String>();

        invisibleNames = getDescriptionsWithInvisibleDescriptions();
        DataSetList dataSetList = getClientManager().getDataSetList();
        for (String description : invisibleNames) {
            String name = getThemeByDescription(description);
            String dataSetName = getDataSetNameByTheme(name);
            DataSetItem item = dataSetList.find(dataSetName);
            if (item != null) {
                ModelDefinition definition = getModelDefinition(item.getDataSet());
                if (definition != null) {
                    if (definition.getSpatialObjectType() == type) {
                        namesOfType.add(description);
                    }
                }
            }
        }

        return namesOfType;
    }

    /**
     * Returns the data maps of all themes, sorted in the order of the dataset list.
     *
     * @return the data
     */
    public DataObjectMap[] getAllThemes() throws Exception {
        DataObject objectThemes;

        // In file-format mode the themes come from the OVF manager and the server is not
        // contacted.
        if (!useFileFormats) {
            DataObject parameters = new DataObject(2);
            // Slot 0 carries an operation code and slot 1 the login id. Each module server call in
            // this class uses its own code, so the slot layout must match that code.
            parameters.setInt(0, 15);
            parameters.setString(1, getServerLogin().getLoginId());
            objectThemes = moduleServer.process(getGemeenteNIS(), parameters);
        } else {
            objectThemes = ovfManager.getAllThemes();
        }

        // Get the datasets from the dataset list

        List<DataSetItem> dataSets = getClientManager().getDataSetList().getItems();

        Message.print("InventorySuiteClient", "Number of dataset-items in the list : " + dataSets.size());

        ArrayList<DataObjectMap> themesList = new ArrayList<DataObjectMap>();
        for (int i = 0; i < objectThemes.size(); i++) {

            // Get the dataobjectmap of this theme.
            DataObjectMap themeMap = objectThemes.getDataObjectMap(i);

            // Themes without a dataset parameter are never returned.
            String objectThemeDataSet = getParameterDataSet(themeMap);

            if (objectThemeDataSet != null) {
                // Only dataset items ahead of the first item hidden in the list are compared,
                // because the loop stops at that item. With a list of A (visible), B (hidden), C
                // (visible), a theme stored on C is not kept, while a theme on A is.
                for (int j = 0; j < dataSets.size(); j++) {
                    DataSetItem dataset = dataSets.get(j);
                    String datasetName = dataset.getDataSetName();
                    boolean visibleInList = dataset.isVisibleInList();
                    // Only add the theme if the dataset is in the dataset list..
                    if (!visibleInList) {
                        break;
                    }
                    if (objectThemeDataSet.equals(datasetName)) {
                        themesList.add(themeMap);
                    }
                }
            }
        }
        Message.print("InventorySuiteClient", "* Number of themes : " + themesList.size());

        // Sort the themes based on the dataset list

        ArrayList<DataObjectMap> sortedThemesList = new ArrayList<DataObjectMap>();
        DataSetList dataSetList = clientManager.getDataSetList();

        // The order of the result follows the dataset list, not the order the themes arrived in.
        // Each dataset contributes at most one theme, so if two themes name the same dataset only
        // the first one is returned. The index is bounded by the list from clientManager but reads
        // from the list fetched above, so both must hold the same number of items.
        for (int i = 0; i < dataSetList.size(); i++) {
            DataSetItem dataSetItem = dataSets.get(i);
            if (dataSetItem != null) {

                String dataSetName = dataSetItem.getDataSetName();

                if (dataSetName != null) {

                    for (int j = 0; j < themesList.size(); j++) {
                        DataObjectMap themeMap = themesList.get(j);
                        String objectThemeDataSet = getParameterDataSet(themeMap);
                        if (objectThemeDataSet != null) {
                            if (objectThemeDataSet.equals(dataSetName)) {
                                sortedThemesList.add(themeMap);
                                break;
                            }
                        }
                    }
                }
            }
        }

        Message.print("InventorySuiteClient", "* Number of sort themes : " + sortedThemesList.size());

        return sortedThemesList.toArray(new DataObjectMap[0]);
    }

    /**
     * Adds a theme.
     *
     * @param theme Theme name.
     * @param description Description shown in the plugin.
     * @param legendPath Path to the legend
     * @param attributes Attributes list
     * @return True if the theme added succesfully.
     */
    public boolean addTheme(String theme, String description, String xField, String yField, String triangleBeginField, DataSetDescription demoDataSetDescription, String triangleEndField, String kasteelField,
            String triangleMinContainerField, String triangleMaxContainerField, String triangleMinValueField,
            String triangleMaxValueField, ArrayList<ThemaAttribuut> attributes, String legendPath, String savingPathDescription, String themePdf, SymbolLibrary symbolLibrary) throws Exception {

        Message.print("InventorySuiteClient", "Add Theme '" + theme + "'");

        boolean done;
        DataObject objTheme;

        // Slots 0 to 16 hold the fixed theme fields and the attributes follow from slot 17. With 3
        // attributes the DataObject has 20 slots and the attributes land in 17, 18 and 19, in list
        // order.
        int savingLength = 17;
        int attributeSize = attributes.size();
        int totalLength = savingLength + attributeSize;

        objTheme = new DataObject(totalLength);

        objTheme.setInt(0, 16);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, theme);
        objTheme.setString(3, description);
        objTheme.setString(4, xField);
        objTheme.setString(5, yField);
        objTheme.setString(6, triangleBeginField);
        objTheme.setString(7, triangleEndField);
        objTheme.setString(8, kasteelField);
        objTheme.setString(9, triangleMinContainerField);
        objTheme.setString(10, triangleMaxContainerField);
        objTheme.setString(11, triangleMinValueField);
        objTheme.setString(12, triangleMaxValueField);

        // Save the legend in its original format
        Legend legend;
        // A legend file, when a path is given, is stored as read. Without a path a legend is built
        // from the description and the symbol library, so symbolLibrary is only needed when
        // legendPath is null.
        if (legendPath != null) {
            legend = LegendStore.readLegend(legendPath);
        } else {
            legend = SymbolPreparation.getSymbolLegend(description, symbolLibrary);
        }
        objTheme.setIDataObject(13, legend);

        objTheme.setString(14, currentDataSetName);
        objTheme.setString(15, savingPathDescription);
        objTheme.setString(16, themePdf);

        for (int i = savingLength; i < totalLength; i++) {
            objTheme.setDataObject(i, attributes.get(i - savingLength).getDataObject());
        }

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
            done = responseTheme.getBoolean(0);
        } else {
            // The file-format branch takes the legend path and the demo dataset description
            // directly. The legend built above and demoDataSetDescription are used only by one
            // branch each.
            done = ovfManager.addTheme(userName, theme, description, xField, yField, triangleBeginField, demoDataSetDescription, triangleEndField, kasteelField,
            triangleMinContainerField, triangleMaxContainerField, triangleMinValueField,
            triangleMaxValueField, legendPath, attributes, currentDataSetName, savingPathDescription, themePdf, symbolLibrary);
        }
        CursorManager.clearBusyCursor();

        return done;
    }

    /**
     * Removes a theme with a specific dataset and table name.
     *
     * @param theme The theme name.
     * @param datasetName The dataset name.
     * @param tableName The table name.
     * @return True if deleted.
     */
    public boolean removeTheme(String theme, String datasetName, String tableName) throws Exception {

        Message.print("InventorySuiteClient", "Remove Theme '" + theme + "'");

        boolean done = false;
        DataObject objTheme = new DataObject(4);
        objTheme.setInt(0, 17);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, datasetName);
        objTheme.setString(3, tableName);

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
            done = responseTheme.getBoolean(0);
        } else {
            // The file-format branch identifies the theme by dataset name alone; theme and table
            // name are only sent to the server.
            done = ovfManager.removeTheme(datasetName);
        }
        CursorManager.clearBusyCursor();

        return done;
    }

    /**
     * Returns false without contacting the server when the theme has no dataset name or the
     * dataset has no table name.
     */
    public boolean removeTheme(String theme) throws Exception {
        boolean done = false;
        String tableName;
        String datasetName = getDataSetNameByTheme(theme);

        if (datasetName == null) {
            return done;
        } else {
            tableName = getTableNameByDataSetName(datasetName);
            if (tableName == null) {
                return done;
            }
            Message.print("InventorySuiteClient", "Remove theme with theme-name '" + theme + "', dataset-name '" + datasetName + "' and table-name '" + tableName + "'");
            done = removeTheme(theme, datasetName, tableName);
        }

        return done;
    }

    /**
     * Updates a theme in the database
     *
     * @param theme Theme name
     * @param datasetName Dataset name
     * @param tableName Table name
     * @param attributes Attributes list
     * @param savingPathDescription Description of the saving path
     */
    public boolean updateTheme(String theme, String datasetName, String tableName, ArrayList<ThemaAttribuut> attributes, String savingPathDescription) throws Exception {

        Message.print("InventorySuiteClient", "Update Theme '" + theme + "'");

        boolean done;
        DataObject objTheme;
        int attSize = attributes.size();
        // Slots 0 to 4 hold the fixed fields and the attributes start at slot 5. With 2 attributes
        // the DataObject has 7 slots, filled at 5 and 6.
        int savingLength = 5;
        int totalLength = attSize + savingLength;
        objTheme = new DataObject(totalLength);
        objTheme.setInt(0, 18);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, datasetName);
        objTheme.setString(3, tableName);
        objTheme.setString(4, savingPathDescription);

        for (int i = savingLength; i < totalLength; i++) {
            objTheme.setDataObject(i, attributes.get(i - savingLength).getDataObject());
        }

        // There is no file-format branch here; the update always goes to the module server.
        CursorManager.setBusyCursor();
        DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
        CursorManager.clearBusyCursor();
        done = responseTheme.getBoolean(0);

        return done;
    }

    /**
     * Items not found in the dataset list are left unchanged.
     */
    private void setThemeGroup(I_DataSet dataSet) {

        DataSetItem item = getDesktop().getDataSetList().find(dataSet);
        if (item != null) {
            item.setGroupName("theme");
        }
    }

    /**
     * Returns null when the dataset cannot be opened, both when the client returns null and when
     * it throws. In both cases the error is logged.
     */
    public I_DataSet openDataSet(String dataSetName) {
        try {

            I_DataSet dataSet = getOrbitClient().openDataSet(dataSetName);
            if (dataSet != null) {
                setThemeGroup(dataSet);
                return dataSet;
            } else {
                Message.printError("InventorySuiteClient", "Cannot open dataset '" + dataSetName + "'");
                return null;
            }
        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while open dataset");
            return null;
        }
    }

    /**
     * Errors are logged and not thrown, so callers cannot tell whether the dataset was added.
     */
    public void addDataSet(String dataSetName) {
        try {
            if (!useFileFormats) {
                Message.print("InventorySuiteClient", "Add dataset with name " + dataSetName);
                DataSetDescription description = new DataSetDescription(dataSetName);
                // In server mode the dataset is registered at the login's server location first.
                // It is then looked up by name, so registration must come before findDataSet.
                DataSetLocation location = new DataSetLocation("EOS", getServerLogin().getServerLocation(), null);
                clientManager.addDataSet(description, location, null, null, null, null, true);
                // Open the dataset
                I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);

                if (dataSet == null) {
                    throw new RuntimeException("Cannot find dataset '" + dataSetName + "'");
                }
                setThemeGroup(dataSet);

                // Fires a change event so listeners pick up the newly added dataset.
                dataSet.fireChangeEvent();
            }
            else {

                // In file-format mode the dataset name is resolved to its OVF file name, and that
                // file is opened instead.
                String fileName = ovfManager.getOVFFile(dataSetName);
                Message.print("InventorySuiteClient", "Add dataset with name " + fileName);

                openDataSet(fileName);
            }
        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while add dataset");
        }
    }

    /**
     * In server mode the dataset is removed through the client manager; in file-format mode it is
     * only closed in the client. Errors are logged, not thrown.
     */
    public void removeDataSet(String dataSetName) {
        try {
            if (!useFileFormats) {
                Message.print("InventorySuiteClient", "Remove dataset with name " + dataSetName);
                clientManager.removeDataSet(dataSetName);
            }
            else {
                Message.print("InventorySuiteClient", "Remove dataset with name " + dataSetName);
                getOrbitClient().closeDataSet(dataSetName);
            }
        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while remove dataset");
        }
    }

    /**
     * Removes all data from a specific theme.
     *
     * @param theme Theme name
     * @param objectDataSet Dataset name
     * @return True if removed
     */
    public boolean removeAllDataTheme(String theme, String objectDataSet) throws Exception {

        boolean done = false;
        DataObject objTheme = new DataObject(4);
        objTheme.setInt(0, 19);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, objectDataSet);
        objTheme.setString(3, theme);

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
            done = responseTheme.getBoolean(0);
        }
        else {
            xmlManager.removeAllData(theme);
        }
        CursorManager.clearBusyCursor();

        return done;
    }

    /**
     * Always asks the module server, also in file-format mode.
     */
    public String getTemplateFolder() throws Exception {

        DataObject parameters = new DataObject(1);
        parameters.setInt(0, 27);
        DataObject objectThemes = moduleServer.process(getGemeenteNIS(), parameters);

        String path = objectThemes.getString(0);
        return path;
    }

    private boolean hasThemeInventory(String theme) throws Exception {
        DataObject parameters = new DataObject(3);
        parameters.setInt(0, 28);
        String userName = getServerLogin().getLoginId();
        parameters.setString(1, userName);
        String dateset = getDataSetNameByTheme(theme);
        parameters.setString(2, dateset);
        DataObject objectThemes = null;
        // In file-format mode the theme is reported as having no inventory and the server is not
        // asked.
        if (!useFileFormats) {
            objectThemes = moduleServer.process(getGemeenteNIS(), parameters);
            boolean hasInventory = objectThemes.getBoolean(0);
            return hasInventory;
        }
        return false;
    }

    /**
     * Deletes a folder from the file system. The folder that is deleted belongs
     * to the selected theme.
     *
     * @param theme Theme name
     */
    public void removeDataFolder(String theme) throws Exception {

        String folder = getPathDocumentenInventarisaties();

        File rootFile = new File(folder);

        // The folder name is the value getTheme returns for the given name, placed under the
        // inventory documents root.
        String path = rootFile.getPath() + "/" + getTheme(theme);

        File dataFolder = new File(path);
        Message.print("InventorySuiteClient", "Remove data folder : " + dataFolder.getPath());

        // Only three levels below the theme folder are walked: files in theme/objId/sub, then each
        // sub, then each objId, then the theme folder itself. File.delete returns false without
        // throwing on a non-empty directory, so anything nested deeper keeps the whole tree in
        // place.
        if (dataFolder.exists()) {
            if (dataFolder.isDirectory()) {
                File[] thisObjFolders = dataFolder.listFiles();
                for (int zz = 0; zz < thisObjFolders.length; zz++) {
                    File objId = thisObjFolders[zz];
                    if (objId.isDirectory()) {
                        File[] objIdFolders = objId.listFiles();

                        for (int x = 0; x < objIdFolders.length; x++) {
                            File sodFile = objIdFolders[x];
                            if (sodFile.isDirectory()) {

                                File[] simObj = sodFile.listFiles();
                                for (int y = 0; y < simObj.length; y++) {
                                    File tmp = simObj[y];
                                    if (tmp.exists()) {
                                        tmp.delete();
                                    }
                                }
                            }
                            if (sodFile.exists()) {
                                sodFile.delete();
                            }
                        }
                    }
                    if (objId.exists()) {
                        objId.delete();
                    }
                }
            }
            dataFolder.delete();
        }
    }

    /**
     * Add the required attributes to the theme.
     *
     * @param attributes Attributes list
     * @return Attributes list, including required attributes
     */
    public static ArrayList<ThemaAttribuut> addRequiredAttributes(ArrayList<ThemaAttribuut> attributes) {

        // The ten required attributes always come first and in this fixed order, followed by the
        // caller's attributes in their own order. With 3 caller attributes the result holds 13
        // entries. A new list is returned and the argument is not changed. Names that repeat a
        // required attribute are not filtered out.
        ArrayList<ThemaAttribuut> attributeList = new ArrayList<ThemaAttribuut>();
        // Each label is looked up in the language settings and falls back to the English text
        // given here.
        attributeList.add(new ThemaAttribuut(RequiredAttributes.OG_OBJ_ID, Settings.getLanguage("inventarisatie_suite.description.attribute.objid", "Object ID"), RequiredAttributes.ATTRIBUTE_TYPES_INTEGER, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_CREATE_DATE_TIME, Settings.getLanguage("inventarisatie_suite.description.attribute.create.date", "Create date"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_CREATE_USER, Settings.getLanguage("inventarisatie_suite.description.attribute.create.user", "Create user"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_LAST_MOD_DATE_TIME, Settings.getLanguage("inventarisatie_suite.description.attribute.last.modified.date", "Last modified date"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_LAST_MOD_USER, Settings.getLanguage("inventarisatie_suite.description.attribute.last.modified.user", "Last modified user"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_REF_ID, Settings.getLanguage("inventarisatie_suite.description.attribute.refid", "Ref_ID"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_ANNOTATION, Settings.getLanguage("inventarisatie_suite.description.attribute.annotation", "Annotation"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_VERIFY_DATE_TIME, Settings.getLanguage("inventarisatie_suite.description.attribute.verify.date", "Verify date"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_VERIFY_USER, Settings.getLanguage("inventarisatie_suite.description.attribute.verify.user", "Verify user"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_VERIFY_STATUS, Settings.getLanguage("inventarisatie_suite.description.attribute.verify.status", "Verify status"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));

        for (int i = 0; i < attributes.size(); i++) {
            attributeList.add(attributes.get(i));
        }
        return attributeList;
    }

    public boolean checkInventory(ModelDefinition modelDefinition) {
        int attributesetSize = modelDefinition.getAttributeSetCount();

        for (int cat = 0; cat < attributesetSize; cat++) {
            AttributeSetDefinition asd = modelDefinition.getAttributeSet(cat);
            for (int i = 0; i < asd.size(); i++) {
                AttributeDefinition ad = asd.get(i);
                String attName = ad.getName();
                if (attName.equals(RequiredAttributes.AIM_ANNOTATION) ||
                        attName.equals(RequiredAttributes.AIM_CREATE_USER) ||
                        attName.equals(RequiredAttributes.AIM_REF_ID) ||
                        attName.equals(RequiredAttributes.OG_OBJ_ID) ||
                        attName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME)) {
                }
            }
        }
        return false;
    }

}
