package com.torvibex.orbitx.uif.datasetstatistics;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import javax.swing.JComboBox;

/**
 * DatasetStatisticsData provides the DatasetStatisticsPanel with all the data it needs. See
 * javadoc for DatasetStatisticsPanel for more information.
 * 
 * <dt>Class: DatasetStatisticsData</dt>
 * @see DatasetStatisticsPanel
 */
public class DatasetStatisticsData {
    /**
     * Three state codes decide what every getter returns: numeric statistics, the not-numerical
     * message, or the empty message.
     */
    private int                     stateNumeric = 1;
    private int                     stateNotNumeric = 2;
    private int                     stateEmpty = 3;
    /**
     * Messages are looked up once per instance through Settings. The second argument is the text
     * used when no translation exists.
     */
    private String                  notNumericalMessage = new String(Settings.getLanguage("datasetstatistics.error.notnumerical", "No numerical attribute."));
    private String                  emptyMessage = new String(Settings.getLanguage("datasetstatistics.error.empty", "No data."));
    private String                  notAvailableMessage = new String(Settings.getLanguage("datasetstatistics.error.notavailable",""));
    private int                     statState;
    private I_DataSet               dataSet;
    private ModelDefinition         modelDefinition;
    private AttributeDefinition     attributeDefinition;
    private AttributeSetDefinition  attributeSetDefinition;
    private AttributeStatistics     statistics;
    
    /**
     * Set the DatasetStatisticsData dataSet.
     * 
     * @param newDataSet The new dataSet
     * @return true if the set was successfull. False if this dataset is 
     * already the current dataset or an error occurs.
     */
    public boolean setDataSet(I_DataSet newDataSet) {
        try {
            // Compared by identity. The same instance returns false and keeps the current model
            // and attribute.
            if(dataSet == newDataSet)   return false;
            dataSet = newDataSet;
            // Dependent selections are cleared so nothing from the previous dataset survives into
            // the new one.
            modelDefinition = null;
            attributeSetDefinition = null;
            attributeDefinition = null;
            statistics = null;
            statState = stateEmpty;
        } catch(Exception e) {
            Message.printError("DatasetStatisticsData", e, "Exception while getting ModelDefinitions from dataset.");
            return false;
        }
        return true;
    }

    /**
     * Set the DatasetStatisticsData modelDefinition.
     * 
     * @param newModelDefinition The new ModeLDefinition.
     * @return true if the set was successfull. False if this model is 
     * already the current model.
     */
    public boolean setModel(ModelDefinition newModelDefinition) {
        // Compared by identity. A change drops the attribute and statistics, because they belong
        // to the old model.
        if(modelDefinition != newModelDefinition) {
            modelDefinition = newModelDefinition;
            attributeSetDefinition = null;
            attributeDefinition = null;
            statistics = null;
            statState = stateEmpty;
            return true;
        }
        
        return false;
    }
    
    /**
     * Set the DatasetStatisticsData attributeDefinition.
     * 
     * @param newAttributeSetDefinition The new AttributeSetDefinition.
     * @param newAttributeDefinition The new AttributeDefinition.
     * @return always true.
     */
    public boolean setAttribute(AttributeSetDefinition newAttributeSetDefinition, AttributeDefinition newAttributeDefinition) {
        // A change in either the set or the attribute recomputes the statistics. The same pair
        // leaves them untouched.
        if( attributeSetDefinition   != newAttributeSetDefinition ||
            attributeDefinition        != newAttributeDefinition
          ) {
            attributeSetDefinition = newAttributeSetDefinition;
            attributeDefinition = newAttributeDefinition;
            updateStatistics();
        } else {
            return true;
        }
        
        return true;
    }
    
    /**
     * Select the current model.
     * 
     * @param modelBox Not null.
     */
    @SuppressWarnings("unchecked")
    public void selectCurrentModel(JComboBox modelBox) {
        // Requires a current model. Models are matched by id rather than identity, so an equal
        // definition from another fetch still matches. With no match, the selection is left
        // unchanged.
        for(int i = 0; i<modelBox.getItemCount(); i++) {
            ItemHolder item = (ItemHolder)modelBox.getItemAt(i);
            ModelDefinition md = (ModelDefinition)item.getObject();
            if(modelDefinition.getId()==md.getId()) {
                modelBox.setSelectedIndex(i);
                break;
            }
        }
    }
    
    /**
     * Select the current item.
     * @param attributeBox Not null.
     */
    @SuppressWarnings("unchecked")
    public void selectCurrentAttribute(JComboBox attributeBox) {
        // Requires a current attribute set and attribute. The set is matched by id and the
        // attribute by name.
        for(int i = 0; i<attributeBox.getItemCount(); i++) {
            ItemHolder item = (ItemHolder)attributeBox.getItemAt(i);
            Object[] obj = (Object[])item.getObject();
            AttributeSetDefinition asDefinition = (AttributeSetDefinition)obj[0];
            AttributeDefinition adDefinition = (AttributeDefinition)obj[1];
            if( asDefinition.getId()==attributeSetDefinition.getId() &&
                adDefinition.getName().compareTo(attributeDefinition.getName())==0) {
                attributeBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * This method updates the statistics for the current attribute set and attribute.
     * The AttributeStatistics instance is one of the most important data providers for this
     * class (DataSetStatisticsData).
     */
    private void updateStatistics() {
        try {
            // Needs the dataset, model, attribute set and attribute. Any exception, including from
            // a missing one, is logged and leaves the empty state.
            statistics = dataSet.getAttributeStatistics(modelDefinition.getId(), attributeSetDefinition.getUserName(), attributeDefinition.getUserName());
            if(statistics == null) {
                statState = stateEmpty;
                return;
            }
            if(statistics.isNumeric()) {
                statState = stateNumeric;
            } else {
                statState = stateNotNumeric;
            }
        } catch (Exception e) {
            Message.printError("DatasetStatisticsData", e, "Error while getting statistics");
            statState = stateEmpty;
        }
    }

    /**
     * Fill the Model box of the dataset statistics panel.
     *
     * @param modelBox Component in the GUI where ItemHolders with ModelDefinitions are shown.
     */
    public void fillModelBox(JComboBox<ItemHolder> modelBox) {
        // Cleared first so models of an earlier dataset never remain. With a null dataset the box
        // stays empty.
        modelBox.removeAllItems();
        if (dataSet != null) {
            try {
                ModelDefinition[] defs = dataSet.getModelDefinitions();
                for (int i=0;i<defs.length;i++) {
                    ModelDefinition def = defs[i];
                    modelBox.addItem(new ItemHolder(def,def.getUserName()));
                }
                // The first model becomes current. An empty definitions array throws here, and the
                // exception is caught and logged below.
                modelDefinition = defs[0];
                Message.print("DatasetStatisticsData", "ModelList refilled.");
            } catch (Exception e) {
                Message.printError("DatasetStatisticsData", e, "Error while filling modellist");
            }
        } else {
            Message.print("DatasetStatisticsData", "Can't set null dataset.");
        }
    }

    /**
     * The attribute box will be filled in with the attributes of this.modelDefinition.
     * 
     * @param attributeBox Component in the GUI where ItemHolders with  ItemHolder[0] AttributeSetDefinition and
     *        ItemHolder[1] AttributeDefinition are shown.
     */
    public void fillAttributeBox(JComboBox<ItemHolder> attributeBox) {
        if (modelDefinition != null) {
            // The box is cleared only when a model exists. Otherwise its previous items stay.
            attributeBox.removeAllItems();
            for (int i=0;i<modelDefinition.getAttributeSetCount();i++) {
                // The loop overwrites the current attribute set and attribute as it goes. They are
                // reset to the first entry afterwards.
                attributeSetDefinition = modelDefinition.getAttributeSet(i);
                for (int j=0;j<attributeSetDefinition.size();j++) {
                    attributeDefinition = attributeSetDefinition.get(j);
                    Object[] obj = new Object[2];obj[0]=attributeSetDefinition;obj[1]=attributeDefinition;
                    attributeBox.addItem(new ItemHolder(obj,
                            attributeSetDefinition.getUserName()+" : "+attributeDefinition.getUserName()
                            +" ("+AttributeTypes.getTypeDescription(attributeDefinition.getType())+") "+attributeDefinition.getDescription()));
                }
            }
            // The first attribute of the first set becomes current and its statistics are
            // computed, so after a refill the data matches the first box entry.
            attributeSetDefinition = modelDefinition.getAttributeSet(0);
            attributeDefinition = attributeSetDefinition.get(0);
            updateStatistics();
            Message.print("DatasetStatisticsData", "AttributeList refilled.");
        } else {
            Message.print("DatasetStatisticsData", "Can't fill AttributeList when ModelDefinition is null.");
        }
    }
    
    /**
     * Get the minimum value.
     * 
     * @return The minimum value as a string.
     */
    public String getMinStat() {
        // Minimum and maximum are shown for non-numeric attributes as well.
        if(statState==stateNumeric)             return ""+statistics.getMinimum();
        if(statState==stateNotNumeric)             return ""+statistics.getMinimum();
        return emptyMessage;
    }
    
    /**
     * Get the maximum value.
     * 
     * @return The maximum value as a String.
     */
    public String getMaxStat() {
        if(statState==stateNumeric)             return ""+statistics.getMaximum();
        if(statState==stateNotNumeric)             return ""+statistics.getMaximum();
        return emptyMessage;
    }
    
    /**
     * Get the average value.
     * 
     * @return The average value.
     */
    public String getAverageStat() {
        if(statState==stateNumeric) {
            // Average is sum divided by the non-null count. A count of zero returns a message
            // instead of dividing.
            if(statistics.getNumberOfNonNullValues()==0)
                return new String(Settings.getLanguage("datasetstatistics.error.devisionthruzero", "division thru zero"));
            return (new Float(statistics.getSum()/statistics.getNumberOfNonNullValues()).toString());
        }
        if(statState==stateNotNumeric)             return notNumericalMessage;
        return emptyMessage;
    }
    
    /**
     * Get the count of values as a string: non-null values for numeric
     * attributes, all values otherwise.
     * 
     * @return The number of values as a String.
     */
    public String getCountStat() {
        // Numeric attributes count only non-null values. Non-numeric ones count nulls too, so 7
        // non-null and 3 null values give "10".
        if(statState==stateNumeric) {
            return (new Integer(statistics.getNumberOfNonNullValues()).toString());
        }
        
        if(statState==stateNotNumeric) {
            return (new Integer(statistics.getNumberOfNonNullValues()+
                statistics.getNumberOfNullValues()).toString());
        }
        
        return emptyMessage;
    }
    
    /**
     * Get the sum of the values as a string.
     * 
     * @return The sum as a String
     */
    public String getSumStat() {
        if(statState==stateNumeric) {
            return (new Float(statistics.getSum()).toString());
        }
        
        if(statState==stateNotNumeric)             return notNumericalMessage;
        return emptyMessage;
    }
    
    /**
     * Get the standard deviation as a String.
     * 
     * @return The deviation as a String.
     */
    public String getDeviationStat() {
        if(statState==stateNumeric) {
            return (new Float(statistics.getStandardDeviation()).toString());
        }
        
        if(statState==stateNotNumeric)             return notNumericalMessage;
        return emptyMessage;
    }
    
    /**
     * Clean up this class.
     */
    public void cleanUp() {
        // After this, setDataSet with any non-null dataset counts as a change and resets all
        // selections.
        dataSet = null;
        modelDefinition = null;
        attributeSetDefinition = null;
        attributeDefinition = null;
        statistics = null;
        statState = stateEmpty;
    }
}
