/*
 * Adds a batch of spatial objects to one model of a dataset and produces the change that removes
 * them again. The model id and the object array come either from the first constructor or from the
 * property protocol. change() looks up the model, then for each object assigns an id one past the
 * model's current maximum, runs the one-time attribute functions on it, adds it and records its
 * id. The recorded ids form the RemoveObjects that is returned as the cancelling change. Objects
 * are modified in place, so the caller's instances carry their new ids afterwards.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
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
 * Add objects to a model.
 */
public final class AddObjects implements DataSetChange
{
  /** Get/set property definitions. */
  private static final DataPropertyDefinition
    MODEL_ID_PROPERTY = new DataPropertyDefinition("ModelId", "m", "5", false),
    OBJECTS_PROPERTY = new DataPropertyDefinition("Object", "o", SpatialInformationObject.class.getName(), true),
    PROPERTIES[] = new DataPropertyDefinition[]
    {
      MODEL_ID_PROPERTY,
      OBJECTS_PROPERTY
    };
  
  /** Unique identifier of the model. */
  private long modelId;

  /** Objects to add to the model. */
  private SpatialInformationObject[] objects;

  /**
   * Construct.
   */
  public AddObjects(long modelId, SpatialInformationObject[] objects)
  {
    this.modelId = modelId;
    // The array is stored as given; change() later overwrites the ids of these same objects.
    this.objects = objects;    
  }
  
  /**
   * Construct.
   */
  public AddObjects(I_DataObjectInitializer initializer) throws Exception
  {
    initializer.setPropertyValues(this);
  }

  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
   */
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(DataPropertyDefinition, I_PropertyValueSetter)
   */
  public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) 
    throws PropertyNotFoundException
  {
    if(propertyDefinition == MODEL_ID_PROPERTY)
    {
      propertyValueSetter.setLong(modelId);
    }
    else if(propertyDefinition == OBJECTS_PROPERTY)
    {
      propertyValueSetter.setObjects(objects);
    }
    else
    {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }

  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(DataPropertyDefinition, I_PropertyValueGetter)
   */
  public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) 
    throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if(propertyDefinition == MODEL_ID_PROPERTY)
    {
      modelId = propertyValueGetter.getLong();
    }
    else if(propertyDefinition == OBJECTS_PROPERTY)
    {
      // The whole objects field is replaced by the converted array, not merged with any earlier
      // value.
      objects = Types.getTypedArray(propertyValueGetter.getObjects(), new SpatialInformationObject[propertyValueGetter.getCount()]);
    }
    else
    {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }  
  
  /**
   * Get the model id.
   */
  public final long getModelId()
  {
    return modelId;
  }
  
  /**
   * Get the added objects.
   */
  public final SpatialInformationObject[] getObjects()
  {
    // After change() has run, the objects in this array hold the ids that were assigned to them.
    return objects;
  }
  
  /**
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#getDescription()
   */
  public final String getDescription()
  {
    // objects must be set here, because its length is read directly.
    return "Adding " + objects.length + " objects to model " + modelId;
  }

  /**
   * This does not change dataset structure.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isStructureChange()
   */
  public final boolean isStructureChange()
  {
    // With content true, display false and reads models true below, this batch counts as a content
    // change only.
    return false;
  }

  /**
   * Adding objects changes the content of models.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isContentChange()
   */
  public final boolean isContentChange()
  {
    return true;
  }

  /**
   * Adding objects does not change the display.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isDisplayChange()
   */
  public final boolean isDisplayChange()
  {
    return false;
  }

  /**
   * Adding objects needs to read models.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#readModels()
   */
  public final boolean readModels()
  {
    return true;
  }

  /**
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#change(DataSetUnit, DataSet, DataSetGroup)
   */
  public final DataSetChange change(DataSetUnit dataSetUnit, DataSet dataSet, DataSetGroup dataSetGroup) throws Exception
  {
    String dataSetName = dataSet.getDataSetName();
    
    // Find the model
    Model model = dataSetUnit.findModel(modelId);
    // A missing model stops the change before any object is touched.
    if(model == null)
    {
      throw new DataSetChangeException("AddObjects : Model " + modelId + " not found in dataset '" + dataSetName + "'");
    }
    
    // Update the object ids.
    long[] objectIds = new long[objects.length];
    // With an empty array the loop does nothing, and the returned RemoveObjects carries no ids.
    for(int i = 0; i < objects.length; i++)
    {
      SpatialInformationObject object = objects[i];
      // The maximum is read again on every pass, after the previous object was added, so when
      // addObject raises the maximum the batch gets consecutive ids: a maximum of 7 and three
      // objects gives 8, 9 and 10.
      object.setObjectId(model.getMaxObjectId() + 1);
      
      // Apply the one time attribute functions to the new object.
      AttributeFunctionManager.checkOneTimeFunctions(dataSet, model.getDefinition(), model, object);
      // The one-time functions run on the object after it has its new id and before it is added to
      // the model.
      model.addObject(object, true);

      Message.print("AddObjects", "Added object " + object.getObjectId() + " to model " + model.getId());
      // Ids are stored in array order, so objectIds[i] belongs to objects[i].
      objectIds[i] = object.getObjectId();
    }
    
    // The returned change targets the same model and exactly the ids assigned here. If an object
    // part way through throws, the objects before it stay added and no cancelling change is
    // returned.
    return new RemoveObjects(modelId, objectIds);
  }
}
