/*
 * Edits a classification attribute use. The user picks a parameter group, chooses whether
 * attribute values are matched as unique values or as ranges built from a break method and class
 * count, chooses whether parameters are single values or ranges, and edits the resulting mapping
 * rows in a table. Each UI event writes straight into the ClassificationUse held by the attribute
 * node, and updateFromModel then copies the model back into the widgets with the updating flag
 * set, so those programmatic changes are not handled again as user events. Counted attribute
 * values are fetched once, from a dataset operation or from a histogram of band 0 of an image, and
 * cached together with the AttributeBreaks built from them. They feed both break calculation and
 * the amount column. Toolbar actions add, remove, reorder and relabel rows, and the auto-parameter
 * window is created on first use and kept.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.ClassificationUseMapping;
import com.torvibex.orbit.core.legend.model.MappingParameterValueList;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeBreaks;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.GetCountedAttributesOperation;
import com.torvibex.orbit.system.dataset.operation.GetCountedAttributesResult;
import com.torvibex.orbit.tool.image.database.ImageDatabase;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.orbit.tool.image.database.ImageSpace;
import com.torvibex.orbit.tool.image.database.OrbitImageDatabase;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.FloatHistogram;
import com.torvibex.tool.image.util.Histogram;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel used to edit the classification of an attribute use of classification
 * type.
 */
public final class ClassificationUsePanel
        implements AttributeUsePanel,
        ToolAction.Listener,
        ActionListener {
    /**
     * Panel context.
     */
    private Context context;
    /**
     * Attribute node.
     */
    private AttributeNode attributeNode;
    /**
     * Parameter groups.
     */
    private JComboBox<ItemHolder> parameterGroupCombo;
    /**
     * Attributes unique values.
     */
    private JRadioButton attributeUniqueRadio;
    /**
     * Attributes ranges.
     */
    private JRadioButton attributeRangesRadio;
    /**
     * Number of classes for attributes.
     */
    private JComboBox<Integer> classCountCombo;
    /**
     * Method for attributes.
     */
    private JComboBox<ItemHolder> methodCombo;
    /**
     * Parameters unique values.
     */
    private JRadioButton parameterUniqueRadio;
    /**
     * Parameters ranges.
     */
    private JRadioButton parameterRangesRadio;
    /**
     * Show amount column in table
     */
    private JCheckBox amountCheckBox;
    /**
     * Amount column action.
     */
    private ToolAction amountAction;
    /**
     * Auto label action.
     */
    private ToolAction autoLabelAction;
    /**
     * Clear labels action.
     */
    private ToolAction clearLabelsAction;
    /**
     * Auto parameter action.
     */
    private ToolAction autoParameterAction;
    /**
     * Add action.
     */
    private ToolAction addAction;
    /**
     * Remove action.
     */
    private ToolAction removeAction;
    /**
     * Move up action.
     */
    private ToolAction moveUpAction;
    /**
     * Move down action.
     */
    private ToolAction moveDownAction;
    /**
     * Table.
     */
    private JTable table;
    /**
     * Table scroll pane.
     */
    private JScrollPane scrollPane;
    /**
     * Table model.
     */
    private ClassificationUseTableModel tableModel;
    /**
     * Attribute range renderer.
     */
    private AttributeValueCellRenderer attributeValueRenderer;
    /**
     * Attribute range editor.
     */
    private AttributeValueCellEditor attributeValueEditor;
    /**
     * Parameter values renderer.
     */
    private ParameterValuesCellRenderer parameterValuesRenderer;
    /**
     * Parameter values editor.
     */
    private ParameterValuesCellEditor parameterValuesEditor;
    /**
     * Component.
     */
    private JPanel component;
    /**
     * Flag set while updating the component; events that result from the
     * updating are ignored.
     */
    private boolean updating;
    /**
     * Window with panel for automatic parameter assignment.
     */
    private ComponentWindow window;
    /**
     * Panel for automatic parameter assignment.
     */
    private AutoParameterPanel autoParameterPanel;
    /**
     * Table of counted attribute values; is null till it is obtained.
     */
    private GetCountedAttributesResult countedResult;
    /**
     * Breaks for automatic attribute breaks; is null till it is loaded.
     */
    private AttributeBreaks breaks;
    /**
     * Flag handed to the auto parameter panel.
     */
    private boolean amountVisible = false;

    /**
     * Constructs a new panel.
     *
     * @param context       Panel context.
     * @param attributeNode Attribute node.
     * @param amountVisible Flag handed to the auto parameter panel.
     * @param showAmount    Initial state of the amount column check box.
     */
    public ClassificationUsePanel(Context context,
                                  AttributeNode attributeNode, boolean amountVisible, boolean showAmount) {
        // The context must be stored before buildLayout runs, because building the combos, the
        // method list and the top panel all query it.
        this.context = context;
        this.attributeNode = attributeNode;
        this.amountVisible = amountVisible;

        // Initialise actions.
        autoLabelAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.autolabel",
                        "Auto Label",
                        "Reset the labels to show the classification ranges",
                        this);
        // Like the auto label action above, every action here is created with this panel as
        // listener, so any button or check box later made from it calls
        // actionPerformed(ToolAction).
        clearLabelsAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.clearlabels",
                        "Clear Labels",
                        "Clears the labels to show the classification ranges",
                        this);
        autoParameterAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.autoparameter",
                        "Auto Parameter",
                        "Open automatisation tools for setting parameters",
                        this);
        addAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.add",
                        "Add",
                        "Add a record to the list",
                        this);
        removeAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.remove",
                        "Remove",
                        "Remove a record from the list",
                        this);
        moveUpAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.up",
                        "Move Up",
                        "Move a record up in the list",
                        this);
        moveDownAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.down",
                        "Move Down",
                        "Move a record down in the list",
                        this);
        // The amount action must exist before buildLayout, which turns it into the amount check
        // box; the ToolAction handler has no branch for it, so toggling the check box only takes
        // effect through its separate ActionListener.
        amountAction =
                ToolActionFactory.create(
                        "",
                        "datasetproperties.legend.classification.amount",
                        "Amount",
                        "Show column with amount of values",
                        this);

        // Build UI.
        buildLayout(showAmount);

        // Choose the parameter group if there is a single one.
        if (parameterGroupCombo.getItemCount() == 1) {
            // With exactly one group there is nothing to choose, so it is written into the model
            // straight away. This runs before updateFromModel so the model already carries the
            // group name and parameter names when the widgets are filled. If the combo has no
            // selected item, applyParameterGroup returns without changes.
            applyParameterGroup();
        }

        // Update gui from model.
        updateFromModel();
    }

    /**
     * Populate methods.
     */
    private void populateMethods() {
        // The combo starts disabled so it stays that way when there is no definition or no method;
        // updateFromModel and setEnabled later decide whether it is enabled for range editing.
        methodCombo.setEnabled(false);

        // Get attribute definition.
        AttributeDefinition ad =
                context.getAttributeDefinition();
        if (ad == null) {
            return;
        }

        // Get methods.
        int[] methods =
                AttributeBreaks.getAvailableMethods(ad.getType());
        // With no methods the combo stays empty, and recalculateBreaks and applyDefaultBreaks then
        // return early because no method item is selected.
        if (methods == null) {
            return;
        }

        // Add the methods.
        String INTERVAL =
                Settings.getLanguage("datasetproperties.legend.classification.break.interval", "Equal Interval");
        String AMOUNT =
                Settings.getLanguage("datasetproperties.legend.classification.break.amount", "Equal Amount");
        String NATURAL =
                Settings.getLanguage("datasetproperties.legend.classification.break.natural", "Natural");
        // Known method ids get localized names: 1 shows the equal-interval text, 2 the
        // equal-amount text, 3 the natural text, and any other id falls back to its number, so id
        // 4 would show "Method 4". The ItemHolder keeps the int id, which the break code reads
        // back with an Integer cast.
        for (int i = 0; i < methods.length; i++) {
            int m = methods[i];
            String label = "Method " + m;
            if (m == 1) {
                label = INTERVAL;
            } else if (m == 2) {
                label = AMOUNT;
            } else if (m == 3) {
                label = NATURAL;
            }
            methodCombo.addItem(new ItemHolder(m, label));
        }
    }

    /**
     * Build layout.
     *
     * @param showAmount Show amount column.
     */
    private void buildLayout(boolean showAmount) {
        // Widgets: parameter group.
        JLabel parameterGroupLabel =
                OrbitComponents.createLabel(
                        Settings.getLanguage("datasetproperties.legend.classification.choose.parameter", "Choose parameter(s) :"));
        // Groups come from the renderer and the model definition; the listener is added only after
        // the combo is filled, so filling it does not trigger applyParameterGroup.
        parameterGroupCombo =
                OrbitComponents.createComboBox(
                        ParameterGroup.listParameterGroups(
                                context.getRenderer(),
                                context.getModelDefinition()));
        parameterGroupCombo.addActionListener(this);
        JPanel parameterGroupPanel =
                OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        parameterGroupPanel.add(parameterGroupLabel);
        parameterGroupPanel.add(OrbitComponents.createLabel("  "));
        parameterGroupPanel.add(parameterGroupCombo);

        // Widgets: attribute
        attributeRangesRadio =
                OrbitComponents.createRadioButton(
                        Settings.getLanguage("datasetproperties.legend.classification.attribute.ranges", "Classes"));
        attributeRangesRadio.addActionListener(this);
        attributeUniqueRadio =
                OrbitComponents.createRadioButton(
                        Settings.getLanguage("datasetproperties.legend.classification.attribute.single", "Unique Values"));
        attributeUniqueRadio.addActionListener(this);
        // The button group keeps the two attribute radios mutually exclusive; each one still
        // reports its own click to actionPerformed, where they lead to quite different model
        // changes.
        ButtonGroup attributeGroup =
                new ButtonGroup();
        attributeGroup.add(attributeRangesRadio);
        attributeGroup.add(attributeUniqueRadio);
        JPanel attributePanel =
                OrbitComponents.createPanel(new VerticalLayout());
        attributePanel.add(attributeRangesRadio);
        attributePanel.add(attributeUniqueRadio);

        // Widgets: class count.
        ArrayList<Integer> al =
                new ArrayList<>();
        // The preset counts are 1 to 9 followed by 10 to 100 in steps of 10, which gives 19
        // entries: 1, 2, ..., 9, 10, 20, ..., 100.
        for (int i = 1; i < 10; i++) {
            al.add(i);
        }
        for (int i = 10; i <= 100; i += 10) {
            al.add(i);
        }
        classCountCombo =
                OrbitComponents.createComboBox(
                        new DefaultComboBoxModel(al.toArray(new Integer[0])));
        // The combo is sized like a four-column text field so it stays narrow in the horizontal
        // row.
        Dimension tf =
                OrbitComponents.createTextField(4).getPreferredSize();
        classCountCombo.setPreferredSize(tf);
        // Making the combo editable with an integer editor lets the user type counts outside the
        // preset list, such as 15; getClassCount reads the editor item as a Number for this
        // reason.
        classCountCombo.setEditable(true);
        classCountCombo.setEditor(new IntegerComboEditor());
        classCountCombo.addActionListener(this);

        // Widgets: method.
        methodCombo =
                OrbitComponents.createComboBox(new DefaultComboBoxModel());
        methodCombo.setEditable(false);
        // Methods are filled in before the listener is attached, so adding the items does not
        // start a break calculation.
        populateMethods();
        methodCombo.addActionListener(this);

        // Widgets: parameter.
        parameterRangesRadio =
                OrbitComponents.createRadioButton(
                        Settings.getLanguage("datasetproperties.legend.classification.parameter.ranges", "Ranges"));
        parameterRangesRadio.addActionListener(this);
        parameterUniqueRadio =
                OrbitComponents.createRadioButton(
                        Settings.getLanguage("datasetproperties.legend.classification.parameter.single", "Unique Values"));
        parameterUniqueRadio.addActionListener(this);
        // A second button group keeps the parameter radios exclusive on their own, separate from
        // the attribute radios.
        ButtonGroup parameterGroup =
                new ButtonGroup();
        parameterGroup.add(parameterRangesRadio);
        parameterGroup.add(parameterUniqueRadio);
        JPanel parameterPanel =
                OrbitComponents.createPanel(new VerticalLayout());
        parameterPanel.add(parameterRangesRadio);
        parameterPanel.add(parameterUniqueRadio);

        // Widgets: assemble.
        JPanel ptop = OrbitComponents.createPanel(new HorizontalLayout());
        ptop.add(OrbitComponents.createLabel(
                Settings.getLanguage("datasetproperties.legend.classification.attributes", "Attributes")),
                HorizontalLayout.place(0, 0f));
        ptop.add(attributePanel, HorizontalLayout.place(15, 0f));
        ptop.add(classCountCombo, HorizontalLayout.place(0, 0f));
        ptop.add(methodCombo, HorizontalLayout.place(0, 0f));
        ptop.add(
                OrbitComponents.createLabel(
                        Settings.getLanguage("datasetproperties.legend.classification.parameters", "Parameters")),
                HorizontalLayout.place(60, 0f));
        ptop.add(parameterPanel, HorizontalLayout.place(15, 0f));

        // Widgets: amount column
        amountCheckBox =
                amountAction.createCheckBox(showAmount);
        amountCheckBox.addActionListener(this);
        JPanel mntop =
                OrbitComponents.createPanel(new BorderLayout());
        mntop.add(amountCheckBox, BorderLayout.NORTH);
        JPanel pmntop =
                OrbitComponents.createPanel(new BorderLayout());
        pmntop.add(mntop, BorderLayout.EAST);

        // The option row sits on the left and the amount check box on the right of the same strip.
        JPanel ptopNew =
                OrbitComponents.createPanel(new BorderLayout());
        ptopNew.add(ptop, BorderLayout.WEST);
        ptopNew.add(pmntop, BorderLayout.EAST);

        // Top panel.
        JPanel ptoptop =
                OrbitComponents.createPanel(new BorderLayout());
        // The group chooser is shown only when the context does not fix the group; with a fixed
        // group the combo is still built but never placed on screen.
        if (context.getFixedParameterGroup() == null) {
            ptoptop.add(parameterGroupPanel, BorderLayout.NORTH);
        }
        ptoptop.add(ptopNew, BorderLayout.SOUTH);

        // Table.
        tableModel =
                new ClassificationUseTableModel(this);
        table = OrbitComponents.createTable();
        table.setModel(tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        // This standard Swing client property makes the table stop editing when it loses focus, so
        // a value still being typed is committed instead of dropped.
        table.putClientProperty("terminateEditOnFocusLost",
                Boolean.TRUE);
        scrollPane =
                OrbitComponents.createScrollPane(table);

        // Table renderers and editors.
        attributeValueRenderer =
                new AttributeValueCellRenderer(this);
        attributeValueEditor =
                new AttributeValueCellEditor(this);
        parameterValuesRenderer =
                new ParameterValuesCellRenderer(this);
        parameterValuesEditor =
                new ParameterValuesCellEditor(this);

        // Bottom panel.
        JPanel bottomPanel =
                OrbitComponents.createPanel(new BorderLayout());

        // Bottom left part consists of menu buttons.
        JPanel bottomLeft =
                OrbitComponents.createPanel(new HorizontalLayout(0, 0f));
        // Each button is produced by its action, so enabling or disabling the action, as done for
        // remove after a break calculation, also affects the button.
        bottomLeft.add(addAction.createButton(), HorizontalLayout.place(0));
        bottomLeft.add(removeAction.createButton(), HorizontalLayout.place(5));
        bottomLeft.add(moveUpAction.createButton(), HorizontalLayout.place(5));
        bottomLeft.add(moveDownAction.createButton(), HorizontalLayout.place(5));

        // Bottom right part contains the auto parameter and label buttons.
        JPanel bottomRight =
                OrbitComponents.createPanel(new HorizontalLayout(0, 1f));
        bottomRight.add(autoParameterAction.createButton(), HorizontalLayout.place(0));
        bottomRight.add(autoLabelAction.createButton(), HorizontalLayout.place(5));
        bottomRight.add(clearLabelsAction.createButton(), HorizontalLayout.place(5));

        // Assemble bottom panel.
        bottomPanel.add(bottomLeft, BorderLayout.WEST);
        bottomPanel.add(bottomRight, BorderLayout.EAST);

        // Final assemblage.
        component =
                OrbitComponents.createPanel(new BorderLayout());
        component.add(ptoptop, BorderLayout.NORTH);
        component.add(scrollPane, BorderLayout.CENTER);
        component.add(bottomPanel, BorderLayout.SOUTH);

        // Border.
        component.setBorder(
                OrbitBorders.createTitledBorder(
                        Settings.getLanguage("datasetproperties.legend.classification.classification.title", "Classification")));
    }

    /**
     * Get UI component.
     *
     * @return component and its containers.
     */
    @Override
    public final JComponent getComponent() {
        return component;
    }

    /**
     * Apply values from UI.
     */
    @Override
    public final void applyRequested() {
        TableCellEditor cellEditor;

        // getCellEditor is null when no cell is being edited. Otherwise stopping the edit pushes
        // the value the user is typing into the table model before the caller applies the legend.
        if ((cellEditor = table.getCellEditor()) != null) {
            cellEditor.stopCellEditing();
        }
    }

    /**
     * Close panels.
     */
    @Override
    public final void close() {
        // Both parameter cell classes are told to close their editors, and the auto-parameter
        // window is only hidden, so a later auto-parameter action shows the same window again.
        parameterValuesRenderer.closeEditor();
        parameterValuesEditor.closeEditor();
        if (window != null) {
            window.getWindow().setVisible(false);
        }
    }

    /**
     * Enable and disable panel.
     *
     * @param enabled Enabling.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        AttributeDefinition ad;
        // Range editing is allowed only when a definition exists and its type is accepted by
        // AttributeBreaks. The range radio, the class count and the method follow both flags,
        // while the unique and parameter radios follow the enabled flag alone. The auto parameter,
        // add, remove and move actions are left as they are.
        boolean validType =
                (ad =
                        context.getAttributeDefinition()) != null &&
                        AttributeBreaks.isValidType(ad.getType());
        parameterGroupCombo.setEnabled(enabled);
        attributeUniqueRadio.setEnabled(enabled);
        attributeRangesRadio.setEnabled(enabled && validType);
        classCountCombo.setEnabled(enabled && validType);
        methodCombo.setEnabled(enabled && validType);
        parameterUniqueRadio.setEnabled(enabled);
        parameterRangesRadio.setEnabled(enabled);
        autoLabelAction.setEnabled(enabled);
        clearLabelsAction.setEnabled(enabled);
        table.setEnabled(enabled);
    }

    // ----------------------------------------------------------
    // Public UI interfacing.
    // ----------------------------------------------------------

    /**
     * Gets the parent context.
     *
     * @return Parent context.
     */
    public final Context getParent() {
        return context;
    }

    /**
     * Gets the attribute node.
     *
     * @return Attribute node.
     */
    public final AttributeNode getAttributeNode() {
        return attributeNode;
    }

    /**
     * Gets the renderer.
     *
     * @return Renderer.
     */
    public final Renderer getRenderer() {
        return context.getRenderer();
    }

    /**
     * Get selected parameter group.
     *
     * @return Selected parameter group or null.
     */
    public final String getSelectedParameterGroupName() {
        String fpg;
        // A fixed group from the context wins over whatever the combo shows; otherwise the name
        // comes from the selected item, or null when nothing is selected.
        if ((fpg = context.getFixedParameterGroup()) != null) {
            return fpg;
        }
        ItemHolder ih;
        if ((ih = (ItemHolder) parameterGroupCombo.getSelectedItem()) ==
                null) {
            return null;
        }
        return (String) ih.getObject();
    }

    /**
     * Returns the selected number of classes.
     *
     * @return Number of classes.
     */
    private int getClassCount() {
        Number n;
        // The editor item is read instead of the selected item so that a number typed into the
        // editable combo is seen.
        n = (Number) classCountCombo.getEditor().getItem();
        return n.intValue();
    }

    /**
     * Sets the number of classes.
     *
     * @param classCount Number of classes.
     */
    private void setClassCount(int classCount) {
        // Both the selection and the editor are set, so getClassCount, which reads the editor,
        // returns the new value at once. A count of 0 set for unique values is not in the preset
        // list but still shows in the editor.
        classCountCombo.setSelectedItem(classCount);
        if (classCountCombo.isEditable()) {
            classCountCombo.getEditor().setItem(classCount);
        }
    }

    /**
     * Add columns to table depending on amount and ranges.
     *
     * @param attributeUse Attribute use.
     */
    private void rebuildColumns(ClassificationUse attributeUse) {
        TableColumnModel tcm =
                table.getColumnModel();

        // Remove all columns.
        while (tcm.getColumnCount() > 0) {
            // Columns are removed from the last to the first until none remain, so no index shifts
            // while removing.
            tcm.removeColumn(tcm.getColumn(tcm.getColumnCount() - 1));
        }

        // Add new columns; the numbers are model column indices.
        if (attributeUse.hasAttributeRanges()) {
            table.addColumn(
                    new TableColumn(
                            0,
                            100, attributeValueRenderer, attributeValueEditor));
            table.addColumn(
                    new TableColumn(
                            1,
                            100, attributeValueRenderer, attributeValueEditor));
        } else {
            table.addColumn(
                    new TableColumn(
                            7,
                            100, attributeValueRenderer, attributeValueEditor));
        }
        // Parameter columns use the parameter value renderer and editor: two columns for ranges, a
        // single one otherwise.
        if (attributeUse.hasParameterRanges()) {
            table.addColumn(
                    new TableColumn(
                            2,
                            100, parameterValuesRenderer, parameterValuesEditor));
            table.addColumn(
                    new TableColumn(
                            3,
                            100, parameterValuesRenderer, parameterValuesEditor));
        } else {
            table.addColumn(
                    new TableColumn(
                            8,
                            100, parameterValuesRenderer, parameterValuesEditor));
        }
        // A TableColumn with null renderer and editor makes JTable fall back to its defaults for
        // the column class; the amount column gets width 10.
        if (amountCheckBox.isSelected()) {
            table.addColumn(
                    new TableColumn(
                            5,
                            10, null, null));
        }
        // Model column 4 is always added, and always as the last column.
        table.addColumn(
                new TableColumn(
                        4,
                        100, null, null));
    }

    /**
     * Updates the panel from the model.
     */
    protected final void updateFromModel() {
        // Every setSelected and setSelectedItem call below may fire action events; with the flag
        // raised, actionPerformed ignores them so the model is not rewritten while it is being
        // displayed.
        updating = true;
        ClassificationUse attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
        ItemHolder ih;

        // Parameter group.
        if (context.getFixedParameterGroup() == null &&
                (ih = ItemHolder.findObject(parameterGroupCombo.getModel(),
                        attributeUse.getParameterGroupName())) != null) {
            parameterGroupCombo.setSelectedItem(ih);
        }

        // Attribute and parameter type.
        if (!attributeUse.hasAttributeRanges()) {
            attributeUniqueRadio.setSelected(true);
        } else {
            attributeRangesRadio.setSelected(true);
        }
        if (!attributeUse.hasParameterRanges()) {
            parameterUniqueRadio.setSelected(true);
        } else {
            parameterRangesRadio.setSelected(true);
        }

        // Number of classes.
        setClassCount(attributeUse.hasAttributeRanges() ?
                attributeUse.getMappingCount() : 0);

        // Enabled and disabled.
        methodCombo.setEnabled(attributeUse.hasAttributeRanges());
        classCountCombo.setEnabled(attributeUse.hasAttributeRanges());
        // Parameter ranges can only be switched on while attribute ranges are used; the model may
        // still hold parameter ranges, which the column layout then reflects.
        parameterRangesRadio.setEnabled(attributeUse.hasAttributeRanges());

        // Rebuild the columns in the table.
        rebuildColumns(attributeUse);

        // Open it up.
        updating = false;

        // Update associated auto parameter panel.
        if (autoParameterPanel != null) {
            // The auto-parameter panel is refreshed after the flag is cleared, so the panel sees
            // the model in its final state.
            autoParameterPanel.update();
        }
    }

    /**
     * Choose parameter group.
     */
    private void applyParameterGroup() {
        // Fixed?
        if (context.getFixedParameterGroup() != null) {
            // A fixed group is not written into the model here.
            return;
        }

        // Current group available?
        ItemHolder ih;
        if ((ih = (ItemHolder) parameterGroupCombo.getSelectedItem()) ==
                null) {
            return;
        }

        // Current group names.
        String groupName;
        // The group name is the object held by the combo item; a null name leaves the model
        // unchanged.
        if ((groupName = (String) ih.getObject()) == null) {
            return;
        }

        // Current parameters.
        String[] parameterNames;
        // A group with no parameter name list from the renderer is ignored, and the model keeps
        // its previous group.
        if ((parameterNames =
                ParameterGroup.getParameterNames(
                        context.getRenderer(), groupName)) == null) {
            return;
        }

        // Assign group.
        ClassificationUse attributeUse;
        // The name and the parameter names are written even when the group does not change, so the
        // names are refreshed from the renderer every time.
        attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
        String oldGroupName = attributeUse.getParameterGroupName();
        attributeUse.setParameterGroupName(groupName);
        attributeUse.setParameterNames(parameterNames);

        // Check for reassignment.
        if (groupName.equalsIgnoreCase(oldGroupName)) {
            return;
        }

        // Clear the parameter entries.
        for (int i = 0; i < attributeUse.getMappingCount(); i++) {
            ClassificationUseMapping mapping;
            mapping = attributeUse.getMapping(i);
            mapping.getMinParameters().clear();
            mapping.getMaxParameters().clear();
        }

        // Update the associated parameter panel.
        if (autoParameterPanel != null) {
            // The auto-parameter panel drops its selection before refreshing, since its choices
            // referred to the old parameters.
            autoParameterPanel.deselectAll();
            autoParameterPanel.update();
        }

        // Repaint.
        table.repaint();
    }

    /**
     * Applies breaks.
     *
     * @param context    Context.
     * @param breaks     Breaks object.
     * @param method     Method for breaking.
     * @param classCount Number of classes.
     */
    private static void applyBreaks(Context context,
                                    AttributeBreaks breaks,
                                    int method,
                                    int classCount) {
        // Class count must be equal or less to number of values.
        if (classCount > breaks.getValues().length) {
            classCount = breaks.getValues().length;
        }

        // Calculate breaks.
        Object[] cr;
        // When no breaks can be calculated, the model is left untouched.
        if ((cr = breaks.calculateBreaks(method, classCount))
                == null) {
            return;
        }
        // createRanges turns the break values into one [minimum, maximum] pair per class; the loop
        // below reads index 0 and 1 of each pair.
        Object[][] ar =
                breaks.createRanges(cr);

        // Apply breaks to model.
        ClassificationUse attributeUse;
        attributeUse = (ClassificationUse) context.getAttributeNode().getAttributeUse();
        // The mapping count is set to the class count first, and then only the minimum and maximum
        // attributes of each row are written; labels and parameters of rows are not touched here.
        attributeUse.setMappingCount(classCount);
        for (int i = 0; i < classCount; i++) {
            ClassificationUseMapping mapping;
            mapping = attributeUse.getMapping(i);
            Object[] rangeArray = ar[i];
            mapping.setMinAttribute(rangeArray[0]);
            mapping.setMaxAttribute(rangeArray[1]);
        }
    }

    /**
     * Apply default breaks; five classes are used.
     *
     * @param maximumClassCount Class count, not used.
     */
    final void applyDefaultBreaks(int maximumClassCount) {
        // Method.
        ItemHolder ih;
        // A selected method is needed; with an empty method combo nothing happens.
        if ((ih = (ItemHolder) methodCombo.getSelectedItem()) == null) {
            return;
        }
        int method = (Integer) ih.getObject();

        // Breaks object.
        AttributeBreaks breaks;
        if ((breaks = getBreaks()) == null) {
            return;
        }

        // Do it
        applyBreaks(context, breaks, method, 5);
        updateFromModel();
        // The window and the auto-parameter panel are created together, so a non-null window means
        // the panel exists.
        if (window != null) {
            autoParameterPanel.update();
        }

        // Remove action :
        removeAction.setEnabled(getClassCount() >= 2);
    }

    /**
     * Applies breaks.
     */
    private void recalculateBreaks() {
        // Method.
        ItemHolder ih;
        if ((ih = (ItemHolder) methodCombo.getSelectedItem()) == null) {
            return;
        }
        // The method id is the Integer held by the selected ItemHolder, as filled in by
        // populateMethods.
        int method = (Integer) ih.getObject();

        // Breaks object.
        AttributeBreaks breaks;
        if ((breaks = getBreaks()) == null) {
            return;
        }

        // Do it
        int classCount = (Integer) classCountCombo.getSelectedItem();
        applyBreaks(context, breaks, method, classCount);
        // The model is shown again, then the auto-parameter panel is refreshed and the remove
        // action is re-enabled or disabled for the new row count.
        updateFromModel();
        if (window != null) {
            autoParameterPanel.update();
        }

        // Remove action :
        removeAction.setEnabled(getClassCount() >= 2);
    }

    /**
     * Refresh the columns.
     */
    private void refreshColumns() {
        ClassificationUse attributeUse;
        // Only the column layout changes; it is rebuilt from the current model without touching
        // the rows.
        attributeUse = (ClassificationUse) context.getAttributeNode().getAttributeUse();
        rebuildColumns(attributeUse);
    }

    /**
     * Handle UI actions.
     *
     * @param e Event.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Events raised while updateFromModel sets the widgets are dropped here, which keeps the
        // model from being rewritten by its own display.
        if (updating) {
            return;
        }

        // Parameter group.
        if (e.getSource() == parameterGroupCombo) {
            applyParameterGroup();
        }

        // Attribute unique values.
        else if (e.getSource() == attributeUniqueRadio) {
            // Unique mode builds one row per distinct counted value. For values A, B, C it sets 3
            // rows with minimum A, B, C and no maximum. If the values cannot be fetched, the model
            // is left unchanged.
            GetCountedAttributesResult etav;
            if ((etav = fetchCountedAttributes()) == null) {
                return;
            }
            Object[] valArr;
            if ((valArr = etav.getAttributes()) == null) {
                return;
            }
            ClassificationUse attributeUse;
            attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
            attributeUse.setAttributeRanges(false);
            // Unique attributes also switch parameters to single values: the maximum parameter
            // lists are emptied while the minimum lists of the rows are kept.
            attributeUse.setParameterRanges(false);
            attributeUse.setMappingCount(valArr.length);
            for (int i = 0; i < valArr.length; i++) {
                ClassificationUseMapping mapping;
                mapping = attributeUse.getMapping(i);
                mapping.setMinAttribute(valArr[i]);
                mapping.setMaxAttribute(null);
                mapping.getMaxParameters().clear();
            }
            updateFromModel();
        }

        // Attribute ranges.
        else if (e.getSource() == attributeRangesRadio) {
            ClassificationUse attributeUse;
            attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
            // The count is reset to 1 before the breaks are calculated, so switching to ranges
            // starts from a single class, which the user can then raise.
            attributeUse.setAttributeRanges(true);
            setClassCount(1);
            recalculateBreaks();
        }

        // Attribute class count or method.
        else if (e.getSource() == classCountCombo) {
            // Changing the class count or the method recalculates the breaks with the current
            // values of both combos.
            recalculateBreaks();
        } else if (e.getSource() == methodCombo) {
            recalculateBreaks();
        }

        // Parameters unique values.
        else if (e.getSource() == parameterUniqueRadio) {
            ClassificationUse attributeUse;
            attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
            // Single parameter values live in the minimum lists, so only the maximum lists are
            // cleared.
            attributeUse.setParameterRanges(false);
            for (int i = 0; i < attributeUse.getMappingCount(); i++) {
                ClassificationUseMapping mapping;
                mapping = attributeUse.getMapping(i);
                mapping.getMaxParameters().clear();
            }
            updateFromModel();
        }

        // Parameter ranges.
        else if (e.getSource() == parameterRangesRadio) {
            ClassificationUse attributeUse;
            attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
            attributeUse.setParameterRanges(true);
            for (int i = 0; i < attributeUse.getMappingCount(); i++) {
                ClassificationUseMapping mapping;
                mapping = attributeUse.getMapping(i);
                // Each row gets a new maximum list built from its minimum list, so every range
                // starts with its maximum equal to its minimum.
                mapping.setMaxParameters(new MappingParameterValueList(mapping.getMinParameters()));
            }
            updateFromModel();
        }
        // Amount check
        else if (e.getSource() == amountCheckBox) {
            // Only the amount check box leads here; it changes which columns are shown, not the
            // model.
            refreshColumns();
        }
    }

    /**
     * Get label from attribute definition and value.
     *
     * @param def   Attribute definition.
     * @param value Value.
     * @return Label; if not defined the "value" is returned.
     */
    protected static Object getLabel(AttributeDefinition def,
                                     Object value) {
        // Each missing piece returns the value itself. For example, with allowed values whose
        // index 1 is labelled "Forest", value found at index 1 returns "Forest"; a value not in
        // the list, or one without a label, comes back unchanged.
        if (def == null) {
            return value;
        }
        if (value == null) {
            return value;
        }
        AttributeValueList avl;
        if ((avl = def.getAllowedValues()) == null) {
            return value;
        }
        int i;
        if ((i = avl.indexOf(value)) < 0) {
            return value;
        }

        String label;
        if ((label = avl.getLabel(i)) == null) {
            return value;
        }
        return label;
    }

    /**
     * Handle actions.
     *
     * @param action Action.
     */
    public final void actionPerformed(ToolAction action) {
        // The busy cursor is set before the work, and exceptions are caught below, so the cursor
        // is cleared even when an action fails.
        CursorManager.setBusyCursor();

        try {
            // Auto label.
            if (action == autoLabelAction) {
                AttributeDefinition def = context.getAttributeDefinition();
                ClassificationUse attributeUse =
                        (ClassificationUse) context.getAttributeNode().getAttributeUse();
                for (int i = 0; i < attributeUse.getMappingCount(); i++) {
                    ClassificationUseMapping mapping =
                            attributeUse.getMapping(i);
                    Object o1 = getLabel(def, mapping.getMinAttribute());
                    Object o2 = getLabel(def, mapping.getMaxAttribute());
                    // With ranges and differing ends the label joins both, so minimum 10 and
                    // maximum 20 give "10 - 20". Unique mode or equal ends give only the first,
                    // such as "10".
                    if (attributeUse.hasAttributeRanges() && !o1.equals(o2)) {
                        mapping.setLabel(o1 + " - " + o2);
                    } else {
                        mapping.setLabel("" + o1);
                    }
                }
                table.repaint();
            }

            // Clear labels.
            if (action == clearLabelsAction) {
                ClassificationUse attributeUse =
                        (ClassificationUse) context.getAttributeNode().getAttributeUse();
                for (int i = 0; i < attributeUse.getMappingCount(); i++) {
                    ClassificationUseMapping mapping =
                            attributeUse.getMapping(i);
                    // Labels are set to empty strings, not null.
                    mapping.setLabel("");
                }
                table.repaint();
            }

            // Auto parameter.
            if (action == autoParameterAction) {
                // The window and the panel are built once, on the first request, and later
                // requests only show the same window again.
                if (window == null) {
                    autoParameterPanel = new AutoParameterPanel(this, amountVisible);
                    window = new ComponentWindow(getComponent(), autoParameterPanel);
                }
                window.getWindow().setVisible(true);
            }

            // Add.
            if (action == addAction) {
                AttributeDefinition ad;
                if ((ad = context.getAttributeDefinition()) != null) {
                    ClassificationUse attributeUse;
                    attributeUse =
                            (ClassificationUse) getAttributeNode().getAttributeUse();
                    // The new row gets the type's default value as both minimum and maximum, empty
                    // parameter lists and the default value as its label; nothing is added when
                    // there is no attribute definition.
                    Object zv1 =
                            AttributeTypes.getDefaultValue(ad.getType());
                    Object zv2 =
                            AttributeTypes.getDefaultValue(ad.getType());
                    MappingParameterValueList mpvl1 =
                            new MappingParameterValueList();
                    MappingParameterValueList mpvl2 =
                            new MappingParameterValueList();
                    String label = "" + zv1;
                    attributeUse.addMapping(new ClassificationUseMapping(
                            zv1, zv2, mpvl1, mpvl2, label));
                    updateFromModel();

                    // Show the bottom.
                    int vb =
                            table.getHeight();
                    table.scrollRectToVisible(
                            new Rectangle(0, vb, 1, 100));
                }
            }

            // Remove.
            if (action == removeAction) {
                ClassificationUse attributeUse;
                attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
                // At least two rows are required, so the last remaining row can never be removed.
                if (attributeUse.getMappingCount() >= 2) {
                    int row;
                    if ((row = table.getSelectedRow()) >= 0 && row <
                            attributeUse.getMappingCount()) {
                        attributeUse.removeMapping(row);
                        updateFromModel();
                        int rowCount;
                        if ((rowCount =
                                attributeUse.getMappingCount()) > 0) {
                            // The selection stays at the same index unless it falls off the end:
                            // with 3 rows, removing row 2 leaves 2 rows and selects row 1.
                            if (row >= rowCount) {
                                row = rowCount - 1;
                            }
                            table.setRowSelectionInterval(row, row);
                        }
                    }
                }
            }

            // Move up.
            if (action == moveUpAction) {
                ClassificationUse attributeUse;
                attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
                int row;
                // Moving up takes out the row above and inserts it after the selected one. With
                // rows A, B, C and C selected at 2: B is removed giving A, C, then put back at 2
                // giving A, C, B, and C is selected at 1.
                if ((row =
                        table.getSelectedRow()) >= 0 && row < attributeUse.getMappingCount() &&
                        row != 0) {
                    ClassificationUseMapping mapping =
                            attributeUse.getMapping(row - 1);
                    attributeUse.removeMapping(row - 1);
                    attributeUse.addMapping(row, mapping);
                    updateFromModel();
                    table.setRowSelectionInterval(row - 1, row - 1);
                }
            }

            // Move down.
            if (action == moveDownAction) {
                ClassificationUse attributeUse;
                attributeUse = (ClassificationUse) getAttributeNode().getAttributeUse();
                int row;
                // Moving down is refused for the last row. With rows A, B, C and A selected: A is
                // removed giving B, C, then inserted at 1 giving B, A, C, and A stays selected at
                // 1.
                if ((row =
                        table.getSelectedRow()) >= 0 && row < attributeUse.getMappingCount() &&
                        row != attributeUse.getMappingCount() - 1) {
                    ClassificationUseMapping mapping =
                            attributeUse.getMapping(row);
                    attributeUse.removeMapping(row);
                    attributeUse.addMapping(row + 1, mapping);
                    updateFromModel();
                    table.setRowSelectionInterval(row + 1, row + 1);
                }
            }
        } catch (Exception ex) {
            // Any failure in an action is logged, not rethrown, so the remaining code and the
            // cursor reset still run.
            Message.printError(
                    "ClassificationUsePanel",
                    ex, "Error while processing action");
        }
        CursorManager.clearBusyCursor();
    }

    /**
     * Get mapping count.
     *
     * @return Mapping count.
     */
    public final int getMappingCount() {
        // The count comes from the table model's row count, not directly from the attribute use.
        return tableModel.getRowCount();
    }

    /**
     * Store counted values and counts from histogram.
     *
     * @param histogram Histogram.
     * @return Counted values and counts.
     */
    private static GetCountedAttributesResult
    countsFromHistogram(Histogram histogram) {
        // Only bins with a positive count are kept, each with its sample value. For counts 0, 5,
        // 0, 2 the result holds two values, for bins 1 and 3, with counts 5 and 2.
        int size = histogram.getSize();
        ArrayList<Object> ovals = new ArrayList<Object>(size);
        ArrayList<Object> ocnts = new ArrayList<Object>(size);

        for (int i = 0; i < size; i++) {
            long c;
            if ((c = histogram.getInstanceCount(i)) > 0L) {
                double d = histogram.getSampleValue(i);
                ovals.add(d);
                ocnts.add(c);
            }
        }

        // The boxed counts are copied into a primitive array, in the same order as the values.
        long[] cnts = new long[ocnts.size()];
        for (int i = 0; i < cnts.length; i++) {
            cnts[i] = (Long) ocnts.get(i);
        }

        return new GetCountedAttributesResult(
                ovals.toArray(), cnts);
    }

    /**
     * Store counted values and counts from float histogram.
     *
     * @param histogram Histogram.
     * @return Counted values and counts.
     */
    private static GetCountedAttributesResult
    countsFromFloatHistogram(FloatHistogram histogram) {
        // Non-empty bins contribute the value from getSampleValue0, and then one extra entry
        // follows; the lists are sized one larger to hold it.
        int size = histogram.getSize();
        ArrayList<Object> ovals = new ArrayList<Object>(size + 1);
        ArrayList<Object> ocnts = new ArrayList<Object>(size + 1);

        for (int i = 0; i < size; i++) {
            long c;
            if ((c = histogram.getInstanceCount(i)) > 0L) {
                double d = histogram.getSampleValue0(i);
                ovals.add(d);
                ocnts.add(c);
            }
        }
        // The extra entry is getSampleValue1 of the last bin with a count of zero, so the break
        // code sees that value while amount sums are not changed by it.
        ovals.add(histogram.getSampleValue1(size - 1));
        ocnts.add(0L);

        long[] cnts = new long[ocnts.size()];
        for (int i = 0; i < cnts.length; i++) {
            cnts[i] = (Long) ocnts.get(i);
        }

        return new GetCountedAttributesResult(
                ovals.toArray(), cnts);
    }

    /**
     * Fetch counted values.
     *
     * @return Counted values and counts, or null.
     */
    private GetCountedAttributesResult fetchCountedAttributes() {
        // A result is cached for the whole life of the panel. A failed fetch returns null without
        // caching, so the next call tries again.
        if (countedResult != null) {
            return countedResult;
        }

        try {
            // Data set.
            I_DataSet dataSet;
            // Each required piece of context is checked in turn; any missing one gives null.
            if ((dataSet = context.getDataSet()) == null) {
                return null;
            }

            // Model definition.
            ModelDefinition md;
            if ((md = context.getModelDefinition()) == null) {
                return null;
            }

            // Attribute set name.
            String attributeSetName;
            if ((attributeSetName = attributeNode.getAttributeSetName()) ==
                    null) {
                return null;
            }

            // Attribute name.
            String attributeName;
            if ((attributeName = attributeNode.getAttributeName()) ==
                    null) {
                return null;
            }

            // Image data sets are counted from a histogram of the image itself instead of through
            // a dataset operation.
            if (md.getSpatialObjectType() == SpatialImage.TYPE) {
                // Attribute definition.
                AttributeDefinition ad;
                if ((ad = context.getAttributeDefinition()) == null) {
                    return null;
                }

                // Histogram or float histogram.
                String dsn = dataSet.getDataSetName();
                Message.print("ClassificationUsePanel",
                        "Calculating histogram of image '" + dsn + "'" +
                                ", band " + 0);
                // The database is opened by the data set name, and image space 0 and image 0 are
                // read over their full width and height.
                ImageDatabase database =
                        OrbitImageDatabase.open(dsn);
                ImageSpace space =
                        database.getImageSpace(0);
                ImageObject object =
                        space.getImage(0);
                StandardImage si = database.getImage(
                        space, object, 0, 0, object.getWidth(), object.getHeight(), null);
                // Special samples derived from the legend setup are passed to both histogram
                // kinds.
                SpecialSamples samples =
                        ImageStyle.createSpecialSamples(context.getManager().getLegendSetup());
                GetCountedAttributesResult gcar;
                int sampleType = si.getSampleModel().getSampleDataType();
                // Sample type 102 is counted with the plain Histogram; every other sample type
                // uses a FloatHistogram constructed with 256 as its first argument.
                if (sampleType == 102) {
                    Histogram histogram = new Histogram();
                    histogram.addSamples(si, 0, samples);
                    gcar = countsFromHistogram(histogram);
                } else {
                    FloatHistogram histogram =
                            new FloatHistogram(256, si, 0, samples);
                    gcar = countsFromFloatHistogram(histogram);
                }
                // The image and the database are closed before the result is cached and returned.
                si.close(false);
                database.close();
                countedResult = gcar;

                return countedResult;
            }
            // Get counted values from dataset.
            countedResult =
                    (GetCountedAttributesResult)
                            (Object) dataSet.runOperation(
                            new GetCountedAttributesOperation(
                                    dataSet.getDataSetName(),
                                    md.getId(),
                                    null,
                                    attributeSetName,
                                    attributeName));

            return countedResult;
        } catch (Exception e) {
            // Errors are logged and give null, which callers such as the unique-value handler and
            // getBreaks treat as no data.
            Message.printError(
                    "ClassificationUsePanel",
                    e, "Error while getting attribute values");
            return null;
        }
    }

    /**
     * Gets AttributeBreaks object.
     *
     * @return AttributeBreaks object.
     */
    private AttributeBreaks getBreaks() {
        // Breaks are built once, from the definition's type and the counted values and counts, and
        // reused by every later recalculation.
        if (breaks != null) {
            return breaks;
        }
        GetCountedAttributesResult etav;
        if ((etav = fetchCountedAttributes()) == null) {
            return null;
        }
        AttributeDefinition ad;
        if ((ad = context.getAttributeDefinition()) ==
                null) {
            return null;
        }
        // Values and counts go in the same order as fetched, so each count matches its value by
        // index.
        breaks =
                new AttributeBreaks(ad.getType(), etav.getAttributes(),
                        etav.getInstanceCounts());
        return breaks;
    }

    /**
     * Gets the amount label for table model.
     *
     * @param attributeUse Attribute use.
     * @param mapping      Mapping.
     * @return Amount of attribute values in mapping range.
     */
    public final String getAmountLabel(ClassificationUse attributeUse,
                                       ClassificationUseMapping mapping) {
        long amount;
        GetCountedAttributesResult etav;
        if ((etav = fetchCountedAttributes()) == null) {
            // Without counted values the amount is marked as -1, which is shown as "/" below.
            amount = -1L;
        } else {
            Object[] values = etav.getAttributes();
            long[] counts = etav.getInstanceCounts();
            long cnt = 0L;
            // Every counted value that the mapping contains adds its count. With values 1, 2, 3,
            // counts 4, 0, 6 and a mapping containing 1 and 3, the label is "10".
            for (int i = 0; i < values.length; i++) {
                if (mapping.contains(attributeUse, values[i])) {
                    cnt += counts[i];
                }
            }
            amount = cnt;
        }
        if (amount < 0L) {
            return "/";
        }
        return "" + amount;
    }

    /**
     * Close all sibling windows.
     */
    public final void closeSiblings() {
        // The window is only hidden, so it can be shown again by the auto parameter action.
        if (window != null) {
            window.getWindow().setVisible(false);
        }
    }

    /**
     * Show amount column.
     *
     * @return True when amount column will be shown in class infos.
     */
    public final boolean getShowAmount() {
        // The check box state is the only source of this flag; it also decides in rebuildColumns
        // whether the amount column is shown.
        return amountCheckBox.isSelected();
    }

    /**
     * Panel context.
     */
    public static interface Context {
        /**
         * Get legend editor manager.
         *
         * @return Legend editor manager.
         */
        public abstract LegendEditorManager getManager();

        /**
         * Get dataset.
         *
         * @return Dataset.
         */
        public abstract I_DataSet getDataSet();

        /**
         * Get model definition.
         *
         * @return Model definition.
         */
        public abstract ModelDefinition getModelDefinition();

        /**
         * Get attribute node.
         *
         * @return Attribute node.
         */
        public abstract AttributeNode getAttributeNode();

        /**
         * Get attribute set definition.
         *
         * @return Attribute set definition.
         */
        public abstract AttributeSetDefinition getAttributeSetDefinition();

        /**
         * Get attribute definition.
         *
         * @return Attribute definition.
         */
        public abstract AttributeDefinition getAttributeDefinition();

        /**
         * Get renderer.
         *
         * @return Renderer.
         */
        public abstract Renderer getRenderer();

        /**
         * Get fixed parameter group.
         *
         * @return Fixed parameter group or null.
         */
        public abstract String getFixedParameterGroup();
    }
}
