package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Data set change that removes an object.
 */
public final class RemoveObject implements DataSetChange
{
  /**
   * The ModelId property definition.
   */
  static private final DataPropertyDefinition modelIdProperty =
    new DataPropertyDefinition("ModelId", "m", "5", false);
  
  /**
   * The ObjectId property definition.
   */
  static private final DataPropertyDefinition objectIdProperty =
    new DataPropertyDefinition("ObjectId", "o", "5", false);
  
  /**
   * Array containing the property definitions.
   */
  static private final DataPropertyDefinition[] properties = {
    modelIdProperty,
    objectIdProperty
  };
  
  /**
   * The id of the model.
   */
  private long modelId;
  
  /**
   * The id of the object to remove.
   */
  private long objectId;
  
  /**
   * Simple constructor.
   *
   * @param modelId the id of the model to which the object belongs
   * @param objectId the object to remove
   */
  public RemoveObject(long modelId, long objectId)
  {
    this.modelId = modelId;
    // Neither id is checked here. Both are resolved only when change runs.
    this.objectId = objectId;
  }
  
  /**
   * Create the change from an initializer that supplies its properties.
   */
  public RemoveObject(I_DataObjectInitializer initializer) throws Exception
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
    // Properties are matched by reference against the two static definitions, and anything else
    // throws PropertyNotFoundException.
    if(property == modelIdProperty) {
      setter.setLong(modelId);
    } else if(property == objectIdProperty) {
      setter.setLong(objectId);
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
    } else if(property == objectIdProperty) {
      objectId = getter.getLong();
    } else {
      throw new PropertyNotFoundException(property);
    }
  }
  
  /**
   * Get the id of the model to which the object belongs.
   */
  public final long getModelId()
  {
    return modelId;
  }
  
  /**
   * Get the id of the object to remove.
   */
  public final long getObjectId()
  {
    return objectId;
  }
  
  /**
   * Get a simple description for this change.
   *
   * @return a simple description for this change
   */
  public final String getDescription()
  {
    return "Removing object " + objectId + " from model " + modelId;
  }
  
  /**
   * Is this a structure change.
   *
   * @return true if the change is a change to the data set's structure
   */
  public final boolean isStructureChange()
  {
    // Only the model's contents change. No model is added or removed, and the legend is not
    // touched.
    return false;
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
    return true;
  }
  
  /**
   * Apply the change to the data set.
   *
   * @param unit the unit to which to apply the change
   * @param dataSet the data set to which to apply the change
   * @return the inverse change
   */
  public final DataSetChange change(DataSetUnit unit, DataSet dataSet,
    DataSetGroup dataSets) throws Exception
  {
    Message.print("RemoveObject", "Removing object " + objectId +
      " from model " + modelId);
    String dataSetName = dataSet.getDataSetName();
    
    // Find the specified model.
    Model model = unit.findModel(modelId);
    // Both lookups must succeed before anything is modified, so a missing model or object throws
    // with the model left as it was.
    if(model == null) {
      throw new DataSetChangeException("RemoveObject : Model " + modelId +
        " not found in dataset '" + dataSetName + "'");
    }
    
    // Find the specified object.
    int objectIndex = model.findObjectIndex(objectId);
    if(objectIndex < 0) {
      throw new DataSetChangeException("RemoveObject : Unable to find " +
        "object " + objectId + " in model " + modelId + " of dataset '" +
        dataSet.getDataSetName() + "'");
    }
    // The object is fetched before it is removed, because the inverse change needs the instance
    // itself, not just its id.
    SpatialInformationObject object = model.getObject(objectIndex);
    
    // Remove the object from the model.
    model.removeObjectAt(objectIndex);
    
    // The returned RestoreObject is the inverse. It adds this same instance back and in turn
    // yields a RemoveObject for the same id.
    return new RestoreObject(modelId, object);
  }

}
