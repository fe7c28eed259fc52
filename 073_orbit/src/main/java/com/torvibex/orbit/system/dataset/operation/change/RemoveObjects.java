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
 * Data set change that removes objects.
 */
public final class RemoveObjects implements DataSetChange
{
  /**
   * The ModelId property definition.
   */
  static private final DataPropertyDefinition modelIdProperty =
    new DataPropertyDefinition("ModelId", "m", "5", false);
  
  /**
   * The ObjectId property definition.
   */
  static private final DataPropertyDefinition objectIdsProperty =
    new DataPropertyDefinition("ObjectId", "o", "5", true);
  
  /**
   * Array containing the property definitions.
   */
  static private final DataPropertyDefinition[] properties = {
    modelIdProperty,
    objectIdsProperty
  };
  
  /**
   * The id of the model.
   */
  private long modelId;
  
  /**
   * The ids of the objects to remove.
   */
  private long[] objectIds;
  
  /**
   * Simple constructor.
   *
   * @param modelId the id of the model to which the objects belong
   * @param objectIds the objects to remove
   */
  public RemoveObjects(long modelId, long[] objectIds)
  {
    this.modelId = modelId;
    // The array is stored as given, not copied here, and getObjectIds returns that same array.
    this.objectIds = objectIds;
  }
  
  /**
   * Create the change from an initializer that supplies its properties.
   */
  public RemoveObjects(I_DataObjectInitializer initializer) throws Exception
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
    // Properties are matched by reference. objectIds is sent as a whole array, the multi-valued
    // counterpart of the single ModelId long.
    if(property == modelIdProperty) {
      setter.setLong(modelId);
    } else if(property == objectIdsProperty) {
      setter.setLongs(objectIds);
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
    } else if(property == objectIdsProperty) {
      objectIds = getter.getLongs();
    } else {
      throw new PropertyNotFoundException(property);
    }
  }
  
  /**
   * Get the id of the model to which the objects belong.
   */
  public final long getModelId()
  {
    return modelId;
  }
  
  /**
   * Get the ids of the objects to remove.
   */
  public final long[] getObjectIds()
  {
    return objectIds;
  }
  
  /**
   * Get a simple description for this change.
   *
   * @return a simple description for this change
   */
  public final String getDescription()
  {
    // objectIds must be non-null here and in change. With the initializer constructor it stays
    // null until the ObjectId property is supplied.
    return "Removing " + objectIds.length + " objects from model " + modelId;
  }
  
  /**
   * Is this a structure change.
   *
   * @return true if the change is a change to the data set's structure
   */
  public final boolean isStructureChange()
  {
    // Objects leave the model, but the model list and the legend stay as they are.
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
    Message.print("RemoveObjects", "Removing " + objectIds.length +
      " objects from model " + modelId);
    String dataSetName = dataSet.getDataSetName();
    
    // Find the specified model.
    Model model = unit.findModel(modelId);
    if(model == null) {
      throw new DataSetChangeException("RemoveObjects : Model " + modelId +
        " not found in dataset '" + dataSetName + "'");
    }
    
    // Find the specified objects.
    SpatialInformationObject[] objects = new SpatialInformationObject[objectIds
      .length];
    // objects is filled in the same order as objectIds, so slot o holds the object removed for id
    // o. With an empty objectIds nothing is removed, but the model must still exist and an empty
    // RestoreObjects is returned.
    for(int o = 0; o < objectIds.length; o++) {
      long objectId = objectIds[o];
      // The index is looked up again for each id, after the previous removals, rather than
      // collected beforehand, since removing an object may move the ones after it.
      int objectIndex = model.findObjectIndex(objectId);
      if(objectIndex < 0) {
        throw new DataSetChangeException("RemoveObjects : Unable to find " +
          "object " + objectId + " in model " + modelId + " of dataset '" +
          dataSet.getDataSetName() + "'");
      }
      // The object is taken before removal so the inverse can put the same instance back.
      objects[o] = model.getObject(objectIndex);
      
      // Remove the object from the model.
      model.removeObjectAt(objectIndex);
    }
    Message.print("RemoveObjects", "Removed " + objectIds.length +
      " objects from model " + model.getId());
    
    // The inverse restores the objects in the order they were removed and yields a RemoveObjects
    // for the same ids.
    return new RestoreObjects(modelId, objects);
  }

}
