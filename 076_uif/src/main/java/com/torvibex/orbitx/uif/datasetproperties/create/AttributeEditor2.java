/*
 * Edits the list of attribute definitions for a new data set. The list attributes is the single
 * source of truth: every change rebuilds the table rows through refreshTable. The table's selected
 * row is used directly as an index into that list, so both must keep the same order. Selecting a
 * row copies its values into the fields, and the Add and Update actions read them back through
 * createFromFields, which validates them. In connection mode, names can't be edited and nothing
 * can be added or removed. The Rule action shows its window only after createWindow has been
 * called.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Editor of the attribute list of a new data set: a table of the attributes, fields to enter the
 * name, user name and type of an attribute, and a window with the value list (rule) of the selected
 * attribute.
 */
public class AttributeEditor2 implements ToolAction.Listener {

    /**
     * The combo box lists the types in this order, so a combo index maps straight to an entry
     * here. STRING comes first, so index 0 in clearEditor means string.
     */
    private static final int[] TYPES = {AttributeTypes.STRING, AttributeTypes.INT4, AttributeTypes.INT8,
            AttributeTypes.FLOAT8, AttributeTypes.FLOAT4, AttributeTypes.INT2, AttributeTypes.INT1, AttributeTypes.BOOLEAN};

    /** Attribute names must be database column names. */
    private boolean database;
    /** The attributes are the columns of an existing table: none is added or removed. */
    private boolean connection;

    private ArrayList<AttributeDefinition> attributes;
    private AttributeTableModel tableModel;
    private JTable table;
    private JTextField nameField;
    private JTextField userNameField;
    private JComboBox typeBox;
    private JPanel panel;

    private ToolAction addAction;
    private ToolAction updateAction;
    private ToolAction removeAction;
    private ToolAction valuesAction;

    private ValueList valueList;
    /**
     * Null until createWindow is called. Until then, the Rule action and updateAttribute do not
     * show or hide anything.
     */
    private JDialog valueListWindow;

    /**
     * @param database true if the attribute names must be database column names
     */
    public AttributeEditor2(boolean database) {
        this(database, false);
    }

    /**
     * @param database true if the attribute names must be database column names
     * @param connection true if the attributes are the columns of an existing table
     */
    public AttributeEditor2(boolean database, boolean connection) {
        this.database = database;
        this.connection = connection;
        this.attributes = new ArrayList<AttributeDefinition>();

        tableModel = new AttributeTableModel();
        table = OrbitComponents.createTable();
        table.setModel(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Events that are still adjusting are skipped, so showSelected runs once per finished
        // selection change.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showSelected();
            }
        });

        nameField = OrbitComponents.createTextField("");
        userNameField = OrbitComponents.createTextField("");
        typeBox = new JComboBox();
        for (int type : TYPES) {
            typeBox.addItem(AttributeTypes.getTypeDescription(type));
        }

        addAction = ToolActionFactory.create("", "uif.createwizard.attributeeditor.add", "Add", "Add the attribute", this);
        updateAction = ToolActionFactory.create("", "uif.createwizard.attributeeditor.update", "Update", "Update the selected attribute", this);
        removeAction = ToolActionFactory.create("", "uif.createwizard.attributeeditor.remove", "Remove", "Remove the selected attribute", this);
        valuesAction = ToolActionFactory.create("", "uif.createwizard.attributeeditor.values", "Rule...", "Edit the value list of the selected attribute", this);

        JPanel fields = OrbitComponents.createPanel(new GridLayout(3, 2, 5, 2));
        fields.add(OrbitComponents.createLabel(AttributeModel.NAME[1]));
        fields.add(nameField);
        fields.add(OrbitComponents.createLabel(AttributeModel.USERNAME[1]));
        fields.add(userNameField);
        fields.add(OrbitComponents.createLabel(AttributeModel.DATA_TYPE[1]));
        fields.add(typeBox);

        JPanel buttons = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(addAction.createButton());
        buttons.add(updateAction.createButton());
        buttons.add(removeAction.createButton());
        buttons.add(valuesAction.createButton());

        JPanel south = OrbitComponents.createPanel(new BorderLayout());
        south.add(fields, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);

        JScrollPane scroll = OrbitComponents.createScrollPane(table);
        Components.setPreferredWidth(scroll, 420);
        Components.setPreferredHeight(scroll, 160);
        panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(scroll, BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);

        // The value list gets this editor so it can call updateAttribute back.
        valueList = new ValueList(this);
        // Nothing is selected yet, so only Add can be enabled, and only outside connection mode.
        updateEnabled();
    }

    /**
     * Returns the editor component.
     */
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Returns the attributes that were entered.
     */
    public ArrayList<AttributeDefinition> getAttributeList() {
        // A new list is returned, so adding to or removing from it does not change the editor. The
        // definitions inside it are the same objects.
        return new ArrayList<AttributeDefinition>(attributes);
    }

    /**
     * Creates the window of the value list editor, owned by the parent window.
     */
    public void createWindow(Window parentWindow) {
        valueListWindow = new JDialog(parentWindow, Settings.getLanguage("uif.createwizard.attributeeditor.rule.title", "Value list"));
        // Hiding the window instead of disposing it lets the Rule action show the same dialog
        // again.
        valueListWindow.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        valueListWindow.getContentPane().add(valueList.getComponent());
        valueListWindow.pack();
    }

    /**
     * Removes all attributes.
     */
    public void clearEditor() {
        // Unlike setEditor, this also resets the input fields.
        attributes.clear();
        nameField.setText("");
        userNameField.setText("");
        typeBox.setSelectedIndex(0);
        refreshTable();
    }

    /**
     * Fills the editor with the attributes that the kind of data set needs: the symbol attributes,
     * the box measure functions, or the attributes and measure functions of a feature detector.
     */
    public void setEditor(boolean symbolsDataSet, boolean boxesDataSet, FeatureDetector detector, int spatialType) {
        // The flags combine, and each group is added in this order. A later definition whose name
        // matches an earlier one, ignoring case, is dropped, so the first wins.
        attributes.clear();
        if (symbolsDataSet) {
            addAll(SymbolPreparation.getAttributeDefinitions());
        }
        if (boxesDataSet) {
            addAll(PresetConfiguration.getMeasureFunctionAttributes(15));
        }
        if (detector != null) {
            addAll(PresetConfiguration.getFeatureDetectionAttributes(detector, spatialType));
            addAll(PresetConfiguration.getMeasureFunctionAttributes(detector, spatialType));
        }
        refreshTable();
    }

    /**
     * Fills the editor with the columns of an existing table.
     */
    public void setEditor(AttributeDefinition[] columns) {
        // A null array leaves the list empty, because addAll returns at once.
        attributes.clear();
        addAll(columns);
        refreshTable();
    }

    /**
     * Called by the value list when the allowed values of the attribute were set.
     */
    public void updateAttribute(AttributeDefinition definition) {
        // The value list writes its table into the definition first, so refreshTable can show the
        // new value count in the rule column. The row of the definition is then found with indexOf
        // and selected again, and the window is hidden.
        valueList.updateFromTable();
        refreshTable();
        int index = attributes.indexOf(definition);
        if (index >= 0) {
            table.getSelectionModel().setSelectionInterval(index, index);
        }
        if (valueListWindow != null) {
            valueListWindow.setVisible(false);
        }
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // The row is read once before any change, so every branch works on the selection as it was
        // when the action fired.
        int row = table.getSelectedRow();
        if (action == addAction) {
            AttributeDefinition definition = createFromFields();
            // createFromFields lets a name that matches the selected row pass, which Update needs.
            // Add must reject it here. For example, with row CODE selected and the name unchanged,
            // Add would otherwise create a second CODE.
            if (definition != null && indexOfName(definition.getName()) >= 0) {
                MessageDialog.showErrorDialog(panel, Settings.getLanguage("uif.createwizard.attributeeditor.error.exists", "An attribute with this name exists already."));
            } else if (definition != null) {
                attributes.add(definition);
                refreshTable();
            }
        } else if (action == updateAction && row >= 0) {
            AttributeDefinition old = attributes.get(row);
            AttributeDefinition definition = createFromFields();
            if (definition != null) {
                // Update keeps the old attribute's allowed values, even if the type changes.
                // Everything else comes from the fields.
                definition.setAllowedValues(old.getAllowedValues());
                attributes.set(row, definition);
                refreshTable();
                // The row is selected again so the fields and buttons stay on the updated
                // attribute.
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        } else if (action == removeAction && row >= 0) {
            attributes.remove(row);
            refreshTable();
        } else if (action == valuesAction && row >= 0) {
            // The selected definition is loaded into the value list. If no window was created,
            // nothing is shown.
            valueList.updateTable(attributes.get(row));
            if (valueListWindow != null) {
                Components.centerOn(panel, valueListWindow);
                valueListWindow.setVisible(true);
            }
        }
    }

    /**
     * A null array is ignored. Names already present, ignoring case, are skipped, so the first
     * definition with a name wins.
     */
    private void addAll(AttributeDefinition[] definitions) {
        if (definitions == null) {
            return;
        }
        for (AttributeDefinition definition : definitions) {
            if (indexOfName(definition.getName()) < 0) {
                attributes.add(definition);
            }
        }
    }

    private int indexOfName(String name) {
        for (int i = 0; i < attributes.size(); i++) {
            // The comparison ignores case, so Code and CODE count as the same name.
            if (attributes.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds an attribute from the fields, or shows why it can't.
     */
    private AttributeDefinition createFromFields() {
        String name = nameField.getText().trim();
        if (database) {
            // In database mode names are upper-cased before the check. For example, " road_id "
            // becomes ROAD_ID and passes, while 1ST fails because the first character must be a
            // letter or '_'.
            name = name.toUpperCase();
        }
        String error = null;
        if (name.length() == 0) {
            error = Settings.getLanguage("uif.createwizard.attributeeditor.error.noname", "The attribute has no name.");
        } else if (database && !name.matches("[A-Z_][A-Z0-9_]*")) {
            error = Settings.getLanguage("uif.createwizard.attributeeditor.error.dbname", "The name must start with a letter and hold only letters, digits and '_'.");
        } else {
            int existing = indexOfName(name);
            // A match on the selected row itself is allowed, so Update can keep an attribute's own
            // name.
            if (existing >= 0 && existing != table.getSelectedRow()) {
                error = Settings.getLanguage("uif.createwizard.attributeeditor.error.exists", "An attribute with this name exists already.");
            }
        }
        if (error != null) {
            MessageDialog.showErrorDialog(panel, error);
            return null;
        }
        // The type comes from TYPES at the combo index. An empty user name falls back to the name.
        AttributeDefinition definition = new AttributeDefinition(name, null, TYPES[typeBox.getSelectedIndex()], null);
        String userName = userNameField.getText().trim();
        definition.setUserName(userName.length() == 0 ? name : userName);
        return definition;
    }

    private void showSelected() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            AttributeDefinition definition = attributes.get(row);
            nameField.setText(definition.getName());
            userNameField.setText(definition.getUserName());
            // The loop has no break, and the entries in TYPES differ, so at most one index
            // matches. A type not in TYPES leaves the box on its previous choice.
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i] == definition.getType()) {
                    typeBox.setSelectedIndex(i);
                }
            }
        }
        updateEnabled();
    }

    private void refreshTable() {
        ArrayList<TableAttribute> rows = new ArrayList<TableAttribute>();
        AttributeModel model = new AttributeModel();
        for (AttributeDefinition definition : attributes) {
            // The rule column is empty when the attribute has no allowed values. Otherwise it
            // shows the count, for example "3 values".
            String rule = (definition.getAllowedValues() == null) ? "" : (definition.getAllowedValues().size() + " values");
            rows.add(new TableAttribute(model, new Object[]{definition.getName(), definition.getUserName(),
                    AttributeTypes.getTypeDescription(definition.getType()), rule}));
        }
        tableModel.setTableAttributeList(rows);
        updateEnabled();
    }

    private void updateEnabled() {
        boolean selected = table.getSelectedRow() >= 0;
        // The name field is read-only in connection mode. Remove needs both a selection and no
        // connection, while Update and Rule need only a selection.
        nameField.setEditable(!connection);
        addAction.setEnabled(!connection);
        removeAction.setEnabled(!connection && selected);
        updateAction.setEnabled(selected);
        valuesAction.setEnabled(selected);
    }
}
