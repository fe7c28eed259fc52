package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Data set change that sets the models of the data set.
 */
public final class SetModels implements DataSetChange
{
  /**
   * The Models property definition.
   */
  static private final DataPropertyDefinition modelsProperty =
    new DataPropertyDefinition("Model", "m", Model.class.getName(), true);
  
  /**
   * Array containing the property definitions.
   */
  static private final DataPropertyDefinition[] properties = {
    modelsProperty
  };
  
  /**
   * The models for the data set.
   */
  private Model[] models;
  
  /**
   * Create a change that replaces the unit's whole model list with the given array, which is
   * stored by reference.
   */
  public SetModels(Model[] models)
  {
    this.models = models;
  }
  
  /**
   * Create the change from an initializer that supplies its properties.
   */
  public SetModels(I_DataObjectInitializer initializer) throws Exception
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
    if(property == modelsProperty) {
      setter.setObjects(models);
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
    if(property == modelsProperty) {
      // An array of getCount() elements is passed so the result can be cast to Model[]. A plain
      // Object[] would fail that cast.
      models = Types.getTypedArray(getter.getObjects(),
        new Model[getter.getCount()]);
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
    return "Setting models";
  }
  
  /**
   * Is this a structure change.
   *
   * @return true if the change is a change to the data set's structure
   */
  public final boolean isStructureChange()
  {
    // Replacing the model list changes both structure and contents. The legend is left as it is,
    // so display is false.
    return true;
  }
  
  /**
   * Is this a content change.
   *
   * @return true if the change is a change to the data set's contents
   */
  public final boolean isContentChange()
  {
    return true;
  }
  
  /**
   * Is this a display change.
   *
   * @return true if the change is a change to the data set's display
   */
  public final boolean isDisplayChange()
  {
    return false;
  }
  
  /**
   * Do some models need to be read in order to compute the change.
   *
   * @return true if some models need to be read
   */
  public final boolean readModels()
  {
    // Existing models need not be read, because they are replaced outright rather than merged.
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
    Message.print("SetModels", "Setting models");
    // Unlike RemoveModel, the legend is not adjusted for models that leave the list.
    unit.setModels(models);
    // The old list is not kept, so no inverse change is returned.
    return null;
  }

}
