/*
 * Keeps the database and table choice of a wizard step and derives from the chosen table what the
 * later steps need. That covers the attribute definitions, id column, model definition, column
 * lengths, spatial plugin and its column names, plus the CRS and legend defaults. Changing the
 * database relists its tables, and changing the table rereads its columns. Each read resets the
 * plugin and the completion, tells the listeners and makes the wizard refresh its step states. All
 * getters read the columns of the last read, so they describe only the current table, and the
 * panel is built once, on the first getComponent.
 */
package com.torvibex.app.torvibex.tool.create.database_connection;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.orbitx.driver.spatialsql.SpatialPlugin;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.CopyToFeature;
import com.torvibex.tool.Colors;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * First step of the database connection wizard: the database connection and its existing table,
 * and the CRS of the new resource. The spatial columns of the table decide the spatial plugin:
 * coordinate columns for points, a geometry blob for lines and areas. The step is completed when
 * the chosen table has spatial columns.
 */
public class ResourceStep implements I_WizardStep, ActionListener {

    private static final String TAG = "ResourceStep";

    private I_Wizard wizard;
    private UIFDesktop desktop;
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    private boolean completed;

    private String title = Settings.getLanguage("uif.databaseconnection.wizard.resource.title", "Database Table");
    private String userName = Settings.getLanguage("uif.databaseconnection.wizard.resource.username", "Resource");
    private String description = Settings.getLanguage("uif.databaseconnection.wizard.resource.description",
            "Choose the database and the existing table of the new resource");

    private JPanel panel;
    private JComboBox<String> databaseBox;
    private JComboBox<String> tableBox;
    private JTextField crsTextField;
    private JButton crsSelectionButton;

    /** The columns of the chosen table, and its spatial plugin (null when it has no spatial columns). */
    private Column[] columns = new Column[0];
    private String spatialPluginType;

    public ResourceStep(I_Wizard wizard, I_OrbitClient orbitClient, UIFDesktop desktop) {
        this.wizard = wizard;
        this.desktop = desktop;
        // The database list comes from the database_resource ResourceStep, so both wizards offer
        // the same databases.
        databaseBox = new JComboBox<String>(com.torvibex.app.torvibex.tool.create.database_resource.ResourceStep.listDatabases());
        databaseBox.addActionListener(this);
        tableBox = new JComboBox<String>();
        tableBox.addActionListener(this);
        crsTextField = OrbitLookAndFeel.getCRSSelectionTextField();
        crsSelectionButton = OrbitLookAndFeel.getCRSSelectionButton();
        crsSelectionButton.addActionListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void clearStep() {
        // The CRS field starts with the default CRS from the preferences, or empty when there is
        // none.
        String crs = PreferenceManager.getDefaultCRS();
        crsTextField.setText(crs == null ? "" : crs);
        // The first database is chosen when any exist, and the tables are then listed for whatever
        // is selected.
        if (databaseBox.getItemCount() > 0) {
            databaseBox.setSelectedIndex(0);
        }
        updateTables();
    }

    /** Lists the tables of the chosen database. */
    private void updateTables() {
        // The list is emptied first, so a database that cannot be read, or no database at all,
        // leaves no tables.
        tableBox.removeAllItems();
        String database = getDatabaseName();
        if (database != null) {
            try {
                DatabaseConnection connection = ConnectionManager.openShared(database);
                // Only tables of type TABLE are listed.
                for (String table : ConnectionManager.listTables(connection, "TABLE")) {
                    tableBox.addItem(table);
                }
            } catch (Exception e) {
                Message.printError(TAG, e, "Error while listing the tables of '" + database + "'");
            }
        }
        // The columns are read again at the end, so the column state always matches the table left
        // selected.
        updateColumns();
    }

    /** Reads the columns of the chosen table and finds its spatial plugin. */
    private void updateColumns() {
        // The state is reset before reading, so an unreadable table, or no table, leaves no
        // columns and no plugin, and the step is not completed.
        columns = new Column[0];
        spatialPluginType = null;
        String table = getExistingTableName();
        if (table != null) {
            try {
                columns = ConnectionManager.openShared(getDatabaseName()).getColumns(null, null, table, null);
            } catch (Exception e) {
                Message.printError(TAG, e, "Error while reading the columns of '" + table + "'");
            }
            // The 3D point test comes first, so a table that passes both point tests gets the XYZ
            // plugin. Lines and areas share the blob plugin.
            if (OrbitSQL.hasAllPoint3DAttributes(columns)) {
                spatialPluginType = SpatialPlugin.TYPE_POINT_XYZ;
            } else if (OrbitSQL.hasAllPoint2DAttributes(columns)) {
                spatialPluginType = SpatialPlugin.TYPE_POINT_XY;
            } else if (OrbitSQL.hasAllLineAttributes(columns) || OrbitSQL.hasAllAreaAttributes(columns)) {
                spatialPluginType = SpatialPlugin.TYPE_SPATIAL_BLOB;
            }
        }
        // Every column read tells the listeners and the wizard, whether or not completion changed.
        completed = spatialPluginType != null;
        for (Listener listener : listeners) {
            listener.dispatchCompleted(completed);
        }
        wizard.getEventManager().fireStepStatesChange();
    }

    public String getDatabaseName() {
        return (String) databaseBox.getSelectedItem();
    }

    public String getExistingTableName() {
        return (String) tableBox.getSelectedItem();
    }

    /**
     * The attribute columns of the table: every column that is not spatial and has an attribute
     * type.
     */
    public AttributeDefinition[] getColumns() {
        ArrayList<AttributeDefinition> list = new ArrayList<AttributeDefinition>();
        for (Column column : columns) {
            // Spatial columns are left out by name.
            if (OrbitSQL.isSpatialAttribute(column.getName())) {
                continue;
            }
            try {
                int type = OrbitSQL.getOrbitType(column);
                // Columns that give no positive attribute type are skipped. A column whose type
                // cannot be mapped is also skipped, with a warning, and the rest of the list is
                // still built.
                if (type > 0) {
                    list.add(new AttributeDefinition(column.getName(), null, type, OrbitSQL.getOrbitContentType(column)));
                }
            } catch (Exception e) {
                Message.printWarning(TAG, "Column '" + column.getName() + "' skipped: " + e.getMessage());
            }
        }
        return list.toArray(new AttributeDefinition[0]);
    }

    public static String existingRequiredAttributes(ArrayList<AttributeDefinition> attributes) {
        // Both static helpers pass straight on to the database_resource ResourceStep.
        return com.torvibex.app.torvibex.tool.create.database_resource.ResourceStep.existingRequiredAttributes(attributes);
    }

    public static ArrayList<AttributeDefinition> addRequiredAttributes(ArrayList<AttributeDefinition> attributes) {
        return com.torvibex.app.torvibex.tool.create.database_resource.ResourceStep.addRequiredAttributes(attributes);
    }

    /**
     * The column holding the object ids: OG_OBJ_ID when the table has it, else its first column.
     */
    public String getObjectIdColumnName() {
        for (Column column : columns) {
            // The name is compared without case, and the table's own spelling is returned.
            if (column.getName().equalsIgnoreCase(CopyToFeature.OG_OBJ_ID)) {
                return column.getName();
            }
        }
        // With no columns there is no id column, and null is returned.
        return (columns.length > 0) ? columns[0].getName() : null;
    }

    /**
     * The attributes of the model, without the object id column.
     */
    private ArrayList<AttributeDefinition> getColumnAttributes(ArrayList<AttributeDefinition> attributes) {
        ArrayList<AttributeDefinition> list = new ArrayList<AttributeDefinition>();
        String idColumn = getObjectIdColumnName();
        for (AttributeDefinition attribute : attributes) {
            // With a null id column, equalsIgnoreCase is false for every name, so all attributes
            // are kept.
            if (!attribute.getName().equalsIgnoreCase(idColumn)) {
                list.add(attribute);
            }
        }
        return list;
    }

    /**
     * The model of the table: points for coordinate columns, lines or areas for the geometry column
     * the table has.
     */
    public ModelDefinition getModelDefinition(ArrayList<AttributeDefinition> attributes) {
        int interpretation;
        int type;
        // Anything that is not the blob plugin, a null plugin included, gives points with
        // interpretation 0. The blob plugin gives lines with 1 when all line columns are present,
        // and otherwise areas with 2.
        if (!SpatialPlugin.TYPE_SPATIAL_BLOB.equals(spatialPluginType)) {
            interpretation = 0;
            type = SpatialPoint.TYPE;
        } else if (OrbitSQL.hasAllLineAttributes(columns)) {
            interpretation = 1;
            type = SpatialLine.TYPE;
        } else {
            interpretation = 2;
            type = SpatialArea.TYPE;
        }
        // Only the XY plugin gives 2D; the XYZ and blob plugins both give 3D.
        CoordinateModel coordinateModel = SpatialPlugin.TYPE_POINT_XY.equals(spatialPluginType) ? CoordinateModel.CM_2D : CoordinateModel.CM_3D;
        // The model takes the table's name and gets one default attribute set holding every
        // attribute except the id column.
        ModelDefinition model = new ModelDefinition(1L, getExistingTableName(), coordinateModel, type, interpretation);
        AttributeSetDefinition set = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        for (AttributeDefinition attribute : getColumnAttributes(attributes)) {
            set.add(attribute);
        }
        model.addAttributeSet(set);
        return model;
    }

    /**
     * The size of the table column of each model attribute (0 when unknown).
     */
    public int[] getAttributeColumnLengths(ArrayList<AttributeDefinition> attributes) {
        ArrayList<AttributeDefinition> list = getColumnAttributes(attributes);
        int[] lengths = new int[list.size()];
        // The lengths follow the order of getColumnAttributes, so they line up with the attributes
        // of getModelDefinition. For attributes ID, NAME (a string) and AREA, with ID as the id
        // column, the result is the size of the NAME column followed by 0.
        for (int i = 0; i < lengths.length; i++) {
            for (Column column : columns) {
                if (column.getName().equalsIgnoreCase(list.get(i).getName())) {
                    // Only string attributes take the column size. An attribute with no column of
                    // the same name, compared without case, stays 0, and when several columns
                    // match, the last one wins.
                    lengths[i] = (list.get(i).getType() == AttributeTypes.STRING) ? column.getSize() : 0;
                }
            }
        }
        return lengths;
    }

    public String getSpatialPluginType() {
        return spatialPluginType;
    }

    public String[] getSpatialColumnNames() {
        // Chooses columns the same way getModelDefinition chooses the geometry: point columns
        // unless the plugin is blob, then line columns when they are all present, and otherwise
        // area columns.
        if (!SpatialPlugin.TYPE_SPATIAL_BLOB.equals(spatialPluginType)) {
            return OrbitSQL.getPointAttributes();
        }
        return OrbitSQL.hasAllLineAttributes(columns) ? OrbitSQL.getLineAttributes() : OrbitSQL.getAreaAttributes();
    }

    /** The default symbol of the legend: the library default. */
    public String getSymbolName() {
        return null;
    }

    /** The symbol library of the legend: the default library. */
    public String getNameLibrary() {
        return null;
    }

    public String getOutlineColor() {
        return Colors.toString(Color.BLACK);
    }

    public String getFillColor() {
        return Colors.toString(Color.GRAY);
    }

    /** The CRS of the resource, or null. */
    public String getCRSDataSet() {
        String crs = crsTextField.getText().trim();
        // Spaces are trimmed, and a blank field gives null.
        return (crs.length() == 0) ? null : crs;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == databaseBox) {
            // A new database relists its tables, and a new table rereads its columns.
            updateTables();
        } else if (e.getSource() == tableBox) {
            updateColumns();
        } else if (e.getSource() == crsSelectionButton) {
            // The chooser starts from the current CRS, and a null answer leaves the field
            // unchanged.
            String crs = CRSChooser.editCRS(desktop, desktop.getViewportComponent().getComponent(), getCRSDataSet());
            if (crs != null) {
                crsTextField.setText(crs);
            }
        }
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public JComponent getComponent() {
        // The panel is built on first use and the same one is returned afterwards.
        if (panel == null) {
            panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);
            WizardStyle.stepTitle(panel, title);
            WizardStyle.text(panel, description, 8);
            JPanel fields = OrbitComponents.createPanel(new GridLayout(0, 2, 5, 3));
            fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.databaseconnection.wizard.resource.label.database", "Database") + " : "));
            fields.add(databaseBox);
            fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.databaseconnection.wizard.resource.label.table", "Table") + " : "));
            fields.add(tableBox);
            fields.add(OrbitComponents.createLabel(Settings.getLanguage("uif.databaseconnection.wizard.resource.label.crs", "CRS") + " : "));
            fields.add(OrbitLookAndFeel.getCRSSelectionPanel(crsTextField, crsSelectionButton));
            WizardStyle.component(panel, fields);
        }
        return panel;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompleted() {
        // Set by the last column read: true only when the chosen table has spatial columns.
        return completed;
    }

    @Override
    public void activatedStep() {
    }

    /**
     * Told the completion of the step each time the table changes.
     */
    public static interface Listener {
        public void dispatchCompleted(boolean completed);
    }
}
