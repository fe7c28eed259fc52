package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Data set change that sets the legend.
 */
public final class SetLegend implements DataSetChange
{
  /**
   * The Legend property definition.
   */
  static private final DataPropertyDefinition legendProperty =
    new DataPropertyDefinition("Legend", "l", Legend.class.getName(), false);
  
  /**
   * Array containing the property definitions.
   */
  static private final DataPropertyDefinition[] properties = {
    legendProperty
  };
  
  /**
   * The new legend.
   */
  private Legend legend;
  
  /**
   * Create a change that replaces the unit's legend with the given one. The legend is stored by
   * reference and handed to the unit as is.
   */
  public SetLegend(Legend legend)
  {
    this.legend = legend;
  }
  
  /**
   * Create the change from an initializer that supplies its properties.
   */
  public SetLegend(I_DataObjectInitializer initializer) throws Exception
  {
    // Retrieve all the properties.
    initializer.setPropertyValues(this);
  }
  
  /**
   * Retrieve the definition of all the data properties for the information.
   *
   * @return the definition of all data properties
   */
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    // The list is built from the same static array on every call, so the definitions handed out
    // are the instances that the reference checks below compare against.
    return new DataPropertyDefinitionList(0, properties,
      null, null);
  }
  
  /**
   * Send the value of a property to the setter.
   */
  public final void getPropertyValue(DataPropertyDefinition property,
    I_PropertyValueSetter setter)
    throws PropertyNotFoundException
  {
    // Matched by reference against the static definition. Any other definition throws
    // PropertyNotFoundException.
    if(property == legendProperty) {
      setter.setObject(legend);
    } else {
      throw new PropertyNotFoundException(property);
    }
  }
  
  /**
   * Receive the value of a property from the getter.
   */
  public final void setPropertyValue(DataPropertyDefinition property,
    I_PropertyValueGetter getter)
    throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if(property == legendProperty) {
      // The supplied value must be a Legend, or the cast throws ClassCastException.
      legend = (Legend)getter.getObject();
    } else {
      throw new PropertyNotFoundException(property);
    }
  }
  
  /**
   * Get a simple description for this change.
   *
   * @return a simple description for this change
   */
  public final String getDescription()
  {
    return "Setting legend";
  }
  
  /**
   * Is this a structure change.
   *
   * @return true if the change is a change to the data set's structure
   */
  public final boolean isStructureChange()
  {
    return false;
  }
  
  /**
   * Is this a content change.
   *
   * @return true if the change is a change to the data set's contents
   */
  public final boolean isContentChange()
  {
    return false;
  }
  
  /**
   * Is this a display change.
   *
   * @return true if the change is a change to the data set's display
   */
  public final boolean isDisplayChange()
  {
    // Only the display flag is set, since neither the model list nor any model is touched.
    return true;
  }
  
  /**
   * Do some models need to be read in order to compute the change.
   *
   * @return true if some models need to be read
   */
  public final boolean readModels()
  {
    // No model is read, because only the unit's legend is replaced.
    return false;
  }
  
  /**
   * Apply the change to the data set.
   *
   * @param unit the unit to which to apply the change
   * @param dataSet the data set to which to apply the change
   * @return always null
   */
  public final DataSetChange change(DataSetUnit unit, DataSet dataSet,
    DataSetGroup dataSets) throws Exception
  {
    // The previous legend is not kept, so null is returned and there is no inverse change.
    unit.setLegend(legend);
    return null;
  }

}
