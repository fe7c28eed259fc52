package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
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
 * Data set change that restores objects.
 */
public final class RestoreObjects implements DataSetChange
{
  /**
   * The ModelId property definition.
   */
  static private final DataPropertyDefinition modelIdProperty =
    new DataPropertyDefinition("ModelId", "m", "5", false);
  
  /**
   * The Objects property definition.
   */
  static private final DataPropertyDefinition objectsProperty =
    new DataPropertyDefinition("Object", "o",
    SpatialInformationObject.class.getName(), true);
  
  /**
   * Array containing the property definitions.
   */
  static private final DataPropertyDefinition[] properties = {
    modelIdProperty,
    objectsProperty
  };
  
  /**
   * The id of the model.
   */
  private long modelId;
  
  /**
   * The objects to restore.
   */
  private SpatialInformationObject[] objects;
  
  /**
   * Simple constructor.
   *
   * @param modelId the id of the model to which the objects belong
   * @param objects the objects to restore
   */
  public RestoreObjects(long modelId, SpatialInformationObject[] objects)
  {
    this.modelId = modelId;
    // The array is stored by reference. When this change comes from RemoveObjects it holds the
    // objects in removal order.
    this.objects = objects;
  }
  
  /**
   * Create the change from an initializer that supplies its properties.
   */
  public RestoreObjects(I_DataObjectInitializer initializer) throws Exception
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
    if(property == modelIdProperty) {
      setter.setLong(modelId);
    } else if(property == objectsProperty) {
      setter.setObjects(objects);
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
    } else if(property == objectsProperty) {
      // getTypedArray is given an array of getCount() elements so the result can be cast to
      // SpatialInformationObject[]. A plain Object[] would fail that cast.
      objects = Types.getTypedArray(
        getter.getObjects(), new SpatialInformationObject[getter.getCount()]);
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
    // objects must be non-null here and in change. With the initializer constructor it stays null
    // until the Object property is supplied.
    return "Restoring " + objects.length + " objects to model " + modelId;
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
    return true;
  }
  
  /**
   * Is this a display change.
   *
   * @return true if the change is a change to the data set's display
   */
  public final boolean isDisplayChange()
  {
    // Only contents change. The model list and the legend are untouched.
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
    Message.print("RestoreObjects", "Restoring " + objects.length +
      " objects to model " + modelId);
    String dataSetName = dataSet.getDataSetName();
    
    // Find the specified model.
    Model model = unit.findModel(modelId);
    if(model == null) {
      throw new DataSetChangeException("RestoreObjects : Model " + modelId +
        " not found in dataset '" + dataSetName + "'");
    }
    
    // objectIds is filled in the same order as objects, so the inverse removes them in the order
    // they were added. An empty objects array restores nothing but still requires the model to
    // exist.
    long[] objectIds = new long[objects.length];
    for(int o = 0; o < objects.length; o++) {
      SpatialInformationObject object = objects[o];
      
      // Make sure that there is nothing that conflicts before restoring the
      // object.
      int objectIndex = model.findObjectIndex(object.getObjectId());
      // The check runs for each object against the model as it stands at that point, after any
      // objects added earlier in this loop.
      if(objectIndex >= 0) {
        throw new DataSetChangeException("RestoreObjects : Object " +
          object.getObjectId() + " in model " + modelId + " of dataset '" +
          dataSet.getDataSetName() + "' should have been removed");
      }
      
      model.addObject(object, true);
      objectIds[o] = object.getObjectId();
    }
    
    // The inverse is a RemoveObjects for the same ids, which in turn yields a RestoreObjects
    // holding these instances.
    return new RemoveObjects(modelId, objectIds);
  }

}
