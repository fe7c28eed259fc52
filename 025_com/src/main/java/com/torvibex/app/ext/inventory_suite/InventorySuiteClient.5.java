package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.panels.DetailPanel;
import com.torvibex.app.ext.inventory_suite.panels.DocumentenPanel;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatiePanel;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.orbit.objects.AreaOperations;
import com.torvibex.app.ext.orbit.objects.LineOperations;
import com.torvibex.app.ext.orbit.objects.PointOperations;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Client for the Inventory Suite extension.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite,
        I_InventorySuiteAddInventory,
        AppExtension,
        I_ThemeProvider,
        DetectionInventoryListener,
        I_DataSetListener,
        DataSetList.DataSetPopupListener,
        IAssetInventoryDownListener,
        ViewInfoListener,
        ActionListener {

    /**
     * The model ID
     */
    public static long MODEL_ID = 1l;
    /**
     * The attribute ID
     */
    public static long ATTRIBUTESET_ID = AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;
    /**
     * Timestamp format used in the attribute administrationRid (see aimAttributeNames).
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAAT = AttributeContentTypes.DATETIME_FORMAT;
    /**
     * Attribute administrationRid. These attributes will be filled in when adding an object.
     */
    private static String[] aimAttributeNames = {
            RequiredAttributes.AIM_CREATE_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_USER,
            RequiredAttributes.AIM_CREATE_USER,
            RequiredAttributes.AIM_REF_ID};
    /**
     * OG_OBJ_ID is the key that the find and update methods use to locate an object. Lookups pass
     * exactly one value for it.
     */
    private static String[] objIdAttributeNames = new String[]{
            RequiredAttributes.OG_OBJ_ID
    };
    /**
     * The current dataset.
     * Selected dataset in the tab "Groups & Themes".
     */
    private String currentDataSetName;
    /**
     * The model server.
     */
    private ModuleServer moduleServer;
    /**
     * The DataObjectMap.
     */
    private DataObjectMap dataObjectMap;
    /**
     * The client manager.
     */
    private I_ClientManager clientManager;
    /**
     * The spatial object type.
     */
    private Integer spatialObjectType;
    /**
     * Has a dataset boxes still?
     */
    private boolean boxes;
    /**
     * The data set name.
     */
    private String dataSetName;
    /**
     * The inventory panel.
     */
    private InventarisatiePanel inventarisatiePanel;
    /**
     * The detail panel.
     */
    private DetailPanel detailPanel;
    /**
     * The photo panel.
     * The panel to show photos of the selected objects
     */
    private FotoPanel fotoPanel;
    /**
     * The document panel.
     */
    private DocumentenPanel documentenPanel;
    /**
     * The point cloud panel.
     */
    private PointCloudPanel pointCloudPanel;
    /**
     * The OVFManager.
     */
    private OVFManager ovfManager;
    /**
     * Use OVFManager?
     */
    private boolean useFileFormats;

    /**
     * Add point object to the dataset.
     *
     * @param gis          The gis code.
     * @param coordinates  The coordinates of the object point.
     */
    @Override
    public void addObjectPoint(String gis, Coordinate[] coordinates) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gis);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gis + "'");
        }
        //Fill in administrationRid data
        Date date = new Date();
        String formattedDateTime = TIMESTAMP_FORMAAT.format(date);
        String username = Start.getUsername();
        // The order must match aimAttributeNames: create and last-modified timestamps,
        // last-modified and create user, then reference ID "0". Both timestamps come from the same
        // Date, so a new object starts with equal create and modification times.
        Object[] attributeValues = new Object[]{
                formattedDateTime,
                formattedDateTime,
                username,
                username,
                "0"};

        // One row per added object. addObjectPoint always adds a single object, so the table has
        // exactly one row.
        Object[][] attributes = new Object[][]{attributeValues};

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        // One model coordinate per input coordinate. The loops assume no entry is null.
        Coordinate[] modelCoordinates = new Coordinate[coordinates.length];
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");
        if (hasZ) {
            Message.print("InventorySuiteClient", "Add object point : 3D-model");
            //3D-model
            for (int i = 0; i < modelCoordinates.length; i++) {
                // 3D models keep the caller's Coordinate objects as they are, Z included.
                modelCoordinates[i] = coordinates[i];
            }
        } else {
            Message.print("InventorySuiteClient", "Add object point : 2D-model");
            //2D-model
            for (int i = 0; i < modelCoordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                // 2D models get new coordinates with only X and Y. Any Z is dropped.
                modelCoordinates[i] = new Coord2dDouble(coordinate.getX(), coordinate.getY());
            }
        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

        long[] rids = PointOperations.addObject(dataSet, MODEL_ID, attributeSetDefinitionName, aimAttributeNames, null, objIdAttributeNames, modelCoordinates, attributes);
        // Only the first returned record ID is used, as a single object was added.
        long rid = rids[0];

        if (useFileFormats) {
            //update the id of the object to be the same as the id in the dataset.
            rid = ovfManager.updateOG_OBJ_ID(gis, rid);
        }

        // Concatenation gives the decimal text of the record ID, e.g. 42 becomes "42".
        setObjectId(rid+"", true);

        // Refresh Zoekpanel
        inventarisatiePanel.getZoekPanel().refreshZoekPanel();

        // Listeners are notified first and the file is saved last, so the save includes the new
        // object.
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gis);
        }

    }

    /**
     * Give back the attribute set definition name of the modeldefinition.
     *
     * @param modelDefinition
     * @return
     */
    public static String getAttributeSetDefinitionName(ModelDefinition modelDefinition) {
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
        if (attributeSetDefinition == null) {
            // Fallback set name when the model has no attribute set with ATTRIBUTESET_ID.
            return "Attributes";
        }
        return attributeSetDefinition.getName();
    }

    /**
     * Imports a point of the table.
     *
     * @param dataSet The dataset.
     * @param attributeNames The attribute names.
     * @param attributeValues The attribute values.
     * @param coordinates The coordinates.
     * @throws Exception
     */
    public void importObjectPoint(I_DataSet dataSet, String[] attributeNames, Object[][] attributeValues, Coordinate[] coordinates) throws Exception {
        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        Coordinate[] modelCoordinates = new Coordinate[coordinates.length];
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");
        if (hasZ) {
            //3D-model
            for (int i = 0; i < coordinates.length; i++) {
                modelCoordinates[i] = coordinates[i];
            }
        } else {
            //2D-model
            for (int i = 0; i < coordinates.length; i++) {
                modelCoordinates[i] = new Coord2dDouble(coordinates[i].getX(), coordinates[i].getY());
            }
        }
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        // Unlike addObjectPoint, no administration attributes are filled in: the caller supplies
        // all attribute names and one row of values per object. The search panel is not refreshed
        // here either.
        PointOperations.addObjects(dataSet, MODEL_ID, attributeSetDefinitionName, attributeNames, null, objIdAttributeNames, modelCoordinates, attributeValues);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(dataSet.getDataSetName());
        }
    }

    /**
     * Update object polygon.
     *
     * @param gemeente     The gemeente NIS.
     * @param gisCode      The gis code.
     * @param globalId     The globalID.
     * @param spathPolygon The SPath Polygon.
     */
    @Override
    public void updateObjectArea(String gemeente, String gisCode, String globalId, SPath spathPolygon) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gisCode);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gisCode + "'");
        }

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");

        if (hasZ) {
            //3D-model
            Message.print("InventorySuiteClient", "Update object area : 3D-model");
            // In a 3D model the caller's path is switched to the dataset's coordinate model. In a
            // 2D model it is replaced by a flattened path before storing.
            spathPolygon.changeCoordinateModel(modelDefinition.getCoordinateModel());
        } else {
            //2D-model
            Message.print("InventorySuiteClient", "Update object area : 2D-model");
            spathPolygon = toTwoDimensionalPath(modelDefinition.getCoordinateModel(), spathPolygon);
        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        AreaOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId}, spathPolygon);
        // The last-modified attributes are updated after the geometry and before the change event,
        // so listeners and the saved file see both.
        updateLastModified(gisCode, gemeente, globalId);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gisCode);
        }
    }

    /**
     * Update object multicurve.
     *
     * @param gemeente      The gemeente NIS.
     * @param gisCode       The gis code.
     * @param objectId      The object id.
     * @param spathMultiLine The SPath MultiLine.
     */
    @Override
    public void updateObjectLine(String gemeente, String gisCode, String objectId, SPath spathMultiLine) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gisCode);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gisCode + "'");
        }

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");

        if (hasZ) {
            //3D-model
            Message.print("InventorySuiteClient", "Update object line : 3D-model");
            spathMultiLine.changeCoordinateModel(modelDefinition.getCoordinateModel());
        } else {
            //2D-model
            Message.print("InventorySuiteClient", "Update object line : 2D-model");
            spathMultiLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(), spathMultiLine);
        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        LineOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{objectId}, spathMultiLine);
        updateLastModified(gisCode, gemeente, objectId);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gisCode);
        }
    }

    /**
     * Update object point.
     *
     * @param gemeente     The gemeente NIS.
     * @param gisCode      The gis code.
     * @param objectId     The object id.
     * @param coordinates  The coordinates of the point.
     */
    @Override
    public void updateObjectPoint(String gemeente, String gisCode, String objectId, Coordinate[] coordinates) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gisCode);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gisCode + "'");
        }

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        String tableName = getTableNameByDataSetName(gisCode);

        // hasZComponent looks the dataset up again by gisCode. It was already found above, so the
        // result reflects its model definition.
        if (hasZComponent(gisCode)) {
            //3D-model

            // Update the Z-coordinate if the Z-coordinate is equal to 0.0.
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                double zComp = coordinate.getZ();
                Message.print("InventorySuiteClient", "Z-component is : " + zComp);
                // A Z of exactly 0.0 is treated as unknown and replaced by the stored Z of the
                // object. Any other value, even a tiny nonzero one, is kept. The lookup runs once
                // per zero coordinate, and setZ changes the caller's Coordinate objects in place.
                if (zComp == 0.0) {
                    double newZComponent;
                    if (!useFileFormats) {
                        // Without file formats the Z comes from the module server, which needs the
                        // table name resolved from gisCode above.
                        newZComponent = getZComponent(tableName, gemeente, objectId);
                    } else {
                        // With file formats the object ID must parse as an int. A non-numeric
                        // objectId throws NumberFormatException before anything is updated.
                        newZComponent = OVFManager.getZComponent(dataSet, Integer.parseInt(objectId));
                    }
                    Message.print("InventorySuiteClient", "New Z-component is : " + newZComponent);
                    coordinate.setZ(newZComponent);
                }
            }
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
            // The 3D branch stores the caller's own array, with any zero Z values filled in above.
            PointOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{objectId}, coordinates);
        } else {
            //2D-model
            Coordinate[] modelCoordinates = new Coordinate[coordinates.length];
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                modelCoordinates[i] = new Coord2dDouble(coordinate.getX(), coordinate.getY());
            }
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
            PointOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{objectId}, modelCoordinates);
        }

        updateLastModified(gisCode, gemeente, objectId);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gisCode);
        }

    }

    /**
     * Has the specified dataset a 3D-model?
     *
     * @param gis The gis code
     * @return True if the specified dataset has a 3D-model, false otherwise.
     */
    @Override
    public boolean hasZComponent(String gis) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gis);
        if (dataSet == null) {
            return false;
        }
        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        // Only the model with MODEL_ID is checked. A missing dataset counts as 2D.
        if (modelDefinition.getCoordinateModel().hasComponent("z")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the Z-Component from the module server.
     *
     * @param tableName The table name.
     * @param gemeente  The gemeente.
     * @param globalId  The ID of the object.
     * @return The Z-Component [m].
     * @throws Exception
     */
    @Override
    public double getZComponent(String tableName, String gemeente, String globalId) throws Exception {
        // Request layout: slot 0 is a fixed int code, then login ID, dataset name for the gemeente
        // theme, table name, gemeente and object ID. The reply carries the Z value as a double in
        // slot 0.
        DataObject input = new DataObject(6);
        input.setInt(0, 20);
        input.setString(1, getServerLogin().getLoginId());
        input.setString(2, getDataSetNameByTheme(gemeente));
        input.setString(3, tableName);
        input.setString(4, gemeente);
        input.setString(5, globalId);

        CursorManager.setBusyCursor();
        // The busy cursor is shown only around this server call.
        DataObject output = moduleServer.process(getGemeenteNIS(), input);
        CursorManager.clearBusyCursor();
        double x = output.getDouble(0);
        return x;
    }

    /**
     * Find the object.
     *
     * @param gisCode The gis code of the dataset.
     * @param globalId The ID of the object.
     * @return
     * @throws Exception
     */
    @Override
    public ObjectWrapper findObject(String gisCode, String globalId) throws Exception {
        // Missing input, dataset or theme all give null rather than an exception.
        if (gisCode == null) {
            return null;
        }
        if (globalId == null) {
            return null;
        }
        I_DataSet dataset = getOrbitClient().findDataSet(gisCode);
        if (dataset == null) {
            return null;
        }
        String theme = getThemeByDataSetName(gisCode);
        if (theme == null) {
            return null;
        }
        Message.printDebug("InventorySuiteClient", "findObject(" + gisCode + "," + theme + "," + globalId + ")");

        ModelDefinition modelDefinition = dataset.getModelDefinition(MODEL_ID);
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        // Dispatch on the model's spatial type: 1 point, 6 area, 5 line. A dataset without a model
        // definition yields 0, which ends in the exception branch instead of returning null.
        int spatialObjectType = getSpatialObjectTypeByDataSetName(gisCode);
        // 1 = point, 6 = area, 5 = line
        if (spatialObjectType == 1) {
            // OG_OBJ_ID is the unique key for this attributeSetDefinitionName.
            SpatialInformationObject spatialInformationObject = PointOperations.findObject(dataset, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
            if (spatialInformationObject == null) {
                return null;
            }
            // The wrapper gets model definition 1, the value MODEL_ID starts with.
            return new ObjectWrapper(dataset, dataset.getModelDefinition(1l), spatialInformationObject);
        } else if (spatialObjectType == 6) {
            SpatialInformationObject spatialInformationObject = AreaOperations.findObject(dataset, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
            if (spatialInformationObject == null) {
                return null;
            }
            return new ObjectWrapper(dataset, dataset.getModelDefinition(1l), spatialInformationObject);
        } else if (spatialObjectType == 5) {
            SpatialInformationObject spatialInformationObject = LineOperations.findObject(dataset, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
            if (spatialInformationObject == null) {
                return null;
            }
            return new ObjectWrapper(dataset, dataset.getModelDefinition(1l), spatialInformationObject);
        } else {
            throw new IllegalArgumentException("Spatial type is not LINE, AREA or POINT! : Type is " + spatialObjectType);
        }

    }

    /**
     * Returns the OG_OBJ_ID
     *
     * @param modelDefinition The modeldefinition.
     * @param objectWrapper   The object wrapper.
     * @return The OG_OBJ_ID
     */
    public static String getOG_OBJ_ID(ModelDefinition modelDefinition, ObjectWrapper objectWrapper) {
        if (objectWrapper == null) {
            return null;
        }
        // Delegates to the SpatialInformationObject overload. A null value stays null instead of
        // becoming the text "null".
        Object value = getOG_OBJ_ID(modelDefinition, objectWrapper.getObject());
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Returns the OG_OBJ_ID
     *
     * @param modelDefinition The modeldefinition.
     * @param spatialInformationObject The spatialInformationObject.
     * @return The OG_OBJ_ID
     */
    public static Object getOG_OBJ_ID(ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject) {
        if (spatialInformationObject == null) {
            return null;
        }
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        Object value = spatialInformationObject.getAttribute(modelDefinition, attributeSetDefinitionName, RequiredAttributes.OG_OBJ_ID);
        if (value == null) {
            return null;
        }
        return value;
    }

    /**
     * Returns the value of an attribute.
     *
     * @param modelDefinition The modeldefinition.
     * @param spatialInformationObject The spatialInformationObject.
     * @param attributeName The name of the attribute.
     * @return The attribute value.
     */
    public static Object getAttributeValue(ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject, String attributeName) {
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        Object value = spatialInformationObject.getAttribute(modelDefinition, attributeSetDefinitionName, attributeName);
        return value;
    }

    /**
     * Returns the username of the OG_OBJ_ID.
     *
     * @param modelDefinition The model definition.
     */
    public static String getUsernameOG_OBJ_ID(ModelDefinition modelDefinition) {
        // The localized "Object ID" label is the fallback whenever the attribute set, the
        // attribute or its user name is missing.
        String defaultUsername = Settings.getLanguage("inventarisatie_suite.description.attribute.objid", "Object ID");
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
        if (attributeSetDefinition == null) {
            return defaultUsername;
        }
        AttributeDefinition attributeDefinition = attributeSetDefinition.find(RequiredAttributes.OG_OBJ_ID);
        if (attributeDefinition == null) {
            return defaultUsername;
        }
        String userName = attributeDefinition.getUserName();
        if (userName == null) {
            return defaultUsername;
        }
        return userName;
    }

    /**
     * Returns the theme of the object.
     *
     * @param objectWrapper The wrapped object.
     * @return The theme.
     */
    private String getThemeByObject(ObjectWrapper objectWrapper) {
        if (objectWrapper == null) {
            return null;
        }
        try {
            String dataSetName = objectWrapper.getDataSetName();
            if (dataSetName == null) {
                return null;
            }
            I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                return null;
            }
            String theme = getThemeByDataSetName(dataSetName);
            if (theme == null) {
                return null;
            }
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            if (modelDefinitions == null || modelDefinitions.length == 0) {
                return null;
            }
            // The first model definition is used, not the one looked up by MODEL_ID as in
            // findObject.
            ModelDefinition modelDefinition = modelDefinitions[0];
            // The object ID is read from the wrapper and then looked up again in the dataset. The
            // theme is returned only if the object is still found there.
            String globalId = getOG_OBJ_ID(modelDefinition, objectWrapper);
            if (globalId == null) {
                return null;
            }
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
            // Unlike findObject, an unknown spatial type returns null here rather than throwing,
            // and any exception is logged and turned into null.
            int spatialObjectType = modelDefinition.getSpatialObjectType();
            if (spatialObjectType == 1) {
                SpatialInformationObject spatialInformationObject = PointOperations.findObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
                if (spatialInformationObject == null) {
                    return null;
                }
                return theme;
            } else if (spatialObjectType == 6) {
                SpatialInformationObject spatialInformationObject = AreaOperations.findObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
                if (spatialInformationObject == null) {
                    return null;
                }
                return theme;
            } else if (spatialObjectType == 5) {
                SpatialInformationObject spatialInformationObject = LineOperations.findObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
                if (spatialInformationObject == null) {
                    return null;
                }
                return theme;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get theme by object.");
        }
        return null;
    }

    /**
     * Show the MetaData of the theme in the labels of the panels.
     *
     * @param theme The theme of the selected treeBranch.
     */
    public void setLabels(String theme, String title) {
        // The theme description is shown as the gemeente in all four panels, so all panels must
        // already exist.
        String gemeente = getDescriptionByTheme(theme);

        // Put a labelPanel with information into the panel.
        fotoPanel.setLabelPanel(gemeente, title);
        documentenPanel.setLabelPanel(gemeente, title);
        detailPanel.setLabelPanel(gemeente, title);
        pointCloudPanel.setLabelPanel(gemeente, title);
    }

    /**
     * Manage if the extra functions of the object panels are enabled or disabled.
     * - Download Popup
     * - Compress JPEG Popup
     *
     * @param enable Is it enabled?
     */
    public void setExtraFunctions(boolean enable) {
        // Set popup menu of documentenPanel
        documentenPanel.setPopupMenu(enable);

        // Set popup menu of fotoPanel
        fotoPanel.setPopupMenu(enable);

        // Set popup menu of pointCloudPanel
        pointCloudPanel.setPopupMenu(enable);
    }

    /**
     * Set the correct dataset group name in the administrator.
     *
     */
    public void setDataSetGroupName() {
        String dataSetGroupName = getGroupsName();
        // Without a group name the current group selection is left unchanged.
        if (dataSetGroupName == null) {
            return;
        }

        clientManager.selectDataSetGroup(dataSetGroupName);
    }

    /**
     * Tick the correct the dataset.
     *
     * @param theme The theme of the selected treeBranch.
     */
    @Override
    public void setDataSetInDataSetList(String theme) {
        // The field is overwritten before the list checks, so it changes even when nothing gets
        // selected.
        this.dataSetName = getDataSetNameByTheme(theme);

        // Select this DataSet in the DataSetList
        DataSetList dataSetList = clientManager.getDataSetList();
        if (dataSetList == null) {
            return;
        }

        DataSetItem dataSetItem = dataSetList.find(dataSetName);
        if (dataSetItem == null) {
            return;
        }
        Message.print("InventorySuiteClient", "DataSetItem : " + dataSetItem.getDataSetName());

        dataSetList.setSelected(dataSetItem);
        dataSetItem.setVisible(true);
        dataSetList.refreshDisplay();
    }

    /**
     * Fire changed dataset so that the map will be refreshed
     * @param gis The gis code.
     */
    public void fireChangedDataSet(String gis) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gis);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gis + "'");
        }
        dataSet.fireChangeEvent();
    }

    /**
     * Scroll dataset list to the top of the list.
     */
    public void scrollToTop() {
        DataSetList dataSetList = clientManager.getDataSetList();
        if (dataSetList == null) {
            return;
        }
        dataSetList.scrollToTop();
    }

    /**
     * Set the dataset list.
     * This is a list with datasets.
     *
     * @param theme The theme of the selected treeBranch.
     * @param themes The themes.
     */
    public void setDataSetList(String theme, ArrayList<String> themes) {
        DataSetList dataSetList = clientManager.getDataSetList();
        if (dataSetList == null) {
            return;
        }
        // Select this DataSet in the DataSetList
        String dataSetName2;
        DataSetItem dataSetItem;
        // Each theme description is mapped back to a theme, and every match selects and shows its
        // dataset. theme must not be null. If a matching dataset is missing from the list, the
        // method returns early and skips the final refresh.
        for (int i = 0; i < themes.size(); i++) {
            dataSetName2 = themes.get(i);
            String theme2 = getThemeByDescription(dataSetName2);
            if (theme.equals(theme2)) {
                this.dataSetName = getDataSetNameByTheme(theme2);
                // Looks up by the field just set above.
                dataSetItem = dataSetList.find(dataSetName);
                if (dataSetItem == null) {
                    return;
                }
                Message.print("InventorySuiteClient", "DataSetItem : " + dataSetItem.getDataSetName());

                dataSetList.setSelected(dataSetItem);
                dataSetItem.setVisible(true);
                dataSetList.refreshDisplay();
            }
        }
        dataSetList.refreshDisplay();
    }

    /**
     * Get the modeldefinition of the dataset.
     *
     * @param dataSet The dataset.
     * @return The modeldefinition.
     */
    public static ModelDefinition getModelDefinition(I_DataSet dataSet) {
        try {
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            // Only a null array is checked. An empty array makes index 0 throw, which the catch
            // turns into a logged error and a null result.
            if (modelDefinitions == null) {
                return null;
            }
            return modelDefinitions[0];
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get model definition.");
        }

        return null;
    }

    /**
     * Has the current dataset boxes?
     *
     * @return true if there are boxes, otherwise false.
     */
    public boolean hasBoxes() {
        return boxes;
    }

    /**
     * Get the spatialObjectType.
     * 0 - None
     * 1 - Point
     * 5 - Line
     * 6 - Area
     *
     * @return
     */
    public int getSpatialObjectType() {
        // Null means no type has been set yet and is reported as 0, None.
        if (spatialObjectType == null) {
            return 0;
        }
        return spatialObjectType;
    }

    /**
     * Get the spatialObjectType.
     *
     * @param dataSetName The dataset name of the dataset
     * @return The spatialObjectType.
     */
    public int getSpatialObjectTypeByDataSetName(String dataSetName) {
        ModelDefinition modelDefinition = getModelDefinition(dataSetName);
        if (modelDefinition == null) {
            // 0 (None) when the dataset or its model definition cannot be found.
            return 0;
        }
        int spatialObjectTypeByDataSetName = modelDefinition.getSpatialObjectType();

        return spatialObjectTypeByDataSetName;
    }

    /**
     * Get modeldefinition.
     *
     * @param dataSetName The dataset name of the dataset
     * @return The modeldefinition.
     */
    public ModelDefinition getModelDefinition(String dataSetName) {
        I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
        if (dataSet == null) {
            return null;
        }
        return getModelDefinition(dataSet);
    }

    /**
     * Get the CRS of the dataset.
     *
     * @param dataSetName The dataset name of the dataset
     * @return The CRS.
     */
    public String getCRSDataSetByDataSetName(String dataSetName) {
        String crs = "";
        try {
            I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                // Null both for a missing dataset and for any error. Otherwise the CRS from the
                // dataset description.
                return null;
            }
            crs = dataSet.getDataSetDescription().getCRS();
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get the CRS of the dataset.");
            return null;
        }
        return crs;
    }

    /**
     * Check the dataset for boxes.
     *
     * @param dataSetName The dataset name of the dataset
     * @return true if there are boxes, otherwise false.
     */
    public boolean checkBoxes(String dataSetName) {
        try {
            I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                return false;
            }
            // Any error while checking counts as no boxes.
            return ResourceUtils.isBoxDataSet(dataSet);
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while check boxes.");
        }
        return false;
    }
}
