package com.torvibex.orbitx.uif.objectinspector.function;

import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.objectinspector.ObjectViewer;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponent;
import com.torvibex.orbitx.uif.tablejoin.tableview.TableViewer;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Function that lets the user pick a row of the joined table of the
 * selected attribute and writes it into the selected object.
 * 
 */
public final class SelectJoinedRowsFunction extends AbstractFunction implements TableViewer.ActionListener,
        ToolAction.Listener {
    /**
     * Function name.
     */
    private String name = "SelectJoinedRowsFunction";
    /**
     * The function group.
     */
    private EditACFunctionGroup group;
    /**
     * The action.
     */
    private ToolAction action;
    /**
     * The button used for this action.
     */
    private JButton button;
    /**
     * linked join definition to the current attribute
     */
    private JoinDefinition joinDefinition;
    /**
     * paste value on selected rows
     */
    private boolean applyEditsToSelection;
    
    /**
     * Create the function.
     * 
     * @param group The function group.
     */
    public SelectJoinedRowsFunction(EditACFunctionGroup group) {
        this.group = group;
        action = ToolActionFactory.create("attribute_editor_select_joined_rows", 
                "uif.attribute.editor.select.join.rows",
                "Select J. Rows", "Select joined rows", this);
        button = action.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Returns the button which is associated with the function.
     * @return Button which is associated with the function or null.
     */
    public JButton getButton() {
        return button;
    }

    /**
     * Returns the action which is associated with the function.
     * @return Action.
     */
    public ToolAction getAction() {
        return action;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    /**
     * Set the name of the action.
     * 
     * @param name The new name of the action.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return group;
    }

    public boolean isSelectFunction() {
        return false;
    }

    /**
     * Reports itself as an edit function because selectAction writes attribute values into
     * objects.
     */
    public boolean isEditFunction() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        action.setEnabled(enabled);
    }

    @Override
    public Cursor getActiveCursor() {
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void deactivate() {
        // Nothing to do
    }

    public boolean addToContextMenu(JPopupMenu jPopupMenu) {
        return false;
    }

    public void actionPerformed(ToolAction action) {
        if (action == this.action) {
            // Get the AttributeComponent from the ObjectViewer
            ObjectViewer objectViewer = group.getObjectViewer();
            AttributeComponent table = objectViewer.getAttributeComponent();
            // A negative column means no attribute column is selected, so nothing happens.
            if (table.getSelectedAttributeColumn() < 0) {
                return;
            }
            // The apply-to-selection flag is first saved into the field. It is then switched off
            // while stopCellEditing ends the open cell edit, and restored afterwards. selectAction
            // later reads the field, not the group flag.
            applyEditsToSelection = group.isApplyEditsToSelectionSelected(); 
            group.setApplyEditsToSelectionSelected(false);
            table.getAttrComponentModel().stopCellEditing();
            group.setApplyEditsToSelectionSelected(applyEditsToSelection);
            String attrSetDefName = table.getAttrComponentModel().getSelectedAttributeName();
            if (attrSetDefName != null) {
                // Kept in a field because the joined fields are needed later, when the table
                // viewer calls selectAction.
                this.joinDefinition = table.getLinkedJoinDefinition(attrSetDefName);
                if (this.joinDefinition != null) {                        
                    ObjectController objectController = group.getObjectViewer().getInspector().getObjectController();
                    MetaMappings metaMappings = ResourceDescriptor.getMetaMappings(objectController.getSelectedDataSet().getDataSetName());
                    // The join's source table name is mapped through the data set's meta mappings
                    // before the table is looked up.
                    String tableName  = metaMappings.process(joinDefinition.getSourceTableName());
                    AttributeTable attributeTable;
                    try {
                        attributeTable = objectController.getSelectedDataSet().getAttributeTableManager().getTable(tableName, null);
                        // The viewer is not stored here; the picked row arrives through
                        // selectAction.
                        TableViewer tableViewer = new TableViewer(group.getACToolBar(), attributeTable, true);
                        tableViewer.addActionListener(this);
                    } catch (Exception e) {
                        Message.printError("SelectJoinedRowsFunction", e, "Can't read table !!!");
                    }
                }
            }
        }
    }

    @Override
    public void selectAction(String[] fields, Object[] values) {
        // Null values means no row was picked.
        if(values == null){
            return;
        }
        ObjectController objectController = group.getObjectViewer().getInspector().getObjectController();
        // Set the attribute set to the concerned object
        SpatialInformationObject object = objectController.getSelectedObject();
        if (object != null) {
            // Copy attributes to the current object
            try {
             // Start a new transaction to undo all attribute transactions
                Transaction transaction = new Transaction(group.getDataSetEditor(), "Select joined row");
                UpdateList updateList = transaction.getUpdateList();
                boolean change = false;
                for (int i = 0; i < updateList.size(); i++) {
                    UpdateObject current = updateList.get(i);
                    // If the update object is of the same model as the current edited model, check if this current update object equals
                    // the edited object or if edits are applied to the whole selection.
                    if (objectController.getSelectedDataSet().getDataSetName().equals(current.getDataSetName()) &&
                            objectController.getSelectedModel().getId() == current.getModelId() &&
                            (object.getObjectId() == current.getObjectId() || applyEditsToSelection)) {
                        // With applyEditsToSelection, every update object of the selected data set
                        // (matched by name) and model gets the values, not just the selected
                        // object.
                        SpatialInformationObject selectedObject = current.getUpdateableObject();
                        group.getObjectViewer().getAttributeComponent().getAttrComponentModel().changeAttributeSet(selectedObject, 
                                joinDefinition.getJoinedFields(), fields, values, applyEditsToSelection);
                        // Add a marker to the object to know that this one has been
                        // edited in the transaction
                        current.setUpdated();
                        change = true;
                    }
                }
                // Reset after each pick, so the next edit starts with apply-to-selection off.
                group.setApplyEditsToSelectionSelected(false);
                // The transaction is committed only if at least one update object matched.
                if(change){
                    transaction.commit();
                }
            } catch (Exception e) {
                Message.printError("SelectJoinedRowsFunction", e, "Can't do a transaction of select a joined row");
            }

        }
        
    }
}
