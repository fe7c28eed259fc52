package com.torvibex.orbitx.uif.util.selection;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * This combo box displays attribute sets available in a model.
 */
public final class AttributeSetSelectionBox implements ActionListener {

    ///// PRIVATE PROPERTIES /////

    private Listener listener;
    private JComboBox<ItemHolder> comboBox;
    private I_DataSet dataSet;
    private ModelDefinition model;
    private String placeholder;

    ///// CONSTRUCTOR /////

    /**
     * Create a new attribute set selection box
     *
     * @param listener The listener
     */
    public AttributeSetSelectionBox(Listener listener) {
        // The listener is called in actionPerformed without a null check, so a null one is
        // rejected here.
        if (listener == null) {
            throw new IllegalArgumentException("AttributeSelectionBox : Listener is null");
        }
        this.listener = listener;

        comboBox = OrbitComponents.createComboBox(new ItemHolder[0]);
        comboBox.addActionListener(this);
        // No dataset or model is set yet, so this first rebuild adds only the placeholder.
        rebuildItems();
    }

    /**
     * A null placeholder falls back to the localized choose text, the same as the one-argument
     * constructor.
     */
    public AttributeSetSelectionBox(Listener listener, String placeholder) {
        this(listener);
        this.placeholder = placeholder;
        //Rebuild so the first item shows the placeholder
        rebuildItems();
    }

    ///// PUBLIC INTERFACE /////

    /**
     * Get the component
     *
     * @return The component
     */
    public JComponent getComponent() {
        return comboBox;
    }

    /**
     * Get the combo box
     *
     * @return The combo box
     */
    public JComboBox getComboBox() {
        return comboBox;
    }

    /**
     * Refresh the list of fields in the combo box
     */
    public void refreshComboBox() {
        rebuildItems();
    }

    /**
     * Rebuild the whole list to reflect changes
     */
    private void rebuildItems() {
        // Removing the listener keeps the clearing and refilling from reaching it as selections.
        // The previous selection is lost and no event reports it.
        comboBox.removeActionListener(this);
        comboBox.removeAllItems();

        //Add placeholder item
        ItemHolder sHolder = createAttributeSetItem(placeholder == null ?
                Settings.getLanguage("uif.attributeselection.choose", "-Choose-") : placeholder, null);
        comboBox.addItem(sHolder);

        // Both a dataset and a model are needed; with only one of them the box holds just the
        // placeholder. Items hold only the attribute set, and the dataset and model are taken from
        // the fields when a selection is made.
        if (dataSet != null && model != null) {
            //Then for all attribute sets
            AttributeSetDefinition attributeSet;
            for (int j = 0; j < model.getAttributeSetCount(); j++) {
                attributeSet = model.getAttributeSet(j);
                ItemHolder iHolder = createAttributeSetItem(attributeSet);
                comboBox.addItem(iHolder);
            }
        }

        // Marks the layout as stale so the box can be resized for the new labels on the next
        // validation.
        comboBox.invalidate();
        comboBox.addActionListener(this);
    }

    /**
     * Start the selection of the attribute set with the given code
     *
     * @param code The code of the value to select
     */
    public void selectAttributeSet(String code) {
        // The placeholder holds a null set and is skipped. Names are compared ignoring case using
        // getName, not the user name shown in the box, and the first match wins. With no match the
        // selection stays as it is.
        for (int n = 0; n < comboBox.getItemCount(); n++) {
            //Get the item
            ItemHolder itemHolder;
            itemHolder = comboBox.getItemAt(n);
            //Get the attribute set
            AttributeSetDefinition attSet;
            attSet = getAttributeSet(itemHolder);

            if (attSet == null) {
                continue;
            }
            //Compare code
            if (attSet.getName().equalsIgnoreCase(code)) {
                comboBox.setSelectedItem(itemHolder);
                return;
            }
        }
    }

    /**
     * Remove the selection in this combo box
     */
    public void clearSelection() {
        if (comboBox.getItemCount() > 0) {
            comboBox.setSelectedIndex(0);
        }
    }

    ///// STATIC MEMBERS /////

    /**
     * Create a new attribute set item from the value which consists in its user name
     *
     * @param set The attribute set
     * @return The item
     */
    public static ItemHolder createAttributeSetItem(AttributeSetDefinition set) {
        return AttributeSetSelectionBox.createAttributeSetItem(set.getUserName(), set);
    }

    /**
     * Create an attribute set item from the given display renderer and the attribute set
     *
     * @param display The display string
     * @param set     The attribute set
     * @return The item
     */
    public static ItemHolder createAttributeSetItem(String display, AttributeSetDefinition set) {
        // getAttributeSet reads index 0 of this one-element array. An AttributeSelectionBox2 item
        // keeps its dataset at index 0, so passing one here does not return its set.
        Object[] o = new Object[]{set};
        return new ItemHolder(o, display);
    }

    /**
     * Get the attribute set from the given item holder
     *
     * @param holder The item
     * @return The attribute set contained inside
     */
    public static AttributeSetDefinition getAttributeSet(ItemHolder holder) {
        Object[] obj;
        obj = (Object[]) holder.getObject();
        return (AttributeSetDefinition) obj[0];
    }

    ///// ACCESSORS /////

    /**
     * Get the current dataset
     *
     * @return The dataset
     */
    public I_DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Get the current model
     *
     * @return The model
     */
    public ModelDefinition getModel() {
        return model;
    }

    /**
     * Update the model, reload all attribute set items
     *
     * @param dataSet The dataset
     * @param model   The model
     */
    public void setModel(I_DataSet dataSet, ModelDefinition model) {
        this.dataSet = dataSet;
        this.model = model;
        // Rebuilding replaces the items, and the listener is not told that the selection changed.
        rebuildItems();
    }

    /**
     * Clear the model, unload all elements from the combo box
     */
    public void clearModel() {
        setModel(null, null);
    }

    /**
     * Get the current holder
     *
     * @return The item
     */
    public ItemHolder getCurrentItem() {
        return (ItemHolder) comboBox.getSelectedItem();
    }

    /**
     * Get the current attribute set definition
     *
     * @return The attribute set
     */
    public AttributeSetDefinition getAttributeSetDefinition() {
        ItemHolder item;
        if ((item = getCurrentItem()) == null) {
            return null;
        }
        return getAttributeSet(item);
    }

    ///// IMPLEMENTS ACTION LISTENER /////

    @Override
    public void actionPerformed(ActionEvent e) {
        //This combo box must be enabled
        if (!comboBox.isEnabled()) {
            return;
        }

        //Get the selected item
        ItemHolder holder;
        if ((holder = (ItemHolder) comboBox.getSelectedItem()) == null) {
            //There is no selected item, do nothing
            return;
        }

        // Without both a dataset and a model no event is sent. Once a model is set, choosing the
        // placeholder passes a null attribute set to the listener.
        if (dataSet == null) {
            return;
        }

        if (model == null) {
            return;
        }

        //Set busy cursor
        CursorManager.setBusyCursor();
        try {
            //Get attribute set
            AttributeSetDefinition attSet;
            attSet = getAttributeSet(holder);
            //Call listener
            listener.attributeSetSelected(this, dataSet, model, attSet);
        } catch (Exception f) {
            Message.printError("AttributeSelectionBox", f, "Error while selecting attribute");
        }

        //Set back to normal cursor
        CursorManager.clearBusyCursor();
    }

    ///// INNER INTERFACES /////

    /**
     * Implements this interface to receive events from the Attribute set selection box
     */
    public static interface Listener {

        /**
         * This method is called when an attribute set is selected from the combo box
         *
         * @param box          The box
         * @param dataSet      The dataset
         * @param model        The model
         * @param attributeSet The attribute set
         */
        public void attributeSetSelected(AttributeSetSelectionBox box, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet);
    }
}
