package com.torvibex.orbitx.uif.util.selection;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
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
 * This combo box displays the attributes of the known datasets, grouped by model and attribute set. It only displays
 * the values that the listener accepts.
 */

public final class AttributeSelectionBox2 implements ActionListener {
    
    ///// PRIVATE PROPERTIES /////
    
    private Listener listener;
    private JComboBox<ItemHolder> comboBox;
    private DataSetList dataSetList;
    
    ///// CONSTRUCTOR /////
    
    /**
     * Create a new AttributeSelectionBox2
     *
     * @param listener The listener
     * @param dataSetList The data set list from which to get the known datasets from
     */
    
    public AttributeSelectionBox2(Listener listener, DataSetList dataSetList) {
        // Every listener callback below is called without a null check, so a null listener is
        // rejected here. dataSetList is not checked, and rebuildItems reads it first at the end of
        // this constructor.
        if (listener == null) {
            throw new IllegalArgumentException("AttributeSelectionBox2 : Listener is null");
        }
        this.listener = listener;
        this.dataSetList = dataSetList;
        // The box starts empty and rebuildItems fills it. When no dataset passes the listener, the
        // placeholder is the only item.
        comboBox = OrbitComponents.createComboBox(new ItemHolder[0]);
        comboBox.addActionListener(this);
        rebuildItems();
    }
    
    ///// PUBLIC INTERFACE /////
    
    /**
     * Get the component
     *
     * @return The component
     */
    
    public JComponent getComponent() {
        return getComboBox();
    }
    
    /**
     * Get the combo box
     *
     * @return The combo box
     */
    
    public JComboBox<ItemHolder> getComboBox() {
        return comboBox;
    }
    
    /**
     * Refresh the list of fields in the combo box
     */
    
    public void refreshComboBox() {
        // The current selection is not kept, because the rebuild replaces every item. Callers that
        // need the previous choice must reselect it, for example with selectAttribute.
        rebuildItems();
    }
    
    /**
     * Add an attribute to the list, if the listener accepts it
     *
     * @param dataSet      The dataset
     * @param model        The model
     * @param attributeSet The attribute set
     * @param attribute    The attribute
     * @param meta         True if it is a meta attribute
     */
    
    private void addAttribute(I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute, boolean meta) {
        //Get the label to display, null means the attribute is not shown
        String userName;
        // The listener picks the label, so the "set : attribute" format of the four-argument
        // createAttributeItem does not apply to these items. A null label skips only this
        // attribute.
        if ((userName = listener.display(this, dataSet, model, attributeSet, attribute, meta)) != null) {
            comboBox.addItem(AttributeSelectionBox2.createAttributeItem(userName, dataSet, model, attributeSet, attribute));
        }
    }
    
    /**
     * Rebuild the whole list to reflect changes
     */
    
    private void rebuildItems() {
        //Disable Action listener
        comboBox.removeActionListener(this);
        
        //Remove all items from the combo box
        comboBox.removeAllItems();
        
        //Add the first item
        comboBox.addItem(createAttributeItem(Settings.getLanguage("uif.attributeselection.choose", "-Choose-"), null, null, null, null));
        
        //Then add attributes, for all datasets
        for (int n = 0; n < dataSetList.size(); n++) {
            // Each dataset gets its own try. An exception from one dataset, or from the listener
            // calls for it, is logged and the next dataset is still listed. Items already added
            // for the failing dataset stay in the box. The listener checks go from dataset to
            // model to attribute set to attribute, and a narrower check is asked only once the
            // broader one returned true.
            try {
                //Get the data set item
                DataSetItem dataSetItem;
                // Null entries in the list, and items without a dataset, are skipped without a
                // message.
                if ((dataSetItem = dataSetList.get(n)) != null) {
                    //Get the data set
                    I_DataSet dataSet;
                    if ((dataSet = dataSetItem.getDataSet()) != null) {
                        //Check data set availability
                        if (listener.display(this, dataSet)) {
                            //Get all models
                            ModelDefinition[] models;
                            // A null array here throws on models.length. The catch below reports
                            // it, and the rest of this dataset is skipped.
                            models = dataSet.getModelDefinitions();
                            
                            //Then for all models
                            for (int i = 0; i < models.length; i++) {
                                ModelDefinition model = models[i];
                                //Check model availability
                                if (listener.display(this, dataSet, model)) {
                                    //For all attribute sets
                                    for (int j = 0; j < model.getAttributeSetCount(); j++) {
                                        AttributeSetDefinition attributeSet;
                                        attributeSet = model.getAttributeSet(j);
                                        
                                        //Check attribute set availability
                                        if (listener.display(this, dataSet, model, attributeSet)) {
                                            //Then for all attributes
                                            for (int k = 0; k < attributeSet.size(); k++) {
                                                AttributeDefinition attribute;
                                                attribute = attributeSet.get(k);
                                                // Within each model the list order is the ordinary
                                                // attributes of a set, then that set's meta
                                                // attributes. The model's meta attribute set comes
                                                // after all sets.
                                                addAttribute(dataSet, model, attributeSet, attribute, false);
                                            }
                                            //Then for all meta attributes
                                            AttributeDefinition[] metaAttributes;
                                            metaAttributes = attributeSet.getMetaAttributes();
                                            for (int k = 0; k < metaAttributes.length; k++) {
                                                AttributeDefinition md = metaAttributes[k];
                                                addAttribute(dataSet, model, attributeSet, md, true);
                                            }
                                        }
                                    }
                                    //Get all meta attributes
                                    AttributeSetDefinition metaAttributeSet;
                                    // The model's meta attribute set goes through the same
                                    // four-argument display check as ordinary sets. All its
                                    // attributes are passed with meta set to true.
                                    metaAttributeSet = model.getMetaAttributeSet();
                                    //Check availability
                                    if (listener.display(this, dataSet, model, metaAttributeSet)) {
                                        //Then for all meta attributes
                                        for (int j = 0; j < metaAttributeSet.size(); j++) {
                                            AttributeDefinition att;
                                            att = metaAttributeSet.get(j);
                                            addAttribute(dataSet, model, metaAttributeSet, att, true);
                                        }
                                        
                                    }
                                }//End "check model availability"
                            }//End "for all models"
                        }//End "check data set availability"
                    }//End "there is a data set"
                }//End "there is a data set item"
            } catch (Exception e) {
                // Only the error is logged; the loop continues with the next dataset.
                Message.printError("AttributeSelectionBox2", e, "Error while adding attributes");
            }//End "catch exceptions"
        }//End "for n from 0 to the end of the list"
        
        //Add Action listener back
        comboBox.addActionListener(this);
    }
    
    /**
     * Try to select the attribute that is identified by the given parameters
     *
     * @param dataSetCode The name of the dataset
     * @param modelCode   The id of the model
     * @param setCode     The name of the attribute set
     * @param code        The name of the attribute
     */
    
    public void selectAttribute(String dataSetCode, long modelCode, String setCode, String code) {
        // Items are compared in list order and the first match wins. Dataset, set and attribute
        // names are compared ignoring case, and the model id exactly. A null code never matches,
        // because equalsIgnoreCase(null) is false. The placeholder has all four values null and is
        // skipped by the checks below.
        for (int n = 0; n < comboBox.getItemCount(); n++) {
            //Get the item
            ItemHolder itemHolder;
            itemHolder = comboBox.getItemAt(n);
            //Get the attribute
            I_DataSet dataSet;
            dataSet = getDataSet(itemHolder);
            if (dataSet == null) {
                continue;
            }
            
            ModelDefinition model;
            model = getModel(itemHolder);
            if (model == null) {
                continue;
            }
            
            AttributeSetDefinition attributeSet;
            attributeSet = getAttributeSet(itemHolder);
            if (attributeSet == null) {
                continue;
            }
            
            AttributeDefinition attribute;
            attribute = getAttribute(itemHolder);
            if (attribute == null) {
                continue;
            }
            
            //Check equality
            if ((dataSet.getDataSetName().equalsIgnoreCase(dataSetCode)) && (model.getId() == modelCode) && (attributeSet.getName().equalsIgnoreCase(setCode)) && (attribute.getName().equalsIgnoreCase(code))) {
                //Select the item
                comboBox.setSelectedItem(itemHolder);
                // The selection goes through the active action listener, so a match can reach
                // attributeSelected like a user choice. When nothing matches, the current
                // selection is left as it is.
                return;
            }
        }//End "for n from 0 to size"
    }
    
    /**
     * Remove the selection in this combo box
     */
    
    public void clearSelection() {
        if (comboBox.getItemCount() > 0) {
            // Index 0 is the placeholder that rebuildItems adds first. If the box is enabled, this
            // selection can reach the listener with all four values null.
            comboBox.setSelectedIndex(0);
        }
    }
    
    ///// STATIC MEMBERS /////
    
    /**
     * Create an item from the attribute made of the dataset, model, attribute set, and attribute where the display name
     * is the composition of the attribute set name plus the ":" separator, plus the attribute name
     *
     * @param dataSet      The dataset
     * @param model        The model
     * @param attributeSet The attribute set
     * @param attribute    The attribute
     * @return The item holder
     */
    
    public static ItemHolder createAttributeItem(I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute) {
        // Example: a set with user name "Roads" and an attribute with user name "Width" give the
        // label "Roads : Width", with a space on each side of the colon.
        return createAttributeItem(attributeSet.getUserName() + " : " + attribute.getUserName(), dataSet, model, attributeSet, attribute);
    }
    
    /**
     * Create an attribute item made of the dataset, model, attribute set and attribute with the given display name
     *
     * @param display      The display name
     * @param dataSet      The dataset
     * @param model        The model
     * @param attributeSet The attribute set
     * @param attribute    The attribute
     * @return The item holder
     */
    
    public static ItemHolder createAttributeItem(String display, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute) {
        // The static getters read positions 0 to 3 of this array, so the order dataset, model,
        // set, attribute must stay as it is. Items built with another layout, such as the
        // one-element array of AttributeSetSelectionBox, make those getters fail with a cast or
        // index exception.
        Object[] obj = new Object[]{dataSet, model, attributeSet, attribute};
        return new ItemHolder(obj, display);
    }
    
    /**
     * Get the dataset from the given item holder
     *
     * @param itemHolder The item holder
     * @return The dataset
     */
    
    public static I_DataSet getDataSet(ItemHolder itemHolder) {
        Object[] obj;
        obj = (Object[]) itemHolder.getObject();
        return (I_DataSet) obj[0];
    }
    
    /**
     * Get the model from the given item holder
     *
     * @param itemHolder The item holder
     * @return The model
     */
    
    public static ModelDefinition getModel(ItemHolder itemHolder) {
        Object[] obj;
        obj = (Object[]) itemHolder.getObject();
        return (ModelDefinition) obj[1];
    }
    
    /**
     * Get the attribute set from the given item holder
     *
     * @param itemHolder The item holder
     * @return The attribute set
     */
    
    public static AttributeSetDefinition getAttributeSet(ItemHolder itemHolder) {
        Object[] obj;
        obj = (Object[]) itemHolder.getObject();
        return (AttributeSetDefinition) obj[2];
    }
    
    /**
     * Get the attribute from the given item holder
     *
     * @param itemHolder The item holder
     * @return The attribute
     */
    
    public static AttributeDefinition getAttribute(ItemHolder itemHolder) {
        Object[] obj;
        obj = (Object[]) itemHolder.getObject();
        return (AttributeDefinition) obj[3];
    }
    
    ///// ACCESSORS /////
    
    /**
     * Get the current selected item
     *
     * @return The item holder
     */
    
    public ItemHolder getAttributeItem() {
        // Null when nothing is selected; the placeholder is a non-null item.
        return (ItemHolder) comboBox.getSelectedItem();
    }
    
    /**
     * Get the current dataset
     *
     * @return The data set
     */
    
    public I_DataSet getDataSet() {
        ItemHolder itemHolder;
        // A null result means either no selection or the placeholder, whose values are all null.
        if ((itemHolder = getAttributeItem()) == null) {
            return null;
        }
        
        return getDataSet(itemHolder);
    }
    
    /**
     * Get the current model
     *
     * @return The model
     */
    
    public ModelDefinition getModel() {
        ItemHolder itemHolder;
        if ((itemHolder = getAttributeItem()) == null) {
            return null;
        }
        
        return getModel(itemHolder);
    }
    
    /**
     * Get the current attribute set
     *
     * @return The attribute set
     */
    
    public AttributeSetDefinition getAttributeSet() {
        ItemHolder itemHolder;
        if ((itemHolder = getAttributeItem()) == null) {
            return null;
        }
        
        return getAttributeSet(itemHolder);
    }
    
    /**
     * Get the current attribute
     *
     * @return The attribute
     */
    
    public AttributeDefinition getAttribute() {
        ItemHolder itemHolder;
        if ((itemHolder = getAttributeItem()) == null) {
            return null;
        }
        
        return getAttribute(itemHolder);
    }
    
    ///// IMPLEMENTS ACTION LISTENER /////
    
    @Override
    public void actionPerformed(ActionEvent e) {
        //This combo box must be enabled
        if (!comboBox.isEnabled()) {
            // Selections made while the box is disabled do not reach the listener. They are not
            // replayed when the box is enabled again.
            return;
        }

        //Get the selected item
        ItemHolder oItem;
        if ((oItem = (ItemHolder) comboBox.getSelectedItem()) == null) {
            //There is no selected item, do nothing
            return;
        }

        //Set busy cursor
        CursorManager.setBusyCursor();
        try {
            //Get data set
            I_DataSet dataSet;
            // Choosing the placeholder is not filtered out: the listener then receives null for
            // all four values.
            dataSet = AttributeSelectionBox2.getDataSet(oItem);
            //Get model
            ModelDefinition model;
            model = AttributeSelectionBox2.getModel(oItem);
            //Get attribute set
            AttributeSetDefinition attSet;
            attSet = AttributeSelectionBox2.getAttributeSet(oItem);
            //Get attribute
            AttributeDefinition att;
            att = AttributeSelectionBox2.getAttribute(oItem);
            //Call listener
            listener.attributeSelected(this, dataSet, model, attSet, att);
        } catch (Exception f) {
            // Exceptions from the listener are logged rather than rethrown, so the busy cursor set
            // above is still cleared below.
            Message.printError("AttributeSelectionBox2", f, "Error while selecting attribute");
        }

        //Set back to normal cursor
        CursorManager.clearBusyCursor();
    }
    
    ///// INNER INTERFACES /////
    
    /**
     * Implements this interface to receive events from the Attribute selection box
     */
    
    public static interface Listener {
        
        /**
         * This method is called to specify if the data set should be shown in the attribute selection box
         *
         * @param box     The attribute selection box
         * @param dataSet The data set
         * @return True to show the data set attributes, false otherwise
         */
        
        public boolean display(AttributeSelectionBox2 box, I_DataSet dataSet);
        
        /**
         * This method is called to specify if the model should be shown in the attribute selection box
         *
         * @param box     The attribute selection box
         * @param dataSet The dataset
         * @param model   The model
         * @return True to display the model, false otherwise
         */
        
        public boolean display(AttributeSelectionBox2 box, I_DataSet dataSet, ModelDefinition model);
        
        /**
         * This method is called to detect if the attribute set should be shown in the attribute selection box
         *
         * @param box          The attribute selection box
         * @param dataSet      The dataset
         * @param model        The model
         * @param attributeSet The attribute set
         * @return True to display the attribute set, false otherwise
         */
        
        public boolean display(AttributeSelectionBox2 box, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet);
        
        /**
         * This method is called to detect if the attribute should be displayed in the attribute selection list.
         * <p/>
         * If you wish to display this attribute you should return the name that is shown to the user, otherwise null
         *
         * @param box          The attribute selection box
         * @param dataSet      The dataset
         * @param model        The model
         * @param attributeSet The attribute set
         * @param attribute    The attribute
         * @param isMeta       True if it is a meta attribute, false otherwise
         * @return The label of the value that will be shown in the combo box.
         */
        
        public String display(AttributeSelectionBox2 box, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute, boolean isMeta);
        
        /**
         * This method is called when an attribute is selected
         *  @param box          The attribute selection box
         * @param dataSet      The data set
         * @param model        The model
         * @param attributeSet The attribute set
         * @param attribute    The attribute
         */
        
        public void attributeSelected(AttributeSelectionBox2 box, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute);
    }
}
