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
 * Data set change that restores an object.
 */
public final class RestoreObject implements DataSetChange
{
  /**
   * The ModelId property definition.
   */
  static private final DataPropertyDefinition modelIdProperty =
    new DataPropertyDefinition("ModelId", "m", "5", false);
  
  /**
   * The Object property definition.
   */
  static private final DataPropertyDefinition objectProperty =
    new DataPropertyDefinition("Object", "o",
    SpatialInformationObject.class.getName(), false);
  
  /**
   * Array containing the property definitions.
   */
  static private final DataPropertyDefinition[] properties = {
    modelIdProperty,
    objectProperty
  };
  
  /**
   * The id of the model.
   */
  private long modelId;
  
  /**
   * The object to restore.
   */
  private SpatialInformationObject object;
  
  /**
   * Simple constructor.
   *
   * @param modelId the id of the model to which the object belongs
   * @param object the object to restore
   */
  public RestoreObject(long modelId, SpatialInformationObject object)
  {
    this.modelId = modelId;
    // The instance is kept by reference, and change adds this very object to the model.
    this.object = object;
  }
  
  /**
   * Create the change from an initializer that supplies its properties.
   */
  public RestoreObject(I_DataObjectInitializer initializer) throws Exception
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
    // Matched by reference against the static definitions. The object is sent whole, not by id.
    if(property == modelIdProperty) {
      setter.setLong(modelId);
    } else if(property == objectProperty) {
      setter.setObject(object);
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
    } else if(property == objectProperty) {
      // The supplied value must be a SpatialInformationObject, or the cast throws
      // ClassCastException.
      object = (SpatialInformationObject)getter.getObject();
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
    // object must be non-null here and in change. With the initializer constructor it stays null
    // until the Object property is supplied.
    return "Restoring object " + object.getObjectId() + " to model " + modelId;
  }
  
  /**
   * Is this a structure change.
   *
   * @return true if the change is a change to the data set's structure
   */
  public final boolean isStructureChange()
  {
    // Only contents change, because the object goes back into a model that already exists.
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
    Message.print("RestoreObject", "Restoring object " + object.getObjectId() +
      " to model " + modelId);
    String dataSetName = dataSet.getDataSetName();
    
    // Find the specified model.
    Model model = unit.findModel(modelId);
    if(model == null) {
      throw new DataSetChangeException("RestoreObject : Model " + modelId +
        " not found in dataset '" + dataSetName + "'");
    }
    
    // Make sure that there is nothing that conflicts before restoring the
    // object.
    int objectIndex = model.findObjectIndex(object.getObjectId());
    // Any object already present with this id makes the restore fail, so this change never adds a
    // second object with an id the model already holds.
    if(objectIndex >= 0) {
      throw new DataSetChangeException("RestoreObject : Object " +
        object.getObjectId() + " in model " + modelId + " of dataset '" +
        dataSet.getDataSetName() + "' should have been removed");
    }
    
    model.addObject(object, true);
    
    // The inverse is a RemoveObject for the same model and object id, so the two classes undo each
    // other in turn.
    return new RemoveObject(modelId, object.getObjectId());
  }

}
