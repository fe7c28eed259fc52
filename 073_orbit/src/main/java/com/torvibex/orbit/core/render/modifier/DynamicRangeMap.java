package com.torvibex.orbit.core.render.modifier;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.object.attribute.AttributeValueStatistics;

import java.util.HashMap;

/**
 * Stores resolved ranges for dynamic value ranges.
 * 
 * @see DynamicRange
 *  
 */
public final class DynamicRangeMap {

  /**
   * Stores dynamic ranges obtained from dynamic statistics.
   * The key is a value range and the value is its resolved DynamicRange.
   * Contains only value ranges actually having a dynamic range.
   */
  private HashMap<ValueRange, DynamicRange> ranges;

  /** Creates a new dynamic range cache. */
  public DynamicRangeMap() {
    ranges = new HashMap<ValueRange, DynamicRange>(50);
  }
  
  /**
   * Collects the dynamic ranges for given legend and using dataSet.
   */
  public DynamicRangeMap(Legend legend, DataSet dataSet) throws Exception {
      // Statistics for the whole legend are collected first, so every setup resolves its ranges
      // from one shared set.
      this();
      
      // Collects all statistics used for dynamic renges and store them locally.
      DynamicAttributes statics = new DynamicAttributes(legend, dataSet);
      
      // Collects all dynamic ranges
      if (legend != null) {
          for (int i = 0; i < legend.size(); i++) {
              addSetupRanges(legend.get(i), statics);
          }
      }
  }
    
    /**
     * Collects the dynamic ranges for given setup using dataSet.
     */
    public DynamicRangeMap(LegendSetup setup, DataSet dataSet) throws Exception {
        this();
        addSetupRanges(setup, new DynamicAttributes(setup, dataSet));
    }
  
  /**
   * Returns true if empty.
   */
  public final boolean isEmpty() {
    return ranges.isEmpty();
  }
  
  /**
   * Adds given cache into this cache.
   */
  public final void add(DynamicRangeMap other) {
    // Entries of other replace entries here that have the same value range.
    ranges.putAll(other.ranges);
  }

  /**
   * Adds all ranges for given modifier set.
   * @param set            Modifier set to add ranges from.
   * @param modelID        Model identifier.
   * @param statistics     Statistics for the model.
   */
  private void addModifierRanges(ModifierSet set, long modelID, DynamicAttributes statistics) {
    if (set == null) {
      return;
    }

    for (int i = 0; i < set.size(); i++) {
      Modifier m; 
      if ((m = set.get(i)) == null) {
        continue;
      }
      DynamicRange[] values = null;

      AttributeQuery q;
      // Only modifiers with exactly one value range are resolved; modifiers with more ranges get
      // no entry, even though DynamicAttributes still collects their statistics.
      if((q = m.getAttributeQuery()) != null &&
         q.getSelectionCount() != 0 &&
         m.getValueRangeCount() == 1) { 
        // Modifier is not composite. 
        ValueRange range = m.getValueRange(0);
          if (range.hasDynamicRange()) {
              // Get statistic for this dynamic range
              String setName = q.getAttributeSetName();
              AttributeSelection sel = q.getSelection(range.getAttributeIndex());
              String attName = sel.getName();
              AttributeValueStatistics stat;
              if((stat = statistics.find(modelID, setName, attName)) != null) {
                  // Skip empty range.
                  Object[] v = stat.getAttributeValues();
                  // An empty statistic skips the whole modifier, so no entry is added for its
                  // range.
                  if (v.length == 0) {
                      continue;
                  }

                  // Get **unbounded** attribute values.
                  Object minAtt = v[0];
                  Object maxAtt = v[v.length - 1];
                  
                  // Add value range to result table.
                  values = new DynamicRange[]{new DynamicRange(minAtt, maxAtt)};
              }
          }
      }

      // Add range in cache.
      if (values != null) {
        for (int l = 0; l < values.length; l++) {
          // values holds at most one element, so only value range 0 of the modifier is ever used
          // as a key.
          ranges.put(m.getValueRange(l), values[l]);
        }
      }
    }
  }

  /**
   * Collects the dynamic ranges for given setup using specified statistics.
   */
  private void addSetupRanges(LegendSetup setup, DynamicAttributes statistics) throws Exception {
    if (setup == null) {
      return;
    }

    // Add main setup cache.
    addModifierRanges(setup.getModifierSet(), setup.getModelId(), statistics);

    // Add all layout setup cache.
    for (int i = 0; i < setup.getLayoutSetupCount(); i++) {
      addModifierRanges(setup.getLayoutSetup(i).getModifierSet(), setup.getModelId(), statistics);
    }
  }

  /**
   * Returns dynamic range for given value range.
   */
  public final DynamicRange find(ValueRange valueRange) {
    // Returns null for ranges that are not dynamic or could not be resolved.
    return ranges.get(valueRange);
  }

}
