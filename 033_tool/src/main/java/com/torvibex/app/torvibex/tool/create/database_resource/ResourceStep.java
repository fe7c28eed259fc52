/*
 * Adds a database connection chooser above the fields of the create wizard's data set step, and
 * derives the layout of the new table from the step's choices. An attribute list goes through
 * three stages. existingRequiredAttributes rejects names that clash with the object id or a
 * spatial column, and addRequiredAttributes puts the object id first. getModelDefinition and
 * getAttributeColumnLengths then both drop it again through getColumnAttributes, so their
 * positions line up one to one. getSpatialPluginType and getSpatialColumnNames both branch on
 * getObjectInterpretation: 0 for points, 1 for lines, anything else for areas.
 */
package com.torvibex.app.torvibex.tool.create.database_resource;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.orbitx.driver.spatialsql.SpatialPlugin;
import com.torvibex.orbitx.uif.datasetproperties.create.DataSetStep;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.CopyToFeature;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * First step of the database resource wizard: the data set step of the create wizard (name, kind,
 * geometry, CRS and legend colors of the new resource) together with the database connection that
 * gets its table. It also gives the table layout: the table name, the object id column that holds
 * the required attribute, the spatial plugin and its columns.
 */
public class ResourceStep extends DataSetStep {

    /**
     * The attribute every database resource has: the object identifier, stored in the object id
     * column of the table.
     */
    private static final String REQUIRED_ATTRIBUTE = CopyToFeature.OG_OBJ_ID;

    /**
     * Filled once in the constructor, so connections added later are not shown until a new step is
     * made.
     */
    private JComboBox<String> databaseBox;
    /**
     * Built lazily by getComponent and kept, so the same panel is returned every time.
     */
    private JPanel panel;

    public ResourceStep(I_Wizard wizard, I_OrbitClient orbitClient, UIFDesktop desktop) {
        super(wizard, orbitClient, desktop);
        // The listing runs once per step; if it fails the box is empty and getDatabaseName gives
        // null.
        databaseBox = new JComboBox<String>(listDatabases());
    }

    /**
     * The names of the database connections, or none when they cannot be listed.
     */
    public static String[] listDatabases() {
        try {
            // Errors are logged and turned into an empty list instead of being thrown, so the
            // wizard still opens without connections.
            return ConnectionManager.list();
        } catch (Exception e) {
            Message.printError("ResourceStep", e, "Error while listing the database connections");
            return new String[0];
        }
    }

    /**
     * @return the name of the chosen database connection, or null
     */
    public String getDatabaseName() {
        // Null when the box is empty or nothing is selected.
        return (String) databaseBox.getSelectedItem();
    }

    /**
     * The table name of a resource: its name in upper case with every character that is not a
     * letter, digit or underscore replaced by an underscore, so "Road signs" gives "ROAD_SIGNS".
     */
    public static String getTableName(String resourceName) {
        // Trimming comes first, so outer spaces do not become underscores: " Road-signs " gives
        // "ROAD_SIGNS". The class covers ASCII only, so a letter such as "é" also becomes an
        // underscore.
        return resourceName.trim().replaceAll("[^A-Za-z0-9_]", "_").toUpperCase();
    }

    /**
     * @return the name of the first attribute that takes the name of a required attribute or of a
     *         spatial column, or null when there is none
     */
    public static String existingRequiredAttributes(ArrayList<AttributeDefinition> attributes) {
        for (AttributeDefinition attribute : attributes) {
            String name = attribute.getName();
            // The object id check ignores case, so any case variant of the name counts as a clash;
            // the first clash in list order is returned.
            if (name.equalsIgnoreCase(REQUIRED_ATTRIBUTE) || OrbitSQL.isSpatialAttribute(name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * @return a new list holding the required attribute followed by the given attributes
     */
    public static ArrayList<AttributeDefinition> addRequiredAttributes(ArrayList<AttributeDefinition> attributes) {
        ArrayList<AttributeDefinition> list = new ArrayList<AttributeDefinition>();
        // The object id is an INT8 attribute placed first; the caller's list is left unchanged.
        list.add(new AttributeDefinition(REQUIRED_ATTRIBUTE, null, AttributeTypes.INT8, null));
        list.addAll(attributes);
        return list;
    }

    /**
     * The attributes stored in their own columns: all but the required attribute, which is the
     * object id column.
     */
    private static ArrayList<AttributeDefinition> getColumnAttributes(ArrayList<AttributeDefinition> attributes) {
        ArrayList<AttributeDefinition> list = new ArrayList<AttributeDefinition>();
        for (AttributeDefinition attribute : attributes) {
            // Every attribute with the object id name is dropped, in any case, so one added by
            // addRequiredAttributes never becomes a regular column.
            if (!attribute.getName().equalsIgnoreCase(REQUIRED_ATTRIBUTE)) {
                list.add(attribute);
            }
        }
        return list;
    }

    /**
     * The model of the table: the geometry of this step with one attribute set of the column
     * attributes.
     */
    public ModelDefinition getModelDefinition(ArrayList<AttributeDefinition> attributes) {
        int interpretation = getObjectInterpretation();
        // The model id is always 1, and the model name is the same sanitized name that
        // getTableName gives for the table.
        ModelDefinition model = new ModelDefinition(1L, getTableName(getName()), getCoordinateModel(),
                getObjectType(interpretation), interpretation);
        // All column attributes go into one attribute set with the default id.
        AttributeSetDefinition set = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        for (AttributeDefinition attribute : getColumnAttributes(attributes)) {
            set.add(attribute);
        }
        model.addAttributeSet(set);
        return model;
    }

    /**
     * The column length of each column attribute: 255 for text, 0 (the type's own size) otherwise.
     */
    public int[] getAttributeColumnLengths(ArrayList<AttributeDefinition> attributes) {
        // Uses the same filter as getModelDefinition, so lengths[i] belongs to the i-th attribute
        // of the model's set.
        ArrayList<AttributeDefinition> columns = getColumnAttributes(attributes);
        int[] lengths = new int[columns.size()];
        for (int i = 0; i < lengths.length; i++) {
            // For [object id INT8, NAME STRING, COUNT INT8] the object id is dropped and the
            // result is [255, 0].
            lengths[i] = (columns.get(i).getType() == AttributeTypes.STRING) ? 255 : 0;
        }
        return lengths;
    }

    public String getObjectIdColumnName() {
        return REQUIRED_ATTRIBUTE;
    }

    /**
     * Points are stored in coordinate columns (with Z for a 3D coordinate model), lines and areas
     * in a geometry blob.
     */
    public String getSpatialPluginType() {
        // Interpretation 0 means points, the same value getSpatialColumnNames tests.
        if (getObjectInterpretation() == 0) {
            return getCoordinateModel().hasComponentZ() ? SpatialPlugin.TYPE_POINT_XYZ : SpatialPlugin.TYPE_POINT_XY;
        }
        return SpatialPlugin.TYPE_SPATIAL_BLOB;
    }

    public String[] getSpatialColumnNames() {
        int interpretation = getObjectInterpretation();
        if (interpretation == 0) {
            return OrbitSQL.getPointAttributes();
        }
        // Any interpretation other than 0 or 1 gets the area columns.
        return (interpretation == 1) ? OrbitSQL.getLineAttributes() : OrbitSQL.getAreaAttributes();
    }

    /**
     * The data set fields with the database connection above them.
     */
    @Override
    public JComponent getComponent() {
        // Built once because databaseBox can belong to only one Swing parent; rebuilding would
        // move it out of the earlier panel.
        if (panel == null) {
            JPanel databasePanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
            databasePanel.add(OrbitComponents.createLabel(Settings.getLanguage(
                    "uif.databaseresource.wizard.resource.label.database", "Database") + " : "));
            databasePanel.add(databaseBox);
            panel = OrbitComponents.createPanel(new BorderLayout());
            panel.add(databasePanel, BorderLayout.NORTH);
            // The inherited data set fields fill the centre, below the connection row.
            panel.add(super.getComponent(), BorderLayout.CENTER);
        }
        return panel;
    }
}
