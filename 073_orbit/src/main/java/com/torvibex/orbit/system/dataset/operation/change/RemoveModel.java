package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Data set change that removes a model.
 */
public final class RemoveModel implements DataSetChange
{
  /**
   * The ModelId property definition.
   */
  static private final DataPropertyDefinition modelIdProperty =
    new DataPropertyDefinition("ModelId", "m", "5", false);
  
  /**
   * Array containing the property definitions.
   */
  static private final DataPropertyDefinition[] properties = {
    modelIdProperty
  };
  
  /**
   * The id of the model to be deleted.
   */
  private long modelId;
  
  /**
   * Create a change that deletes a model.
   *
   * @param modelId the model to be deleted
   */
  public RemoveModel(long modelId)
  {
    // Nothing is checked here. An unknown model id is only rejected when change runs.
    this.modelId = modelId;
  }
  
  /**
   * Create the change from an initializer that supplies its properties.
   */
  public RemoveModel(I_DataObjectInitializer initializer) throws Exception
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
    // Properties are matched by reference, so only the static definition from this class is
    // recognised. Any other instance, even with the same name, throws PropertyNotFoundException.
    if(property == modelIdProperty) {
      setter.setLong(modelId);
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
    if(property == modelIdProperty) {
      modelId = getter.getLong();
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
    return "Removing model " + modelId;
  }
  
  /**
   * Is this a structure change.
   *
   * @return true if the change is a change to the data set's structure
   */
  public final boolean isStructureChange()
  {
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
    // All three flags are true because the model list shrinks, the model's contents go with it,
    // and its legend setup may be removed.
    return true;
  }
  
  /**
   * Do some models need to be read in order to compute the change.
   *
   * @return true if some models need to be read
   */
  public final boolean readModels()
  {
    return true;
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
    Message.print("RemoveModel", "Removing model " + modelId);
    String dataSetName = dataSet.getDataSetName();
    
    // Find the specified model.
    Model model = unit.findModel(modelId);
    // This lookup only guards against an unknown id. The model found is not used afterwards,
    // because the list below is filtered by id instead.
    if(model == null) {
      throw new DataSetChangeException("RemoveModel : Model " + modelId +
        " not found in dataset '" + dataSetName + "'");
    }
    
    // Build a new model list that doesn't include this model.
    Model[] oldModels = unit.getModels();
    ArrayList newModelList = new ArrayList();
    for(int m = 0; m < oldModels.length; m++) {
      // Every entry whose id equals modelId is dropped, so repeated entries with that id would all
      // go. The remaining models keep their order.
      if(oldModels[m].getId() != modelId) {
        newModelList.add(oldModels[m]);
      }
    }
    
    // Set the unit's list of models to that new list.
    unit.setModels((Model[])newModelList.toArray(new Model[0]));
    
    // Remove any legend setup for that model.
    Legend legend = unit.getLegend();
    LegendSetup setup = legend.getForModel(modelId);
    // A model need not have a legend setup, so a missing one is not an error. Only the single
    // setup returned by getForModel is removed.
    if(setup != null) {
      legend.remove(setup);
    }
    
    // Unlike the object removals, no inverse change is produced, so this change cannot be undone
    // through its return value.
    return null;
  }
  
}
