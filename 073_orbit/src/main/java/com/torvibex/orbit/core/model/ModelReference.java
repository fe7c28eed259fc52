/*
 * Holds a pair of dataset name and model id that names one model, and exposes both values through
 * the I_DataObject property interface so they can be read and written generically. Two static
 * property definitions describe the fields. getPropertyValue and setPropertyValue pick a field by
 * comparing the passed definition against those two objects. The public constructor refuses a null
 * dataset name, while newDataObject hands an empty instance to an initializer and returns what the
 * initializer gives back.
 */
package com.torvibex.orbit.core.model;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * A ModelReference object is a small object that stores a reference to 
 * a Model by means of a String dataset-name and a long model_id.
 * Instances of this class are used when you would like to get one of the
 * Models in a dataset, using a reference.
 */
public final class ModelReference implements I_DataObject
{
  private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName", "d",  "9", false);
  private static final DataPropertyDefinition modelIdProperty     = new DataPropertyDefinition("ModelId",     "m",  "5", false);
  /**
   * getPropertyDefinitions reports the definitions listed in this array, in this order: dataset
   * name first, then model id.
   */
  private static final DataPropertyDefinition properties[]   = { 
    dataSetNameProperty, 
    modelIdProperty, 
  };
  // ------------------------------------------------------------------------
  private String dataSetName;
  private long   modelId;

  /**
   * Refuses a null name, so same and toString see a set name for references built here; the model
   * id is taken as given, including zero or negative values.
   */
  public ModelReference(String dataSetName, long modelId) 
  {
    if (dataSetName == null) {
      throw new IllegalArgumentException("ModelReference : DataSetName is null when creating reference");
    }
    this.dataSetName = dataSetName;
    this.modelId = modelId;
  }

  // Empty instance whose values are filled in by an initializer
  private ModelReference()
  {
    // Null name and zero id are placeholders until the initializer sets the properties; the null
    // check of the public constructor does not apply on this path.
    this.dataSetName = null;
    this.modelId = 0L;
  }

  public static I_DataObject newDataObject(I_DataObjectInitializer initializer) 
  {
    // Whatever the initializer returns is passed back, and that need not be the instance created
    // here.
    return initializer.setPropertyValues(new ModelReference());
  }
  
  // ------------------------------------------------------------------------
  // I_DataObject operations
  // ------------------------------------------------------------------------
  public final DataPropertyDefinitionList getPropertyDefinitions() 
  {
    return new DataPropertyDefinitionList(0, properties, null, null);
  }

  public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) 
    throws PropertyNotFoundException
  {
    // Definitions are matched with ==, so only the two static definition objects select a field; a
    // separately built definition with the same name ends in PropertyNotFoundException.
    if (propertyDefinition == dataSetNameProperty)  { propertyValue.setString(dataSetName); }
    else if (propertyDefinition == modelIdProperty) { propertyValue.setLong(modelId); }
    else { throw new PropertyNotFoundException(propertyDefinition); }
  }
  
  public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) 
  throws PropertyNotFoundException, InvalidPropertyValueException
  {
    // Uses the same identity matching as getPropertyValue; the string is stored as the getter
    // returns it, without the null check the public constructor applies.
    if (propertyDefinition == dataSetNameProperty)  { dataSetName = propertyValue.getString(); }
    else if (propertyDefinition == modelIdProperty) { modelId = propertyValue.getLong(); }
    else { throw new PropertyNotFoundException(propertyDefinition); }
  }

  // ------------------------------------------------------------------------
  // ModelReference Operations
  // ------------------------------------------------------------------------
  public final String getDataSetName() { return dataSetName; }
  public final long   getModelId()     { return modelId;     }

  public final boolean same(ModelReference reference) 
  {
    // Both the model id and the dataset name must match; dataset 'roads' with id 5 is not the same
    // as dataset 'rivers' with id 5.
    if (Numbers.equalsLong(reference.modelId, modelId) && Strings.equals(reference.dataSetName, dataSetName)) {
      return true;
    }
    return false;
  }

  @Override
  public final String toString()
  {
    return "[ModelReference:dataset='" + dataSetName + "',model=" + modelId +"]";
  }
}
