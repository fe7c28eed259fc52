/*
 * Stores inventory themes as files. Each theme's dataset is an ovf file written from a memory
 * dataset, and the theme list is a themes.xml that is read and rewritten whole on every change.
 * Dataset names are resolved against the odb folder and matched by canonical path, ignoring case.
 * Attribute reads and writes work on the open dataset that the client's Orbit client finds.
 * Objects are filtered by building a full attribute row for a RowFilter. New objects get their own
 * object id copied into OG_OBJ_ID.
 */
package com.torvibex.app.ext.inventory_suite.file_formats;

import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.XMLParameters;
import com.torvibex.app.ext.inventory_suite.thema.ThemaAttribuut;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.UpdateObject;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.RowFilter;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the inventory themes in file-format mode: each theme is a <table>.ovf file in the folder of
 * the odb files, and the list of themes is a themes.xml beside them, in the same format as the
 * server's TableManager writes (Root / THEMES / THEME with DATASET, NAME and ARCHIVE).
 */
public class OVFManager {

    private static final String THEMES_FILE = "themes.xml";

    private InventorySuiteClient client;
    private String folder;

    public OVFManager(InventorySuiteClient client) {
        this.client = client;
        // The folder is read once here; a later change to the client's odb location is not seen by
        // this instance.
        this.folder = client.getPathODBFilesLocation();
    }

    private File getThemesFile() {
        return new File(folder, THEMES_FILE);
    }

    /**
     * The THEME keys of themes.xml; an empty themes.xml is written when there is none.
     */
    private ArrayList<DataKey> readThemes() throws Exception {
        ArrayList<DataKey> themes = new ArrayList<DataKey>();
        File file = getThemesFile();
        if (!file.exists()) {
            // The first read creates themes.xml with an empty THEMES node, so later reads find the
            // Root/THEMES layout.
            writeThemes(themes);
            return themes;
        }
        // The reader and the writer below are both chosen by the file name.
        DataKey[] keyElements = DataKeyStore.getReadInstance(file.getName()).readFromFile(file.getPath(), file.getName());
        // Expects the first top-level key to be Root and its first child to be THEMES, the layout
        // writeThemes produces; each child of THEMES is one theme.
        DataKey themesNode = keyElements[0].getChildAt(0);
        for (int i = 0; i < themesNode.getChildCount(); i++) {
            themes.add(themesNode.getChildAt(i));
        }
        return themes;
    }

    private void writeThemes(ArrayList<DataKey> themes) throws Exception {
        File file = getThemesFile();
        // The whole file is rebuilt from the list each time, so the list order becomes the file
        // order.
        DataKey themeChild = new DataKey(XMLParameters.XML_THEMES, "");
        themeChild.addChildren(themes.toArray(new DataKey[0]));
        DataKey rootChild = new DataKey("Root", "");
        rootChild.addChild(themeChild);
        DataKeyStore.getWriteInstance(file.getName()).writeToFile(file.getPath(), file.getName(), new DataKey[]{rootChild});
    }

    /**
     * The theme key whose dataset is the given dataset (file path or name), or null.
     */
    private DataKey findTheme(ArrayList<DataKey> themes, String dataSetName) throws Exception {
        // Both sides are turned into canonical paths, so "roads.ovf" and a full path to the same
        // file match, whatever their case.
        String path = getCanonicalPathDataSet(dataSetName);
        for (DataKey theme : themes) {
            String dataSet = theme.getChildValue(XMLParameters.XML_DATASET, null);
            // Themes without a DATASET child are skipped.
            if (dataSet != null && getCanonicalPathDataSet(dataSet).equalsIgnoreCase(path)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * All themes of themes.xml, each a DataObjectMap.
     */
    public DataObject getAllThemes() throws Exception {
        ArrayList<DataKey> themes = readThemes();
        Object[] maps = new Object[themes.size()];
        for (int i = 0; i < maps.length; i++) {
            // Each theme key is wrapped as a map, in file order.
            maps[i] = new DataObjectMap(themes.get(i));
        }
        return new DataObject(maps);
    }

    /**
     * The full path of a dataset kept in themes.xml: a name without folder is a file in the folder
     * of the odb files.
     */
    public String getCanonicalPathDataSet(String dataSet) throws Exception {
        if (dataSet == null) {
            return null;
        }
        File file = new File(dataSet);
        // Relative names resolve against the odb folder, not the working directory; e.g.
        // "roads.ovf" becomes the folder plus roads.ovf, then canonical.
        if (!file.isAbsolute()) {
            file = new File(folder, dataSet);
        }
        return file.getCanonicalPath();
    }

    /**
     * The ovf file of a table or theme name, or of a dataset that is already an ovf file.
     */
    public String getOVFFile(String name) throws Exception {
        // The suffix check ignores case: "Roads.OVF" is kept as is, while "Roads" becomes
        // "Roads.ovf".
        if (name.toLowerCase().endsWith(".ovf")) {
            return getCanonicalPathDataSet(name);
        }
        return getCanonicalPathDataSet(name + ".ovf");
    }

    public boolean isUniqueTheme(String theme) {
        try {
            // A theme counts as taken when it equals, ignoring case, any theme's NAME or the theme
            // the client gives for that entry's dataset.
            for (DataKey key : readThemes()) {
                String dataSet = key.getChildValue(XMLParameters.XML_DATASET, "");
                String name = key.getChildValue(XMLParameters.XML_NAME, "");
                if (theme.equalsIgnoreCase(name) || theme.equalsIgnoreCase(client.getTheme(dataSet))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Message.printError("OVFManager", e, "Error while check theme '" + theme + "'");
            return false;
        }
    }

    public boolean isUniqueTableByDataSetName(String table) {
        try {
            // Unique only when no ovf file exists for the table and the table name is not in use
            // as a theme.
            return !new File(getOVFFile(table)).exists() && isUniqueTheme(table);
        } catch (Exception e) {
            Message.printError("OVFManager", e, "Error while check table '" + table + "'");
            return false;
        }
    }

    public boolean isArchivedTheme(String dataSetName) throws Exception {
        DataKey theme = findTheme(readThemes(), dataSetName);
        // A missing theme and a missing ARCHIVE child both read as not archived.
        return theme != null && theme.getChildBooleanValue(XMLParameters.XML_ARCHIVE, false);
    }

    public void archiveTheme(String dataSetName, boolean state) throws Exception {
        ArrayList<DataKey> themes = readThemes();
        DataKey theme = findTheme(themes, dataSetName);
        if (theme == null) {
            Message.printWarning("OVFManager", "No theme with dataset '" + dataSetName + "'");
            return;
        }
        // The flag is stored as the string "true" or "false", and the whole list is written back.
        theme.setChildValue(XMLParameters.XML_ARCHIVE, String.valueOf(state));
        writeThemes(themes);
    }

    /**
     * Writes the ovf file of a new theme (with its descriptor and legend) and adds it to themes.xml.
     * False when the table or theme already exists.
     */
    public boolean addTheme(String userName, String theme, String dataSetName, String user, String table, String spatialType,
            DataSetDescription importDescription, String crs, String dataType, String symbol, String symbolLibraryName,
            String fillColor, String outlineColor, String legendPath, ArrayList<ThemaAttribuut> attributes,
            String currentDataSetName, String database, String workspace, SymbolLibrary symbolLibrary) throws Exception {
        String ovfFile = getOVFFile(table);
        // Refuses before anything is written when the ovf file exists or the theme name is taken.
        if (new File(ovfFile).exists() || !isUniqueTheme(theme)) {
            Message.printWarning("OVFManager", "Theme '" + theme + "' or file '" + ovfFile + "' already exists");
            return false;
        }
        Message.print("OVFManager", "Add theme '" + theme + "' in file '" + ovfFile + "'");
        // One 2D model under the client's model id, named after the table, with the geometry type
        // parsed from spatialType.
        ModelDefinition modelDefinition = new ModelDefinition(InventorySuiteClient.MODEL_ID, table, CoordinateModel.CM_2D,
                SpatialObjectUtil.parseType(spatialType), 0);
        AttributeSetDefinition attributeSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // Each theme attribute becomes a column whose type the client maps; allowed values are set
        // only when a value list is given.
        for (ThemaAttribuut attribute : attributes) {
            AttributeDefinition definition = new AttributeDefinition(attribute.getName(), attribute.getUsername(),
                    InventorySuiteClient.getTypeAttribute(attribute.getType()), null);
            if (attribute.getAttributeValueList() != null) {
                definition.setAllowedValues(attribute.getAttributeValueList());
            }
            attributeSet.add(definition);
        }
        // OG_OBJ_ID is added as an integer column when it is missing, because updateOG_OBJ_ID and
        // getZComponent look objects up by it.
        if (attributeSet.indexOf(RequiredAttributes.OG_OBJ_ID) < 0) {
            attributeSet.add(new AttributeDefinition(RequiredAttributes.OG_OBJ_ID, null,
                    InventorySuiteClient.getTypeAttribute(RequiredAttributes.ATTRIBUTE_TYPES_INTEGER), null));
        }
        modelDefinition.addAttributeSet(attributeSet);

        DataSetDescription description = new DataSetDescription(ovfFile);
        description.setUserName(user);
        InventorySuiteClient.setDataSetCRS(description, crs);
        if (dataType != null) {
            description.setDataType(dataType);
        }
        Model[] models = new Model[]{Model.create(modelDefinition)};
        // A given legend file wins; otherwise the default legend is copied with the symbol and
        // colours; if that gives null, a default legend is built from the description and model.
        Legend legend = legendPath != null ? LegendStore.readLegend(legendPath)
                : DefaultLegends.copyDefaultLegend(modelDefinition, null, ovfFile, symbol, symbolLibraryName, fillColor, outlineColor);
        if (legend == null) {
            legend = LegendFactory.createDefaultModelsLegend(description, models);
        }
        // The ovf file is saved before themes.xml is touched, so if saving throws, no theme entry
        // is written.
        new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, models, legend).saveFile(ovfFile, true, true);

        // themes.xml is read again here rather than reused from the uniqueness check.
        ArrayList<DataKey> themes = readThemes();
        DataKey key = new DataKey(XMLParameters.XML_THEME, "");
        // Only the file name is stored; getCanonicalPathDataSet resolves it back under the odb
        // folder.
        key.addChild(new DataKey(XMLParameters.XML_DATASET, new File(ovfFile).getName()));
        key.addChild(new DataKey(XMLParameters.XML_NAME, theme));
        // New themes go to the front of the list.
        themes.add(0, key);
        writeThemes(themes);
        return true;
    }

    /**
     * Removes the theme of the dataset from themes.xml and deletes its ovf, ord and olg files.
     */
    public boolean removeTheme(String dataSetName) throws Exception {
        ArrayList<DataKey> themes = readThemes();
        DataKey theme = findTheme(themes, dataSetName);
        if (theme == null) {
            return false;
        }
        themes.remove(theme);
        // themes.xml is rewritten before the files are deleted; delete results are ignored, so a
        // missing ord or olg file does not stop the removal.
        writeThemes(themes);
        // The path comes from the theme's own DATASET value, resolved against the folder.
        String path = getCanonicalPathDataSet(theme.getChildValue(XMLParameters.XML_DATASET, null));
        for (String extension : new String[]{"ovf", "ord", "olg"}) {
            new File(Files.replaceExtension(path, extension)).delete();
        }
        return true;
    }

    private I_DataSet findDataSet(String dataSetName) throws Exception {
        // A null from the Orbit client becomes a RuntimeException naming the dataset, so the
        // callers below never get null.
        I_DataSet dataSet = client.getOrbitClient().findDataSet(dataSetName);
        if (dataSet == null) {
            throw new RuntimeException("OVFManager : Cannot find dataset '" + dataSetName + "'");
        }
        return dataSet;
    }

    /**
     * Writes the open dataset back to its ovf file.
     */
    public void saveDataSet(String dataSetName) throws Exception {
        findDataSet(dataSetName).save();
    }

    /**
     * Gives the new object its own object id as OG_OBJ_ID (an ovf file has no table to number the
     * objects) and returns it.
     */
    public long updateOG_OBJ_ID(String dataSetName, long objectId) throws Exception {
        I_DataSet dataSet = findDataSet(dataSetName);
        ModelDefinition modelDefinition = dataSet.getModelDefinition(InventorySuiteClient.MODEL_ID);
        // The attribute set is found by the name the client derives from the model definition.
        AttributeSetDefinition definition = modelDefinition.findAttributeSet(InventorySuiteClient.getAttributeSetDefinitionName(modelDefinition));
        SpatialInformationObject object = dataSet.readObject(InventorySuiteClient.MODEL_ID, objectId);
        // Uses the object's first attribute set with that id.
        AttributeSet attributes = object.filterAttributeSetId(definition.getId())[0];
        // The long id is narrowed to int for the integer column, so ids above Integer.MAX_VALUE
        // wrap around.
        attributes.setObject(definition, definition.indexOf(RequiredAttributes.OG_OBJ_ID), (int) objectId);
        // The change is applied to the open dataset but not saved here; saveDataSet writes it to
        // the file.
        dataSet.change(new DataSetChangeList(new UpdateObject(InventorySuiteClient.MODEL_ID, object)), false);
        return objectId;
    }

    /**
     * The z of the point object with the OG_OBJ_ID, 0.0 when there is none.
     */
    public static double getZComponent(I_DataSet dataSet, int objectId) throws Exception {
        ModelDefinition modelDefinition = dataSet.getModelDefinition(InventorySuiteClient.MODEL_ID);
        Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);
        double z = 0.0;
        // Scans every object and the last match wins; ids are compared as strings, so a stored 7
        // and a stored "7" both match 7.
        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject object = model.getObject(i);
            Object id = InventorySuiteClient.getOG_OBJ_ID(modelDefinition, object);
            if (id != null && id.toString().equals(String.valueOf(objectId))) {
                // The z of the first coordinate of the object's geometry.
                z = object.getSpatialObject().listCoordinates()[0].getZ();
            }
        }
        return z;
    }

    /**
     * The objects of the dataset that the filter accepts.
     */
    private ArrayList<SpatialInformationObject> filterObjects(I_DataSet dataSet, RowFilter filter) throws Exception {
        ModelDefinition modelDefinition = dataSet.getModelDefinition(InventorySuiteClient.MODEL_ID);
        String setName = InventorySuiteClient.getAttributeSetDefinitionName(modelDefinition);
        AttributeSetDefinition definition = modelDefinition.findAttributeSet(setName);
        // Columns are named and typed after every attribute of the set, so the filter always sees
        // a full row.
        ColumnDefinition[] fields = new ColumnDefinition[definition.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new ColumnDefinition(definition.get(i).getName(), definition.get(i).getType());
        }
        Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);
        ArrayList<SpatialInformationObject> objects = new ArrayList<SpatialInformationObject>();
        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject object = model.getObject(i);
            Object[] values = new Object[fields.length];
            for (int j = 0; j < fields.length; j++) {
                values[j] = object.getAttribute(modelDefinition, setName, fields[j].getName());
            }
            // A null filter accepts every object.
            if (filter == null || filter.accepts(fields, values)) {
                objects.add(object);
            }
        }
        return objects;
    }

    /**
     * The values of the columns of every object that the filter accepts, strings trimmed.
     */
    public Object[][] findData(String dataSetName, RowFilter filter, String[] columns) throws Exception {
        I_DataSet dataSet = findDataSet(dataSetName);
        ModelDefinition modelDefinition = dataSet.getModelDefinition(InventorySuiteClient.MODEL_ID);
        String setName = InventorySuiteClient.getAttributeSetDefinitionName(modelDefinition);
        ArrayList<Object[]> data = new ArrayList<Object[]>();
        for (SpatialInformationObject object : filterObjects(dataSet, filter)) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++) {
                Object value = object.getAttribute(modelDefinition, setName, columns[i]);
                // String values are trimmed; other values are kept as they are.
                row[i] = value instanceof String ? ((String) value).trim() : value;
            }
            data.add(row);
        }
        Message.print("OVFManager", data.size() + " rows found.");
        return data.toArray(new Object[0][]);
    }

    public Object[][] getAttributeRow(String dataSetName, RowFilter filter, String[] columns) throws Exception {
        // Same result as findData.
        return findData(dataSetName, filter, columns);
    }

    /**
     * Sets the values of the columns (those the dataset has) on every object the filter accepts and
     * saves the dataset.
     */
    public void updateAttributeRow(String dataSetName, RowFilter filter, String[] columns, Object[] values) throws Exception {
        I_DataSet dataSet = findDataSet(dataSetName);
        ModelDefinition modelDefinition = dataSet.getModelDefinition(InventorySuiteClient.MODEL_ID);
        AttributeSetDefinition definition = modelDefinition.findAttributeSet(InventorySuiteClient.getAttributeSetDefinitionName(modelDefinition));
        ArrayList<UpdateObject> changes = new ArrayList<UpdateObject>();
        for (SpatialInformationObject object : filterObjects(dataSet, filter)) {
            AttributeSet attributes = object.filterAttributeSetId(definition.getId())[0];
            for (int i = 0; i < columns.length; i++) {
                // Columns missing from the set are skipped; values[i] pairs with columns[i], so
                // values needs at least as many entries as columns.
                int index = definition.indexOf(columns[i]);
                if (index >= 0) {
                    attributes.setObject(definition, index, values[i]);
                }
            }
            // Every accepted object gets an update, even when none of its columns matched.
            changes.add(new UpdateObject(InventorySuiteClient.MODEL_ID, object));
        }
        // All updates are applied as one change list; then listeners are notified and the file is
        // saved.
        dataSet.change(new DataSetChangeList(changes.toArray(new UpdateObject[0])), false);
        dataSet.fireChangeEvent();
        dataSet.save();
    }

    public void updateLastModifiedDateAndUser(String dataSetName, RowFilter filter, String lastModifiedDate, String lastModifiedUser) throws Exception {
        // Writes the last-modified date and user into the two required columns of every object the
        // filter accepts.
        updateAttributeRow(dataSetName, filter, new String[]{RequiredAttributes.AIM_LAST_MOD_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_USER},
                new Object[]{lastModifiedDate, lastModifiedUser});
    }
}
