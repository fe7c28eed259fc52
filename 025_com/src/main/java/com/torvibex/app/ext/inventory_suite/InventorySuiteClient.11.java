package com.torvibex.app.ext.inventory_suite;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.thema.WorkspaceObject;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectedGroup;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.util.snapshots.SnapshotsParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Inventory suite extension.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite, I_InventorySuiteAddInventory,
        AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener, DataSetList.DataSetPopupListener,
        IAssetInventoryDownListener, ViewInfoListener, ActionListener {
    /**
     * These are the model and attribute set that createNewTheme reads in both branches.
     */
    public static long MODEL_ID = 1L;
    public static long ATTRIBUTESET_ID = AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;
    private static String[] aimAttributeNames = {RequiredAttributes.AIM_CREATE_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_USER,
            RequiredAttributes.AIM_CREATE_USER, RequiredAttributes.AIM_REF_ID};
    public static final SimpleDateFormat TIMESTAMP_FORMAAT = AttributeContentTypes.DATETIME_FORMAT;
    public static String AIM_LIBRARY = "OGX_Abstracts";
    private static String[] fileExtensions = { "ovf", "shp" ,"gpx", "kml", "kmz", "ovt", "odb" ,"oxf"};
    private String currentDataSetName;
    private DataObjectMap dataObjectMap;
    private String objectId;
    private OVFManager ovfManager;
    private boolean useFileFormats;

    /**
     * Create a new theme that contains attributes corresponding to the detected elements
     *
     * @param themeName name of the theme to create
     * @param detectedGroup the groups of detected features
     */
    public void createNewTheme(String themeName, ArrayList<DetectedGroup> detectedGroup) {
        // There are two paths. With useFileFormats, the theme is written to an OVF file through a
        // client local to this call. Otherwise at least one database and one workspace must exist,
        // and the rows are imported into the dataset by geometry type. Any exception is only
        // logged, never rethrown.
        try {
            Message.print("InventorySuiteClient","CREATE NEW THEME : " + themeName + " (use-file-formats = " +
                                                                                            useFileFormats + ")");
            if ( useFileFormats )
            {
                Message.print("InventorySuiteClient", "Number of detected groups : " + detectedGroup.size());

                // Create the set of target attributes
                ArrayList<ThemaAttribuut> attributes = createThemaAttributes(detectedGroup);
                Message.print("InventorySuiteClient", "Number of target attributes : " + attributes.size());

                // Add the set of required attributes
                ArrayList<ThemaAttribuut> themaAttributes = addRequiredAttributes(attributes);
                Message.print("InventorySuiteClient", "Number of theme attributes : " + themaAttributes.size());

                // The geometry type of the whole theme is taken from the first group. If this is
                // reached with an empty list, get(0) throws, the catch at the end logs it, and no
                // theme is added.
                DetectedGroup prime = detectedGroup.get(0);
                ModelDefinition primeDefinition = prime.getModelDefinition();
                // themeT is the name actually used for the theme, the OVF lookup and
                // copySnapshots, while the requested themeName is still passed to addTheme
                // unchanged.
                String themeT = makeUniqueThemeName(themeName);
                Message.print("InventorySuiteClient", "Theme name = " + themeT);
                // In this branch the database and workspace arguments are null, and the theme's
                // data lives in the OVF file that ovfManager returns for themeT.
                boolean created = addTheme(themeT, themeT, themeT, themeT,
                        SpatialObjectUtil.describeType(primeDefinition.getSpatialObjectType()), null,
                        "3395", themeName, "32_cir_blue_circle",
                        AIM_LIBRARY, "255.204.204.0", "255.204.204.0",
                        themaAttributes, null, null, null, null);
                if (!created) {
                    Message.printError("InventorySuiteClient", "No theme added");
                    return;
                }

                String dataSetName = ovfManager.getOVFFile(themeT);
                Message.print("InventorySuiteClient", "The ovf file is : " + dataSetName);

                // This client is opened here and closed only after the model has been set back on
                // the dataset. The dataset is then opened through openDataSet.
                I_OrbitClient client = OrbitClientFactory.create();
                client.open();
                I_DataSet dataSet = client.openDataSet(dataSetName);
                Model model = dataSet.getModel(MODEL_ID);
                ModelDefinition modelDefinition = model.getDefinition();
                AttributeSetDefinition definition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);

                // Object ids start at 1 and run on across all groups instead of restarting per
                // group. With groups of 3 and 2 objects the ids are 1 to 5, and the second group's
                // first object gets 4. The same number is passed to copySnapshots, so snapshots
                // follow OG_OBJ_ID.
                int pkRow = 1;
                //Visit each group
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    File imageryDirectory = group.getImageryDir();
                    Message.print("InventorySuiteClient", "Imagery directory : " + imageryDirectory);
                    ArrayList<DetectedSnapshot> detectedSnapshots = SnapshotsParameters.getDetectedSnapshots(
                            imageryDirectory);
                    Message.print("InventorySuiteClient", "Number of detected snapshots : " +
                            detectedSnapshots.size());
                    //Visit each feature & Visit each detected object's attribute
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    Message.print("InventorySuiteClient", "Number of detected features : " +
                            objects.size());
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialObject spatialObject = item.getSpatialObject();
                        Message.print("InventorySuiteClient", "Create new object");
                        SpatialInformationObject object = new SpatialInformationObject(pkRow, spatialObject, null);

                        Message.print("InventorySuiteClient", "Create new attribute set");
                        // Attributes skipped in the loop below keep whatever createDefault put
                        // there.
                        AttributeSet attributeSet = AttributeSet.createDefault(definition, 0L);
                        Message.print("InventorySuiteClient", "Get detector list with detected feature");
                        HashMap<String, Object> values = DetectionAttributes.getDetectorList(group.getModelDefinition(), item);
                        Message.print("InventorySuiteClient", "Number of detector list : " + values.size());

                        for (int k = 0; k < definition.size(); k++) {
                            AttributeDefinition attributeDefinition = definition.get(k);
                            String attName = attributeDefinition.getName();
                            // Manage the required attributes
                            boolean required = false;
                            if ( attName.equals(RequiredAttributes.OG_OBJ_ID) ) {
                                attributeSet.setObject(definition, k, pkRow);
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_ANNOTATION) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME) ) {
                                // Each timestamp calls new Date() on its own, so creation and
                                // last-modified times can differ if the clock moves between the
                                // two calls.
                                attributeSet.setObject(definition, k, TIMESTAMP_FORMAAT.format(new Date()));
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME) ) {
                                attributeSet.setObject(definition, k, TIMESTAMP_FORMAAT.format(new Date()));
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_USER) ) {
                                attributeSet.setObject(definition, k, Start.getUsername());
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_CREATE_USER) ) {
                                attributeSet.setObject(definition, k, Start.getUsername());
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_REF_ID) ) {
                                attributeSet.setObject(definition, k, "0");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_USER) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_STATUS) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            }

                            if ( required ) {
                                Message.print("InventorySuiteClient", "Required attribute '" + attName + "' updated");
                                continue;
                            }

                            Expression expression = attributeDefinition.getParsedExpression();
                            Message.print("InventorySuiteClient", "Expression = " + expression);
                            if (expression == null) {
                                Message.print("InventorySuiteClient", "No expression");
                                continue;
                            }

                            AttributeFunction function = expression.getFunction();
                            if (function == null) {
                                Message.print("InventorySuiteClient", "No attribute function");
                                continue;
                            }

                            String expressionName = function.getName();
                            Message.print("InventorySuiteClient", "Name expression '" + expressionName + "'");
                            // The name of the attribute expression's function is the key into the
                            // detector value map. Attributes whose name finds no value are
                            // skipped.
                            Object value = values.get(expressionName);
                            Message.print("InventorySuiteClient", "'" + expressionName + "' --> attribute value '" + value + "'");
                            if (value == null) {
                                Message.print("InventorySuiteClient", "No detector value available");
                                continue;
                            }

                            // A value of another type is converted to the attribute's type before
                            // it is stored.
                            if (!attributeDefinition.isTypeCompatible(value) ) {
                                value = AttributeValue.convert(value, attributeDefinition.getType(), null);
                            }
                            attributeSet.setObject(definition, k, value);
                            Message.print("InventorySuiteClient", "Apply the value '" + value + "' to attribute row");
                        }

                        Message.print("InventorySuiteClient", "Add new attribute set");
                        object.addAttributeSet(attributeSet);
                        Message.print("InventorySuiteClient", "Add new object");
                        model.addNewObject(object, true);

                        // The snapshot id comes from the detector values. Without it the object is
                        // still kept, but no snapshots are copied for it.
                        Object idObject = SnapshotsParameters.getIDObject(values);
                        if (idObject != null) {
                            copySnapshots(themeT, imageryDirectory, detectedSnapshots, idObject, pkRow);
                        } else {
                            Message.printWarning("InventorySuiteClient", "No snapshot ID found!");
                        }

                        // The id is incremented for every object, also when no snapshot id was
                        // found, so ids stay gapless and follow the order in which objects were
                        // added.
                        pkRow++;
                    }
                }

                // All objects are added to the model first, and the model is then set once on the
                // dataset before the client is closed.
                dataSet.setModels(new Model[]{model}, true);
                client.close();
                openDataSet(dataSetName);

                return;
            }

            // Get the available databases
            String[] databaseNames = getListDatabases();
            // Both lists are checked before anything is created, so a missing database or
            // workspace leaves no theme behind.
            if ((databaseNames == null) || (databaseNames.length == 0)) {
                Message.printError("InventorySuiteClient", "No database available");
                return;
            }

            // Get the available workspaces
            WorkspaceObject[] databases = getListWorkspaces();
            if ((databases == null) || (databases.length == 0)) {
                Message.printError("InventorySuiteClient", "No workspace available");
                return;
            }

            Message.print("InventorySuiteClient", "Number of detected groups : " + detectedGroup.size());
            // Create the set of target attributes
            ArrayList<ThemaAttribuut> attributes = createThemaAttributes(detectedGroup);
            Message.print("InventorySuiteClient", "Number of target attributes : " + attributes.size());

            // Add the set of required attributes
            ArrayList<ThemaAttribuut> themaAttributes = addRequiredAttributes(attributes);
            Message.print("InventorySuiteClient", "Number of theme attributes : " + themaAttributes.size());

            // As in the file branch, the first group decides the geometry type, and an empty list
            // fails here and is only logged.
            DetectedGroup prime = detectedGroup.get(0);
            ModelDefinition primeDefinition = prime.getModelDefinition();
            String themeT = makeUniqueThemeName(themeName);
            Message.print("InventorySuiteClient", "Theme name = " + themeT);
            String spatialType = SpatialObjectUtil.describeType(primeDefinition.getSpatialObjectType());
            // Only the first database and the first workspace returned are used.
            boolean created = addTheme(themeT, themeT, themeT, themeT,
                    spatialType, null,
                    "3395", themeName, "32_cir_blue_circle",
                    AIM_LIBRARY, "255.204.204.0", "255.204.204.0",
                    themaAttributes, null, databaseNames[0], databases[0].getName(), null);
            if (!created) {
                Message.printError("InventorySuiteClient", "No theme added");
                return;
            }

            // findDataSet below looks the dataset up by the theme name, so it has to be added
            // before that lookup.
            addDataSet(themeT);
            setThemes();

            I_DataSet dataSet = getOrbitClient().findDataSet(themeT);
            Model model = dataSet.getModel(MODEL_ID);
            ModelDefinition modelDefinition = model.getDefinition();
            AttributeSetDefinition definition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
            // Names are collected in definition order, and obj[k] in each row uses the same index
            // k, so names and row values line up column by column.
            ArrayList<String> attributeNames = new ArrayList<String>();
            for (int i = 0; i < definition.size(); i++) {
                AttributeDefinition attributeDefinition = definition.get(i);
                String attributeName = attributeDefinition.getName();
                Message.print("InventorySuiteClient", "Attribute name : " + attributeName);
                attributeNames.add(attributeName);
            }

            // Set attribute values
            ArrayList<Object[]> rows = new ArrayList<Object[]>();
            // Numbering is the same as pkRow in the file branch: 1-based, continuous across
            // groups, and shared by OG_OBJ_ID and copySnapshots.
            int pkCol = 1;
            //Visit each group
            for (int i = 0; i < detectedGroup.size(); i++) {
                DetectedGroup group = detectedGroup.get(i);
                File imageryDirectory = group.getImageryDir();
                Message.print("InventorySuiteClient", "Imagery directory : " + imageryDirectory);
                ArrayList<DetectedSnapshot> detectedSnapshots = SnapshotsParameters.getDetectedSnapshots(
                                                                                            imageryDirectory);
                Message.print("InventorySuiteClient", "Number of detected snapshots : " +
                                                                                    detectedSnapshots.size());
                //Visit each feature
                ArrayList<SpatialInformationObject> objects = group.getObjects();
                Message.print("InventorySuiteClient", "Number of detected features : " +
                                                                                    objects.size());
                for (int j = 0; j < objects.size(); j++) {
                    SpatialInformationObject item = objects.get(j);
                    Message.print("InventorySuiteClient", "Get detector list with detected feature");
                    HashMap<String, Object> values = DetectionAttributes.getDetectorList(group.getModelDefinition(), item);
                    Message.print("InventorySuiteClient", "Number of detector list : " + values.size());
                    //Visit each detected object's attribute
                    Object[] obj = new Object[definition.size()];
                    for (int k = 0; k < definition.size(); k++) {
                        AttributeDefinition attributeDefinition = definition.get(k);
                        String attName = attributeDefinition.getName();
                        // Manage the required attributes
                        Object vrequired = null;
                        if ( attName.equals(RequiredAttributes.OG_OBJ_ID) ) {
                            vrequired = pkCol;
                        } else if ( attName.equals(RequiredAttributes.AIM_ANNOTATION) ) {
                            vrequired = "";
                        } else if ( attName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME) ) {
                            vrequired = TIMESTAMP_FORMAAT.format(new Date());
                        } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME) ) {
                            vrequired = TIMESTAMP_FORMAAT.format(new Date());
                        } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_USER) ) {
                            vrequired = Start.getUsername();
                        } else if ( attName.equals(RequiredAttributes.AIM_CREATE_USER) ) {
                            vrequired = Start.getUsername();
                        } else if ( attName.equals(RequiredAttributes.AIM_REF_ID) ) {
                            vrequired = "0";
                        } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME) ) {
                            vrequired = "";
                        } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_USER) ) {
                            vrequired = "";
                        } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_STATUS) ) {
                            vrequired = "";
                        }

                        if ( vrequired != null ) {
                            Message.print("InventorySuiteClient", "Required attribute '" + attName + "' updated with value '" +
                                                                                                    vrequired + "'");
                            obj[k] = vrequired;
                            continue;
                        }

                        Expression expression = attributeDefinition.getParsedExpression();
                        Message.print("InventorySuiteClient", "Expression = " + expression);
                        if (expression == null) {
                            Message.print("InventorySuiteClient", "No expression");
                            obj[k] = AttributeTypes.getDefaultValue(attributeDefinition.getType());
                            continue;
                        }

                        AttributeFunction function = expression.getFunction();
                        if (function == null) {
                            Message.print("InventorySuiteClient", "No attribute function");
                            obj[k] = AttributeTypes.getDefaultValue(attributeDefinition.getType());
                            continue;
                        }

                        String expressionName = function.getName();
                        Message.print("InventorySuiteClient", "Name expression '" + expressionName + "'");
                        Object value = values.get(expressionName);
                        Message.print("InventorySuiteClient", "'" + expressionName + "' --> attribute value '" + value + "'");
                        if (value == null) {
                            Message.print("InventorySuiteClient", "No detector value available");
                            obj[k] = AttributeTypes.getDefaultValue(attributeDefinition.getType());
                            continue;
                        }

                        if (!attributeDefinition.isTypeCompatible(value) ) {
                            value = AttributeValue.convert(value, attributeDefinition.getType(), null);
                        }
                        obj[k] = value;
                        Message.print("InventorySuiteClient", "Apply the value '" + value + "' to attribute row");
                    }
                    Message.print("InventorySuiteClient", "Add attribute row");
                    rows.add(obj);
                    // The object's row is already added at this point, so a missing snapshot id
                    // only skips the snapshot copy.
                    Object idObject = SnapshotsParameters.getIDObject(values);
                    if (idObject != null) {
                        copySnapshots(themeT, imageryDirectory, detectedSnapshots, idObject, pkCol);
                    } else {
                        Message.printWarning("InventorySuiteClient", "No snapshot ID found!");
                    }
                    pkCol++;
                }
            }

            // Rows and geometries are parallel arrays. Both loops walk groups and objects in the
            // same order, so row i belongs to geometry i. The type comes from the first group
            // only. An object of another type makes its cast throw, which the catch below only
            // logs, and by then the dataset has been added and snapshots copied. Any type other
            // than POINT, LINE or AREA imports nothing.
            if (spatialType.equals("POINT")) {
                ArrayList<Coordinate> points = new ArrayList<Coordinate>();
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialPoint spatialObject = (SpatialPoint) item.getSpatialObject();
                        Coordinate coord = spatialObject.getCoordinate(0);
                        points.add(coord);
                    }
                }
                importObjectPoint(dataSet, attributeNames.toArray(new String[0]),
                        rows.toArray(new Object[0][]), points.toArray(new Coordinate[0]));
            } else if (spatialType.equals("LINE")) {
                ArrayList<SPath> lines = new ArrayList<SPath>();
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialLine spatialObject = (SpatialLine) item.getSpatialObject();
                        SPath path = spatialObject.getPath();
                        lines.add(path);
                    }
                }
                importObjectLine(dataSet, attributeNames.toArray(new String[0]),
                        rows.toArray(new Object[0][]), lines.toArray(new SPath[0]));
            } else if (spatialType.equals("AREA")) {
                ArrayList<SPath> areas = new ArrayList<SPath>();
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialArea spatialObject = (SpatialArea) item.getSpatialObject();
                        SPath path = spatialObject.getPath();
                        areas.add(path);
                    }
                }
                importObjectArea(dataSet, attributeNames.toArray(new String[0]),
                        rows.toArray(new Object[0][]), areas.toArray(new SPath[0]));
            }
        }
        catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while creating new theme.");
        }
    }

    /**
     * Tells whether the given item is one of the direct components of the popup menu.
     */
    private static boolean containsMenuItem(JPopupMenu menu, JMenuItem item) {
        // Only direct children are checked, and by reference. An item inside a submenu, or an
        // equal but different instance, is not found.
        int componentCount = menu.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component component = menu.getComponent(i);
            if (component instanceof JMenuItem && (JMenuItem) component == item) {
                return true;
            }
        }
        return false;
    }
}
