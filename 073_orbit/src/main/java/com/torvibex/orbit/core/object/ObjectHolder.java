package com.torvibex.orbit.core.object;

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

import java.util.ArrayList;

/**
 * A data set name, a model id and an object.
 */
public final class ObjectHolder 
  implements 
    I_DataObject,
    Comparable<ObjectHolder>
{
  /**
   * Property lookups below compare these static definition instances by reference, so these exact
   * objects must be the ones handed out.
   */
  private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition("DataSetName", "d", "9", false);
  private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition("ModelId", "m", "5", false);
  private static final DataPropertyDefinition objectDefinition = new DataPropertyDefinition("Object", "o", SpatialInformationObject.class.getName(), false);

  /**
   * The order of this array is the order getPropertyDefinitions exposes.
   */
  private static final DataPropertyDefinition[] propertyDefinitions = {dataSetNameDefinition,modelIdDefinition,objectDefinition};
  
  /**
   * Name of the data set where object comes from.
   */
  private String dataSetName;
  
  /**
   * Id of the model where object comes from.
   */
  private long modelId;
  
  /**
   * Object.
   */
  private SpatialInformationObject object;

  /**
   * Constructor.
   * @param dataSetName Name of the data set where object comes from.
   * @param modelId Id of the model where object comes from.
   * @param object Object.
   */
  public ObjectHolder(String dataSetName, long modelId, SpatialInformationObject object) {
    this.dataSetName = dataSetName;
    this.modelId = modelId;
    this.object = object;
  }

  /**
   * Create a new instance of {@link com.torvibex.tool.dataobject.I_DataObject}.
   * @param initializer Initializer.
   * @return Data object.
   */
  public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
    // Starts with a null data set name, model id 0 and a null object. Until the initializer sets
    // the object, getObjectId, getReference, toString and sameReference throw
    // NullPointerException.
    return initializer.setPropertyValues(new ObjectHolder(null, 0, null));
  }

  /**
   * Get property definitions.
   * @return Definitions.
   */
  @Override
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    // A new list is built on every call, around the same shared definitions array.
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  /**
   * Get a property value.
   * @param definition Property definition.
   * @param setter Setter object.
   * @throws PropertyNotFoundException
   */
  @Override
  public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
    
    // Definitions are matched by identity, so only the static instances above are found. Any other
    // instance, even one with the same name, throws PropertyNotFoundException.
    if(definition==dataSetNameDefinition) {
      setter.setString(dataSetName);
    }
    else
    if(definition==modelIdDefinition) {
      setter.setLong(modelId);
    }
    else
    if(definition==objectDefinition) {
      setter.setObject(object);
    }
    else {
      throw new PropertyNotFoundException(definition);
    }    
  }

  /**
   * Set a property value.
   * @param definition Property definition.
   * @param getter Getter object.
   * @throws PropertyNotFoundException
   * @throws InvalidPropertyValueException
   */
  @Override
  public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
    
    // Matching is by identity, as in getPropertyValue. The object value must be a
    // SpatialInformationObject or null, or the cast throws ClassCastException.
    if(definition==dataSetNameDefinition) {
      dataSetName = getter.getString();
    }
    else
    if(definition==modelIdDefinition) {
      modelId = getter.getLong();
    }
    else
    if(definition==objectDefinition) {
      object = (SpatialInformationObject)getter.getObject();
    }
    else {
      throw new PropertyNotFoundException(definition);
    }    
  }

  /**
   * Get data set name.
   * @return Data set name.
   */
  public final String getDataSetName() {
    return dataSetName;
  }
  
  /**
   * Get model id.
   * @return Model id.
   */
  public final long getModelId() {
    return modelId;
  }

  /**
   * Get object.
   * @return Object.
   */
  public final SpatialInformationObject getObject() {
    return object;
  }
  
  /**
   * Get object id.
   * @return Object id.
   */
  public final long getObjectId() {
    // Requires a non-null object.
    return object.getObjectId();
  }

  /**
   * Get object reference.
   * @return Reference.
   */
  public final ObjectReference getReference() {
    return new ObjectReference(getDataSetName(), getModelId(), getObjectId());
  }

  /**
   * Test if a reference points to the same object.
   * @param reference
   * @return Compare result.
   */
  public final boolean sameReference(ObjectReference reference) {
    // Object id, model id and data set name must all match. dataSetName must not be null; a null
    // name in the reference just gives false.
    if(Numbers.equalsLong(reference.getObjectId(),object.getObjectId())) {
      if(Numbers.equalsLong(reference.getModelId(),modelId)) {
        if(dataSetName.equals(reference.getDataSetName())) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Compare ObjectHolder.
   * @param objectHolder
   * @return Compare result.
   */
  public final boolean same(ObjectHolder objectHolder) {
    // The same three-part test as sameReference, read from the other holder's fields. Both holders
    // need a non-null object, and this one needs a non-null data set name.
    if(Numbers.equalsLong(objectHolder.object.getObjectId(),object.getObjectId())) {
      if(Numbers.equalsLong(objectHolder.modelId,modelId)) {
        if(dataSetName.equals(objectHolder.dataSetName)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Compare objects.
   * @param objectHolder ObjectHolder to compare
   * @return compare result.
   */
  @Override
  public final int compareTo(ObjectHolder objectHolder) {
    int v;
    // Orders by data set name, then model id, then object id, and the first non-zero step decides.
    // Each step compares the argument against this instance, not this instance against the
    // argument.
    if((v=Strings.compareTo(objectHolder.getDataSetName(),getDataSetName()))!=0) {
      return v;
    }
    // Model ids are compared through their difference against zero rather than directly.
    if((v=Numbers.compareLong(Numbers.subLong(objectHolder.getModelId(),getModelId()),0))!=0) {
      return v;
    }
    if((v=Numbers.compareLong(Numbers.subLong(objectHolder.getObjectId(),getObjectId()),0))!=0) {
      return v;
    }
    return 0;
  }

  /**
   * To string.
   * @return String;
   */
  @Override
  public final String toString() {
    return "[ObjectHolder:dataset='"+dataSetName+"',model="+modelId+",objectid="+object.getObjectId()+"]";
  }
  
  /**
   * Get data set names in an array of ObjectHolder.
   * @param objectHolders Array of object holders.
   * @return Different data set names.
   */
  public static String[] getDataSets(ObjectHolder[] objectHolders) {

    // Null or empty input yields an empty array, never null.
    if(objectHolders==null||objectHolders.length==0) {
      return new String[0];
    }
    
    // Names keep the order of first appearance, and a null name is kept once like any other. The
    // contains check makes this quadratic in the number of holders.
    ArrayList<String> dataSetList = new ArrayList();

    ObjectHolder objectHolder;
    String dataSet;
    for(int i=0;i<objectHolders.length;i++) {
      // A null element in the array throws NullPointerException.
      dataSet = (objectHolder=objectHolders[i]).getDataSetName();
      if(!dataSetList.contains(dataSet)) {
        dataSetList.add(dataSet);
      }
    }

    return dataSetList.toArray(new String[0]);    
  }

  /**
   * Get model ids in an array of ObjectHolder for a given data set.
   * @param objectHolders Array of object holders.
   * @param dataSetName Data set name.
   * @return Model ids.
   */
  public static long[] getModels(ObjectHolder[] objectHolders, String dataSetName) {

    // Empty or null input gives an empty array.
    if(objectHolders==null||objectHolders.length==0) {
      return new long[0];
    }
    
    ArrayList<Long> modelIdList = new ArrayList();

    ObjectHolder objectHolder;
    Long modelId;    
    for(int i=0;i<objectHolders.length;i++) {
      // dataSetName must not be null. Example: holders (a,3), (a,3), (b,4), (a,7) with name a give
      // {3,7}.
      if(dataSetName.equals((objectHolder=objectHolders[i]).getDataSetName())) {      
        // Boxed so that contains compares ids by value.
        modelId = new Long(objectHolder.getModelId());
        if(!modelIdList.contains(modelId)) {
          modelIdList.add(modelId);
        }
      }
    }

    long[] modelIds = new long[modelIdList.size()];
    for(int i=0;i<modelIds.length;i++) {
      modelIds[i] = modelIdList.get(i);
    }
    
    return modelIds;
  }
  
  /**
   * Get objects in an array of ObjectHolder for a given data set and model id.
   * @param objectHolders Array of object holders.
   * @param dataSetName Data set name.
   * @param modelId Model id.
   * @return Spatial objects.
   */
  public static SpatialInformationObject[] getObjects(ObjectHolder[] objectHolders, String dataSetName, long modelId) {
  
    if(objectHolders==null||objectHolders.length==0) {
      return new SpatialInformationObject[0];
    }
          
    ArrayList<SpatialInformationObject> objectList = new ArrayList();

    ObjectHolder objectHolder;
    for(int i=0;i<objectHolders.length;i++) {
      // Both data set name and model id must match. Duplicates are dropped using
      // SpatialInformationObject.equals, and the first occurrence keeps its position.
      if(    dataSetName.equals((objectHolder=objectHolders[i]).getDataSetName())
          && objectHolder.getModelId()==modelId
      ) {      
        SpatialInformationObject object = objectHolder.getObject();
        if(!objectList.contains(object)) {
          objectList.add(object);
        }
      }
    }

    return objectList.toArray(new SpatialInformationObject[0]);
  }
}
