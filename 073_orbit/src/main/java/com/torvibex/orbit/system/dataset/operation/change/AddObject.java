package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Add an object to a model.
 */
public final class AddObject implements DataSetChange
{
  /** Get/set property definitions. */
  private static final DataPropertyDefinition
    MODEL_ID_PROPERTY = new DataPropertyDefinition("ModelId", "m", "5", false),
    OBJECT_PROPERTY = new DataPropertyDefinition("Object", "o", SpatialInformationObject.class.getName(), false),
    PROPERTIES[] = new DataPropertyDefinition[]
    {
      MODEL_ID_PROPERTY,
      OBJECT_PROPERTY
    };
  
  /** Unique identifier of the model. */
  private long modelId;

  /** Object to add to the model. */
  private SpatialInformationObject object;

  /**
   * Construct.
   */
  public AddObject(long modelId, SpatialInformationObject object)
  {
    this.modelId = modelId;
    this.object = object;
  }
  
  /**
   * Construct.
   */
  public AddObject(I_DataObjectInitializer initializer) throws Exception
  {
    // The initializer fills the fields through setPropertyValue. Until the Object property is set,
    // object stays null and both getDescription and change need it.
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
    // Definitions are compared by identity, so only the static instances in PROPERTIES are
    // recognised.
    if(propertyDefinition == MODEL_ID_PROPERTY)
    {
      propertyValueSetter.setLong(modelId);
    }
    else if(propertyDefinition == OBJECT_PROPERTY)
    {
      propertyValueSetter.setObject(object);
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
    else if(propertyDefinition == OBJECT_PROPERTY)
    {
      // A value that is not a SpatialInformationObject throws ClassCastException here.
      object = (SpatialInformationObject)propertyValueGetter.getObject();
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
   * Get the added object.
   */
  public final SpatialInformationObject getObject()
  {
    return object;
  }
  
  /**
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#getDescription()
   */
  public final String getDescription()
  {
    // Uses the object's id, which change overwrites. Before change runs this is whatever id the
    // object arrived with.
    return "Adding object " + object.getObjectId() + " to model " + modelId;
  }

  /**
   * This does not change dataset structure.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isStructureChange()
   */
  public final boolean isStructureChange()
  {
    return false;
  }

  /**
   * Adding an object changes the content of models.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isContentChange()
   */
  public final boolean isContentChange()
  {
    return true;
  }

  /**
   * Adding an object does not change the display.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isDisplayChange()
   */
  public final boolean isDisplayChange()
  {
    return false;
  }

  /**
   * Adding an object needs to read models.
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
    // A missing model is reported before the object's id or attributes are modified.
    if(model == null)
    {
      throw new DataSetChangeException("AddObject : Model " + modelId + " not found in dataset '" + dataSetName + "'");
    }
    
    // The new id is one above the model's current highest id, so a maximum of 41 gives 42. It is
    // set on the object before the one-time attribute functions and addObject run, so both see the
    // final id. The returned RemoveObject carries this id so the add can be cancelled.
    long newId = model.getMaxObjectId() + 1;
    
    // Update the object id.
    object.setObjectId(newId);
    
    // Apply the one time attribute functions to the new object.
    AttributeFunctionManager.checkOneTimeFunctions(dataSet, model.getDefinition(), model, object);
    
    // Add the object to the model
    model.addObject(object, true);
    
    // Return a change that will cancel this change
    return new RemoveObject(modelId, object.getObjectId());
  }
}
