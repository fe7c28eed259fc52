package com.torvibex.orbit.core.render.modifier;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeValueStatistics;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Stores attribute value statistics to be used when dynamic ranges are used.
 */
public final class DynamicAttributes {
    
    /** Statistics for dynamic ranges. */
    private ArrayList<AttributeValueStatistics> statistics;
    
    /**
     * Creates an empty list of statistics.
     */
    private DynamicAttributes()
    {
        // The list holds at most one entry per model, set and attribute, because entries are only
        // added after find returns null.
        statistics = new ArrayList<AttributeValueStatistics>(); 
    }

    /**
     * Collects statistics for all setups in legend.
     * 
     * @param legend    Legend where all setups will be processed.
     * @param dataSet   The dataSet containing the models of all setups.
     */
    public DynamicAttributes(Legend legend, DataSet dataSet) throws Exception {
        this();
        // A null legend leaves the statistics empty.
        if (legend != null) {
            for (int i = 0; i < legend.size(); i++) {
                addSetupStatistics(legend.get(i), dataSet);
            }
        }
    }
    
    /**
     * Collects statistics for one setup.
     * 
     * @param setup    Setup to process.
     * @param dataSet   The dataSet containing the model of the setup.
     */
    public DynamicAttributes(LegendSetup setup, DataSet dataSet) throws Exception {
        this();
        addSetupStatistics(setup, dataSet);
    }

    /**
     * Finds statistics for given model, attribute set and attribute name.
     * 
     * @param modelID    Model identifier.
     * @param setName    Attribute set name.
     * @param attName    Attribute name.
     * @return           Corresponding statistics, null if not found.
     */
    public final AttributeValueStatistics find(long modelID, String setName, String attName) {
        AttributeValueStatistics s;
        for (int i = 0; i < statistics.size(); i++) {
            // Linear search; the first matching entry is returned.
            if ((s = statistics.get(i)).same(modelID, setName, attName)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Adds the statistics for model containing bound attributes used in dynamic ranges.
     * 
     * @param    set        Modifier set to process.
     * @param    dataSet    Dataset of model.
     * @param    modelID    Model ID in dataset.
     */
    private void addModifierStatistics(ModifierSet set, DataSet dataSet, long modelID) throws Exception {
        if (set == null) {
            return;
        }
        for (int i = 0; i < set.size(); i++) {
            Modifier m; 
            if((m = set.get(i)) == null) {
                continue;
            }
            
      // Without a data set no modifier can collect values, so every modifier is skipped.
      if(dataSet == null) {
        continue;
      }
      AttributeQuery q = m.getAttributeQuery();
      // Modifiers without a query or without selections have no attribute to collect.
      if(q == null || q.getSelectionCount() == 0) {
        continue;
      }
            for (int l = 0; l < m.getValueRangeCount(); l++) {
        ValueRange range = m.getValueRange(l);
        if (range.hasDynamicRange()) {
          String setName = q.getAttributeSetName();
          AttributeSelection v;
          // The range's attribute index must be a valid selection index of this query.
          v = q.getSelection(range.getAttributeIndex());
          String attName = v.getName();
  
          // Get existing statistics.
          AttributeValueStatistics stat;
          // Reuses statistics already collected, so an attribute shared by several modifiers or
          // layouts is read from the model only once.
          if ((stat = find(modelID, setName, attName)) == null) {
            // Collect all values. Attribute name can be composite
            // but we assume that only the first attribute is used in dynamic ranges.
            AttributeNameList nameList = new AttributeNameList();
            // Only this one attribute is requested from the model.
            nameList.add(setName, attName);
            ModelIterator it = dataSet.getModel(modelID, null, false, true, nameList);
            // Nothing is stored for a missing model, so later ranges for it look it up again.
            if (it == null) {
              Message.printWarning("DynamicAttributes", "Model "+modelID+" not found in dataset '"+dataSet.getDataSetName()+"'");
            } else {
              stat = AttributeValueStatistics.create(dataSet, it, modelID, setName, attName, null);
              // The first and last values are treated as the minimum and maximum, the same way
              // DynamicRangeMap reads them.
              statistics.add(stat); 
              it.close();
              Object[] values = stat.getAttributeValues();
              if (values.length == 0) {
                Message.print("DynamicAttributes", "Empty dynamic range for '"+setName+":"+attName+"'");
              } else { 
                Message.print("DynamicAttributes", "Dynamic range ["+values[0]+"->"+values[values.length-1]+"] for '"+setName+":"+attName+"'");
              }
            }
          }
        }
      }
        }
    }
    
    /**
     * Add the statistics for given legend setup inside the specified dataSet.
     * 
     * @param    setup    legend setup.
     * @param    dataSet  dataset.
     */
    private void addSetupStatistics(LegendSetup setup, DataSet dataSet) throws Exception {
        if (setup == null) {
            return;
        }
        
        // Add settup statistics.
        addModifierStatistics(setup.getModifierSet(), dataSet, setup.getModelId());
        
        // Add all layout setup statistics.
        for (int i = 0; i < setup.getLayoutSetupCount(); i++) {
            // Layout setups are read with the main setup's model ID.
            addModifierStatistics(setup.getLayoutSetup(i).getModifierSet(), dataSet, setup.getModelId());
        }
    }

}
