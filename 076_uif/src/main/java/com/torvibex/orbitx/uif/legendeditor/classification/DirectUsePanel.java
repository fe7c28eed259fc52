/*
 * Builds a Swing panel for editing a DirectUse: a combobox that picks the parameter by name, a
 * checkbox for legend display, a two-column table of value and label pairs, and two buttons that
 * fill or blank those labels. The panel itself listens to the combobox, the checkbox and both tool
 * actions, and each handler fetches the DirectUse from the attribute node, so edits go straight
 * into the legend model. The table model reads its rows back through getAttributeNode. Checking
 * the checkbox on a use with no labels loads the attribute's values from the data set and creates
 * one empty label per value.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.DirectUse;
import com.torvibex.orbit.core.legend.model.DirectUseLabel;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * This panel allows to choose the attribute on a column.
 *
 */
public final class DirectUsePanel implements AttributeUsePanel,
                                            ToolAction.Listener,
                                            ActionListener {
    //the attribute panel kept for using the manager
    private AttributeNodePanel attributeNodePanel;
    //the attribute node associated to this panel.
    private AttributeNode attributeNode;
    //the combobox for choosing the parameter.
    private JComboBox parameterComboBox;
    //this checkbox indicates is the direct mapper should be used
    //to present / classify the source dataset.
    private JCheckBox useInDisplayCheckBox;
    /**
     * Shows the DirectUse labels through tableModel; its value column gets a renderer built for
     * the selected parameter.
     */
    private JTable table;
    private DirectUseTableModel tableModel;
    /**
     * Root component returned by getComponent.
     */
    private JPanel panel;
    /**
     * True only while the constructor copies the use's stored settings into the controls.
     */
    private boolean initializing;
    //button showing the auto-labeling
    private ToolAction autoLabelAction;
    //button clearing the labels
    private ToolAction clearLabelsAction;

    /**
     * Requires the node's attribute use to be a DirectUse; the constructor casts it and reads the
     * parameter name and display flag from it.
     */
    public DirectUsePanel(AttributeNodePanel attributeNodePanel,
                          AttributeNode attributeNode) {
        // The attribute node must be stored before DirectUseTableModel is created, because that
        // model reads its rows through getAttributeNode.
        this.attributeNodePanel = attributeNodePanel;
        this.attributeNode = attributeNode;
        // Both actions name this panel as listener, so their clicks arrive in
        // actionPerformed(ToolAction), which tells them apart by identity.
        autoLabelAction = ToolActionFactory.create("",
                "datasetproperties.legend.classification.autolabel",
                "Auto Label",
                "Reset the labels to show the classification ranges",
                this);
        clearLabelsAction = ToolActionFactory.create("",
                "datasetproperties.legend.classification.clearlabels",
                "Clear Labels",
                "Clears the labels to show the classification ranges",
                this);
        JPanel topPanel = OrbitComponents.createPanel(
                new FlowLayout(FlowLayout.LEFT, 0, 0));
        topPanel.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.attribute.label", "Parameter")));
        topPanel.add(OrbitComponents.createLabel(" : "));
        ParameterManager manager =
                this.attributeNodePanel.getManager().getParameterManager();
        // The choices are the names known to the manager's parameter manager; the stored name is
        // selected further down.
        parameterComboBox = OrbitComponents.createComboBox(manager.listNames());
        // The listener is attached before the stored parameter name is selected at the end of the
        // constructor.
        parameterComboBox.addActionListener(this);
        topPanel.add(parameterComboBox);
        useInDisplayCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("datasetproperties.legend.classification.direct.useindisplay", "Use in legend display"));
        useInDisplayCheckBox.addActionListener(this);
        JPanel top2Panel = OrbitComponents.createPanel(new BorderLayout());
        top2Panel.add(topPanel, BorderLayout.NORTH);
        top2Panel.add(useInDisplayCheckBox, BorderLayout.SOUTH);
        tableModel = new DirectUseTableModel(this);
        table = OrbitComponents.createTable();
        table.setModel(tableModel);
        // Makes the table end a cell edit when focus moves elsewhere, so a typed label is written
        // to the model.
        table.putClientProperty("terminateEditOnFocusLost",
                                Boolean.TRUE);
        JPanel bottomPanel = OrbitComponents.createPanel(
                new BorderLayout());
        JPanel box = OrbitComponents.createPanel(
                new HorizontalLayout(0, 0.0f));
        JPanel buttonBox = OrbitComponents.createPanel(
                new HorizontalLayout(0, 1.0f));
        buttonBox.add(autoLabelAction.createButton());
        buttonBox.add(clearLabelsAction.createButton());
        bottomPanel.add(box, BorderLayout.WEST);
        bottomPanel.add(buttonBox, BorderLayout.EAST);
        panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(top2Panel,
                  BorderLayout.NORTH);
        panel.add(OrbitComponents.createScrollPane(table),
                  BorderLayout.CENTER);
        panel.add(bottomPanel, BorderLayout.SOUTH);
        // The titled border frames the controls, table and buttons laid out above.
        panel.setBorder(OrbitBorders.createTitledBorder(
                Settings.getLanguage("datasetproperties.legend.classification.directmapping", "Direct Mapping")));
        initializing = true;
        // Cast is the DirectUse precondition; the stored name and display flag are loaded into the
        // controls from it.
        DirectUse use = (DirectUse) attributeNode.getAttributeUse();
        String parameterName = use.getParameterName();
        parameterComboBox.setSelectedItem(parameterName);
        useInDisplayCheckBox.setSelected(use.isShownInLegendDisplay());
        manager = this.attributeNodePanel.getManager().getParameterManager();
        ParameterDescription description = manager.find(parameterName);
        // Model column 0 is the value column; converting it to a view index puts the renderer on
        // that column even if the user has moved columns.
        int col = table.convertColumnIndexToView(0);
        table.getColumnModel().getColumn(col).setCellRenderer(
                new ParameterValueCellRenderer(description));
        initializing = false;
    }

    /**
     * Gets the component associated to this panel
     */
    public final JComponent getComponent() {
        // Returns the panel built in the constructor; no new component is created per call.
        return panel;
    }

    /**
     * The user requested to apply the modifications.
     */
    public final void applyRequested() {
        // Stopping a running edit writes the edited text into the label before the caller applies
        // the changes.
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    /**
     * Closes the panel and destroys all resources associated to it.
     * In the particular case of this panel ... nothing is done.
     */
    public final void close() {
        
    }
    
    /**
     * Sets the panel as enabled or not enabled depending on the given parameter.
     * @param enabled true to enable the panel
     */
    public final void setEnabled(boolean enabled) {
        // Enables or disables the combobox, checkbox, table and both actions together.
        parameterComboBox.setEnabled(enabled);
        useInDisplayCheckBox.setEnabled(enabled);
        table.setEnabled(enabled);
        autoLabelAction.setEnabled(enabled);
        clearLabelsAction.setEnabled(enabled);
    }
    
    /**
     * Get the attribute node associated to this panel
     *
     * @return The attribute node.
     */
    public final AttributeNode getAttributeNode() {
        // DirectUseTableModel reads its rows through this getter on each call.
        return attributeNode;
    }

    
    /**
     * Gets the values of the current classified attribute and converts
     * each of them to a parameter value.
     */
    private Object[] loadAttributeValues() {
        // Asks the data set for every value of the node's attribute, using the model definition's
        // id as data set id, then replaces each value in the array with its parameter value from
        // the selected parameter's description.
        try {
            long dataSetId =
                  attributeNodePanel.getManager().getModelDefinition().getId();
            String attributeSetName = attributeNode.getAttributeSetName();
            String attributeName = attributeNode.getAttributeName();
            Message.print("DirectUsePanel",
                    "Getting values of attribute '" +
                     attributeSetName + ":" + attributeName + "'");
            Object[] objects =
                    attributeNodePanel.getManager().getDataSet().getAttributes(dataSetId,
                                                                               null,
                                                                               attributeSetName,
                                                                               attributeName);
            // A data set that returns no array gives null, the same as a failure.
            if (objects == null) {
                return null;
            }
            DirectUse directUse = (DirectUse) attributeNode.getAttributeUse();
            ParameterManager manager =
                    attributeNodePanel.getManager().getParameterManager();
            ParameterDescription description = manager.find(directUse.getParameterName());
            Message.print("DirectUsePanel",
                    "Parameter name is '" + directUse.getParameterName() + "'");
            Message.print("DirectUsePanel", "Parameter description is " + description);
            for (int i = 0; i < objects.length; i++) {
                // The array is converted in place and then returned.
                objects[i] = description.toParameterValue(objects[i]);
            }
            return objects;
        } catch (Exception e) {
            // Any exception is logged and the method returns null instead of throwing.
            Message.printError("DirectUsePanel",
                    e,
                    "Error while getting parameter values");
        }
        return null;
    }
    
    /**
     * Process actions coming from the combobox or the checkbox.
     * @param e the action event
     */
    public final void actionPerformed(ActionEvent e) {
        // The checkbox seeds labels only when it becomes checked and the use has none yet;
        // unchecking it, or checking it when labels exist, leaves the labels unchanged.
        if (e.getSource() == useInDisplayCheckBox) {
            DirectUse directUse =
                    (DirectUse) attributeNode.getAttributeUse();
            if (useInDisplayCheckBox.isSelected() &&
                directUse.getLabelCount() == 0) {
                Object[] values = loadAttributeValues();
                if (values == null) {
                    // A failed load yields an empty label list instead of a null one.
                    values = new Object[0];
                }
                // One label per loaded value, all with empty text; for example three values give
                // three rows that the user can then fill in.
                DirectUseLabel[] directUseLabels = new DirectUseLabel[values.length];
                for (int i = 0; i < values.length; i++) {
                	directUseLabels[i] = new DirectUseLabel(values[i], "");
                }
                directUse.setLabels(directUseLabels);
                // The row count has changed, so a whole-table event is fired instead of a cell
                // update.
                tableModel.fireTableChangedEvent();
            }
        } else if (e.getSource() == parameterComboBox) {
            // A new parameter has been selected on the combobox
            String parameterName =
                    (String) parameterComboBox.getSelectedItem();
            // A null selection is ignored, so the use keeps its previous parameter name.
            if (parameterName != null) {
                DirectUse directUse =
                        (DirectUse) attributeNode.getAttributeUse();
                directUse.setParameterName(parameterName);
            }
        }
    }

    /**
     * Process an action coming from the toolbar buttons.
     * @param toolAction The tool action.
     */
    public final void actionPerformed(ToolAction toolAction) {
        // The busy cursor stays up while the labels are rewritten.
        CursorManager.setBusyCursor();
        try {
			if (toolAction == autoLabelAction) {
				DirectUse use = (DirectUse) getAttributeNode().getAttributeUse();
				for (int i = 0; i < use.getLabelCount(); i++) {
					DirectUseLabel label = use.getLabel(i);
					// Auto labelling replaces every label with the text that
					// ClassificationUsePanel.getLabel builds from the attribute definition and the
					// label's value.
					label.setLabel(ClassificationUsePanel.getLabel(attributeNodePanel.getAttributeDefinition(), label.getValue()).toString());
				}
				tableModel.fireTableDataChanged();
			}
			if (toolAction == clearLabelsAction) {
				DirectUse use = (DirectUse) getAttributeNode().getAttributeUse();
				for (int i = 0; i < use.getLabelCount(); i++) {
					DirectUseLabel label = use.getLabel(i);
					// Clearing sets every label to empty text and keeps the values, so the rows
					// remain.
					label.setLabel("");
				}
				tableModel.fireTableDataChanged();
			}
		} catch (Exception ex) {
			// Errors are logged and not rethrown, so the busy cursor below is always cleared after
			// an exception.
			Message.printError("DirectUsePanel", ex, "Error while processing action");
		}
        CursorManager.clearBusyCursor();
    }
}
