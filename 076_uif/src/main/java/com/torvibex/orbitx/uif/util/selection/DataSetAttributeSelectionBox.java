/*
 * Offers a combo box listing every attribute, and optionally every meta attribute, of one data
 * set, grouped by model and attribute set, and reports each user selection to a Listener.
 * populateComboBox rebuilds the items from the data set's model definitions, and refreshComboBox
 * rebuilds them while trying to keep the current selection. The refreshing flag and the temporary
 * removal of the action listener keep those rebuilds from reaching the Listener as user
 * selections. The box also registers as a data set listener on the data set's client, so it
 * refreshes when the data set changes and drops it when it closes.
 */
package com.torvibex.orbitx.uif.util.selection;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.Components;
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
 * Component for selecting dataSet, model, attributeSet and attributes of a dataSet
 */

public class DataSetAttributeSelectionBox implements I_DataSetListener, ActionListener {
    /**
     * Notified from actionPerformed; may be null, in which case selections are still tracked but
     * nobody is told.
     */
    private Listener listener;
    private JComboBox<Object> comboBox;
    private I_DataSet dataSet;
    private I_OrbitClient orbitClient;
    /**
     * When true, each label ends with the attribute type description in parentheses.
     */
    private boolean showTypes = false;
    /**
     * Only one of the whitelist and blacklist is non-null at a time, because each setter clears
     * the other; null means no filtering.
     */
    private int[] typeWhitelist = null;
    private int[] typeBlacklist = null;
    /**
     * Defaults to true, so the model prefix appears even when the data set has a single model.
     */
    private boolean forceShowModel = true;
    private boolean forceShowAttributeSet = false;
    private boolean showMetaAttributes = false;
    /**
     * True while refreshComboBox rebuilds and reselects, so that actionPerformed ignores the
     * selection events this causes.
     */
    private boolean refreshing = false;
    /**
     * The refresh fields hold the selection taken before repopulation so that setAttribute can
     * look it up again among the new items.
     */
    private I_DataSet refreshDataSet;
    private ModelDefinition refreshModel;
    private AttributeSetDefinition refreshAttributeSet;
    private AttributeDefinition refreshAttribute;

    /**
     * Payload of each non-placeholder combo item. It records the data set that was current when
     * the item was built, together with the definitions it came from.
     */
    class AttributeReference {

        public I_DataSet dataSet;
        public ModelDefinition model;
        public AttributeSetDefinition attributeSet;
        public AttributeDefinition attribute;

        public AttributeReference(I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute) {
            this.dataSet = dataSet;
            this.model = model;
            this.attributeSet = attributeSet;
            this.attribute = attribute;
        }

    }

    /**
     * Callback for selection changes; all four definition arguments are null when the placeholder
     * is selected.
     */
    public static interface Listener {

        void attributeSelected(DataSetAttributeSelectionBox box, I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute);

    }

    /**
     * Constructor
     */
    public DataSetAttributeSelectionBox(Listener listener, boolean showTypes) {
        this.showTypes = showTypes;
        this.listener = listener;
        // Starts empty, and the listener is attached before populateComboBox. dataSet is still
        // null at this point, so the box initially holds only the placeholder.
        comboBox = OrbitComponents.createComboBox(new Object[0]);
        comboBox.addActionListener(this);
        Components.setPreferredWidth(comboBox, 200);
        populateComboBox();
    }

    public void setTypeWhitelist(int[] type) {
        // Clearing the blacklist makes the whitelist the only filter, so only attributes whose
        // type is listed are kept.
        this.typeBlacklist = null;
        this.typeWhitelist = type;
        refreshComboBox();
    }

    public void setTypeBlacklist(int[] type) {
        this.typeWhitelist = null;
        this.typeBlacklist = type;
        refreshComboBox();
    }

    public void setShowTypes(boolean showTypes) {
        this.showTypes = showTypes;
        refreshComboBox();
    }

    public boolean getShowTypes() {
        return showTypes;
    }

    public void setShowMetaAttributes(boolean showMetaAttributes) {
        this.showMetaAttributes = showMetaAttributes;
        refreshComboBox();
    }

    public boolean getShowMetaAttributes() {
        return showMetaAttributes;
    }

    /**
     * Set to true if always a model name is shown, even if there is only
     * one model.
     */
    public void setForceShowModel(boolean forceShowModel) {
        this.forceShowModel = forceShowModel;
        refreshComboBox();
    }

    public boolean getForceShowModel() {
        return forceShowModel;
    }

    /**
     * Set to true if always an attributeSet is shown, even if there is only
     * one attributeSet.
     */
    public void setForceShowAttributeSet(boolean forceShowAttributeSet) {
        this.forceShowAttributeSet = forceShowAttributeSet;
        refreshComboBox();
    }

    public boolean setForceShowAttributeSet() {
        return forceShowAttributeSet;
    }

    public JComponent getComponent() {
        return comboBox;
    }

    public JComboBox getComboBox() {
        return comboBox;
    }

    /**
     * Reselects the previous choice after a rebuild when it still exists, and notifies the
     * Listener only if it does not.
     */
    public void refreshComboBox() {
        refreshing = true;
        Object selection = comboBox.getSelectedItem();
        // The data set is carried over only when the selected item was built for the current data
        // set. After setDataSet switches data sets it becomes null, so setAttribute selects the
        // placeholder.
        refreshDataSet = (selection instanceof ItemHolder) && ((AttributeReference) ((ItemHolder) selection).getObject()).dataSet == getDataSet() ? getDataSet() : null;
        refreshModel = getModel();
        refreshAttributeSet = getAttributeSet();
        refreshAttribute = getAttribute();
        populateComboBox();
        // setSelectedIndex inside setAttribute fires actionPerformed, but the flag is still true,
        // so a successful reselection stays silent.
        boolean found = setAttribute(refreshDataSet, refreshModel, refreshAttributeSet, refreshAttribute);
        if (!found) {
            // The flag must be cleared first, or the forced notification below would be swallowed.
            // The Listener then learns the new selection, usually the placeholder and so all
            // nulls.
            refreshing = false;
            actionPerformed(null);
        }
        refreshing = false;
    }

    private void populateComboBox() {
        // Detached while items are removed and added, so the rebuild itself does not fire
        // selection events.
        comboBox.removeActionListener(this);
        comboBox.removeAllItems();
        // Index 0 always holds this padded, localized String placeholder. The getters and
        // setAttribute recognize it by its String type.
        comboBox.addItem(" " + Settings.getLanguage("uif.modelselection.choose", "-choose-") + " ");
        if (dataSet != null) {
            ModelDefinition[] models = null;
            try {
                if (!dataSet.isClosed()) {
                    models = dataSet.getModelDefinitions();
                }
            } catch (Exception e) {
                // A failed fetch is only logged; models stays null, which gives zero models and a
                // list holding just the placeholder.
                Message.printError(DataSetAttributeSelectionBox.class.getSimpleName(), e, "Error while fetching models for dataset " +
                        "" + dataSet.getDataSetName() + "'");
            }
            // numModels is passed down so that labels know whether the model prefix is needed.
            int numModels = models == null ? 0 : models.length;
            for (int i = 0; i < numModels; i++) {
                ModelDefinition model = models[i];
                int numAttributeSets = model.getAttributeSetCount();
                for (int j = 0; j < numAttributeSets; j++) {
                    AttributeSetDefinition attributeSet = model.getAttributeSet(j);
                    int numAttributes = attributeSet.size();
                    for (int k = 0; k < numAttributes; k++) {
                        addAttributeItem(numModels, model, attributeSet, attributeSet.get(k), false);
                    }
                    // Meta attributes follow the regular attributes of the same attribute set.
                    if (showMetaAttributes) {
                        AttributeDefinition[] metaAttributes = attributeSet.getMetaAttributes();
                        for (int k = 0; k < metaAttributes.length; k++) {
                            addAttributeItem(numModels, model, attributeSet, metaAttributes[k], true);
                        }
                    }
                }
            }
        }
        comboBox.addActionListener(this);
    }

    private void addAttributeItem(int numModels, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute, boolean metaAttribute) {
        //check if it matches type criteria
        int type = attribute.getType();
        boolean useType = true;
        // The whitelist keeps only listed types; the blacklist check below resets useType and
        // drops only listed types.
        if (typeWhitelist != null) {
            useType = false;
            for (int trueType : typeWhitelist) {
                if (trueType == type) {
                    useType = true;
                }
            }
        }
        if (typeBlacklist != null) {
            useType = true;
            for (int trueType : typeBlacklist) {
                if (trueType == type) {
                    useType = false;
                }
            }
        }
        if (!useType) {
            return;
        }

        String itemLabel = buildItemLabel(numModels, model, attributeSet, attribute, metaAttribute);
        // The reference keeps the definition objects themselves, while the ItemHolder supplies the
        // visible label.
        AttributeReference reference = new AttributeReference(dataSet, model, attributeSet, attribute);
        ItemHolder itemHolder = new ItemHolder(reference, itemLabel);
        comboBox.addItem(itemHolder);
    }

    /**
     * Worked example: with forceShowModel false, one model with one attribute set, and an
     * attribute whose user name is null and whose name is "x", the label is "Attribute : x". With
     * forceShowModel true and model id 7 named "M" it becomes "Model 7 (M) : Attribute : x".
     */
    private String buildItemLabel(int numModels, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute, boolean metaAttribute) {
        String modelLabel = "";
        if (forceShowModel || numModels > 1) {
            modelLabel = "Model " + model.getId() + " (" + model.getUserName() + ") : ";
        }
        // The attribute set prefix depends on this model's own attribute set count, not on the
        // whole data set.
        if (forceShowAttributeSet || model.getAttributeSetCount() > 1) {
            modelLabel += attributeSet.getUserName() + " : ";
        }
        // The attribute name is the fallback when no user name is set.
        String itemLabel = modelLabel + (metaAttribute ? "MetaAttribute : " : "Attribute : ") + (attribute.getUserName() != null ? attribute.getUserName() : attribute.getName());
        if (showTypes) {
            itemLabel += " (" + AttributeTypes.getTypeDescription(attribute.getType()) + ")";
        }
        return itemLabel;
    }

    public I_DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Swaps the data set listener registration to the client of the new data set and rebuilds the
     * list. Removing before adding means that re-selecting a data set of the same client leaves
     * one registration, not two.
     */
    public void setDataSet(I_DataSet dataSet) {
        if (orbitClient != null) {
            orbitClient.removeDataSetListener(this);
        }
        if (dataSet != null && dataSet.getOrbitClient() != null) {
            orbitClient = dataSet.getOrbitClient();
            orbitClient.addDataSetListener(this);
        }
        this.dataSet = dataSet;
        refreshComboBox();
    }

    public void clearDataSet() {
        setDataSet(null);
    }

    /**
     * The three getters read the current combo selection and return null for no selection or the
     * placeholder.
     */
    public ModelDefinition getModel() {
        Object selection = comboBox.getSelectedItem();
        if (selection == null) {
            return null;
        } else if (selection instanceof String) {
            return null;
        } else {
            ItemHolder itemHolder = (ItemHolder) selection;
            AttributeReference reference = (AttributeReference) itemHolder.getObject();
            return reference.model;
        }
    }

    public AttributeSetDefinition getAttributeSet() {
        Object selection = comboBox.getSelectedItem();
        if (selection == null) {
            return null;
        } else if (selection instanceof String) {
            return null;
        } else {
            ItemHolder itemHolder = (ItemHolder) selection;
            AttributeReference reference = (AttributeReference) itemHolder.getObject();
            return reference.attributeSet;
        }
    }

    public AttributeDefinition getAttribute() {
        Object selection = comboBox.getSelectedItem();
        if (selection == null) {
            return null;
        } else if (selection instanceof String) {
            return null;
        } else {
            ItemHolder itemHolder = (ItemHolder) selection;
            AttributeReference reference = (AttributeReference) itemHolder.getObject();
            return reference.attribute;
        }
    }

    /**
     * Returns true if the given attribute was found in the dataSet, and
     * selects it.
     */
    public boolean setAttribute(I_DataSet dataSet, ModelDefinition model, AttributeSetDefinition attributeSet, AttributeDefinition attribute) {
        if ((dataSet == null) || (model == null) || (attributeSet == null) || (attribute == null)) {
            comboBox.setSelectedIndex(0);
            return false;
        }
        // A different data set name returns false without changing the selection.
        if (!this.dataSet.getDataSetName().equals(dataSet.getDataSetName())) {
            return false;
        }
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            Object object = comboBox.getItemAt(i);
            // Skips the placeholder, the only String item.
            if (object instanceof String) {
                continue;
            }
            ItemHolder itemHolder = (ItemHolder) object;
            AttributeReference reference = (AttributeReference) itemHolder.getObject();
            if ((model.getId() == reference.model.getId()) && (attributeSet.getId() == reference.attributeSet.getId()) && (attribute.getName().equals(reference.attribute.getName()))) {
                comboBox.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (refreshing) {
            return;
        }
        Object selection = comboBox.getSelectedItem();
        if ((selection == null) || (selection instanceof String)) {
            if (listener != null) {
                listener.attributeSelected(this, null, null, null, null);
            }
            return;
        }
        ItemHolder itemHolder = (ItemHolder) selection;
        AttributeReference reference = (AttributeReference) itemHolder.getObject();
        // The busy cursor covers the Listener's work. The finally block clears it even when the
        // Listener throws, and such an exception is logged, not propagated.
        CursorManager.setBusyCursor();
        try {
            if (listener != null) {
                listener.attributeSelected(this, reference.dataSet, reference.model, reference.attributeSet, reference.attribute);
            }
        } catch (Exception ex) {
            Message.printError(DataSetAttributeSelectionBox.class.getSimpleName(), ex, "Error while selecting model");
        } finally {
            CursorManager.clearBusyCursor();
        }
    }

    @Override
    public void changedDataSet(I_DataSet dataSet) {
        refreshComboBox();
    }

    public void changedVisibility(DataSetList dataSetList, DataSetItem dataSetItem) {
    }

    public void changedSelection(DataSetList dataSetList, DataSetItem dataSetItem) {
    }

    public void changedSelectability(DataSetList dataSetList, DataSetItem dataSetItem) {
    }

  public void changedItems(DataSetList dataSetList) {
  }

  public void changedLegend(DataSetList dataSetList, DataSetItem dataSetItem) {
  }

    @Override
  public void copiedDataSet(I_DataSet dataSet1, I_DataSet dataSet2) {
  }

  @Override
    public void openedDataSet(I_DataSet dataSet) {
  }

    @Override
  public void closingDataSet(I_DataSet dataSet) {
  }

    @Override
  public void closedDataSet(String dataSetName) {
        if (dataSet.getDataSetName().equals(dataSetName)) {
            setDataSet(null);
        }
        refreshComboBox();
    }

}
