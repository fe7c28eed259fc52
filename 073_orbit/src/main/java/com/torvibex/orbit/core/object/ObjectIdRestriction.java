package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Object restrictions based on object ids.
 */
public final class ObjectIdRestriction
  extends
    ObjectRestriction
{
  /**
   * Restriction type for a list of object ids.
   */
  public static final int TYPE_LIST = 0;
  
  /**
   * Restriction type for thinning.
   */
  public static final int TYPE_THINNING = 1;
  
  /**
   * Property definition.
   */
  private static final DataPropertyDefinition typeDefinition = new DataPropertyDefinition("Type", "t", "4", false);
  private static final DataPropertyDefinition objectIdDefinition = new DataPropertyDefinition("ObjectId", "i", "4", true);
  private static final DataPropertyDefinition thinningDefinition = new DataPropertyDefinition("Thinning", "f", "4", false);

  /**
   * Property definitions.
   */
  private static final DataPropertyDefinition[] propertyDefinitions = {typeDefinition,objectIdDefinition,thinningDefinition};

  /**
   * Restriction type.
   */
  private int type;
  
  /**
   * List of object ids. Valid if type=TYPE_LIST
   */
  private long[] objectIds;
  
  /**
   * Thinning factor. Valid if type=TYPE_THINNING
   */
  private int thinning;
  
  /**
   * Constructor. Restriction with a list of ids.
   */
  public ObjectIdRestriction(long[] objectIds) {
    // The ids must not be null. Arrays.sort reorders the caller's array in place, and that same
    // array is kept. check relies on it being sorted for its binary search.
    this.type = TYPE_LIST;
    Arrays.sort(objectIds);
    this.objectIds = objectIds;
  }

  /**
   * Constructor. Restriction with a thinning factor.
   */
  public ObjectIdRestriction(int thinning) {
    // Zero is rejected because check takes the remainder by this factor. Negative values are
    // rejected too.
    if(thinning<=0) {
      throw new IllegalArgumentException("ObjectIdRestriction : Invalid thinning factor "+thinning);
    }
    this.type = TYPE_THINNING;
    this.thinning = thinning;
  }

  /**
   * Constructor.
   */
  public ObjectIdRestriction(I_DataObjectInitializer initializer) throws Exception {
    // Fields start at their defaults, so type is 0, which is TYPE_LIST, unless the initializer
    // sets it.
    initializer.setPropertyValues(this);
  }

  /**
   * Get property definitions.
   * @return Definitions.
   */
  @Override
  public final DataPropertyDefinitionList getPropertyDefinitions() {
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
    // Definitions are matched by identity; any other instance throws PropertyNotFoundException.
    if(definition==typeDefinition) {
      setter.setInt(type);
    }
    else
    if(definition==objectIdDefinition) {
      setter.setLongs(objectIds);
    }
    else
    if(definition==thinningDefinition) {
      setter.setInt(thinning);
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

    if(definition==typeDefinition) {
      type = getter.getInt();
    }
    else
    if(definition==objectIdDefinition) {
      // The array is sorted on receipt. check searches it with binarySearch, which needs
      // ascending order.
      objectIds = getter.getLongs();
      if(objectIds!=null) {
        Arrays.sort(objectIds);
      }
    }
    else
    if(definition==thinningDefinition) {
      thinning = getter.getInt();
    }
    else {
      throw new PropertyNotFoundException(definition);
    }
  }

  /**
   * Get type of this restriction.
   * Possible values are TYPE_LIST and TYPE_THINNING.
   * @return One of TYPE...
   */
  public final int getType() {
    return type;
  }
  
  /**
   * Get object ids (list of object ids).
   * Valid only if getType()==TYPE_LIST.
   * @return Object ids.
   */
  public final long[] getObjectIds() {
    // Each accessor refuses the field that does not belong to the current type. The stored array
    // itself is returned, so changes to it affect this restriction.
    if(type!=TYPE_LIST) {
      throw new IllegalArgumentException("ObjectIdRestriction : Type mismatch");
    }
    return objectIds;
  }

  /**
   * Get thinning factor.
   * Valid only if getType()==TYPE_THINNING.
   * @return Factor
   */
  public final int getThinning() {
    if(type!=TYPE_THINNING) {
      throw new IllegalArgumentException("ObjectIdRestriction : Type mismatch");
    }
    return thinning;
  }

  /**
   * Check an object id.
   * @param object Object.
   * @return Ok for this restriction.
   */
  public final boolean check(SpatialInformationObject object) {
    if(type==TYPE_LIST) {
      if(Arrays.binarySearch(objectIds,object.getObjectId())>=0) {
        return true;
      }
      return false;
    }
    if(type==TYPE_THINNING) {
      // Keeps every thinning-th id. For example, factor 3 keeps 0, 3, 6 and -3. Java's remainder
      // keeps the sign, so -4 gives -1 and is rejected.
      if(object.getObjectId()%thinning==0) {
        return true;
      }
      return false;
    }
    // Any other type value accepts nothing.
    return false;
  }

  /**
   * Check an object.
   * @param set Data set.
   * @param modelDefinition Model definition.
   * @param object Object.
   * @return Ok for this restriction.
   * @throws Exception
   */
  @Override
  public final boolean checkObject(DataSet set, ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception {
    return check(object);
  }

  /**
   * Test if a restriction accepts an object.
   * @param restriction Restriction (optional).
   * @param object Object.
   * @return Ok for the restriction.
   */
  public static boolean accepts(ObjectIdRestriction restriction, SpatialInformationObject object) {
    // A null restriction means no filter and accepts every object.
    if(restriction!=null) {
      if(!restriction.check(object)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Test if a restriction rejects an object.
   * @param restriction Restriction (optional).
   * @param object Object.
   * @return true if the restriction rejects the object.
   */
  public static boolean rejects(ObjectIdRestriction restriction, SpatialInformationObject object) {
    // The exact negation of accepts, so a null restriction rejects nothing.
    if(!accepts(restriction, object)) {
      return true;
    }
    return false;
  }

  /**
   * Appends matching objects to result in model index order.
   */
  private void collectObjects(Model model, ArrayList<SpatialInformationObject> result) throws Exception {

    // Optimization.........................................................
    if(type==TYPE_LIST&&objectIds.length==1) {
      SpatialInformationObject spatialInformationObject;
      // A single listed id is looked up with findObject instead of checking every object, so at
      // most one object is added.
      if((spatialInformationObject=model.findObject(objectIds[0]))!=null) {
        result.add(spatialInformationObject);
      }
      return;
    }
    // ....................................................................

    SpatialInformationObject spatialInformationObject;
    for(int i=0;i<model.getObjectCount();i++) {
      if(check((spatialInformationObject=model.getObject(i)))) {
        result.add(spatialInformationObject);
      }
    }
  }

  /**
   * Get objects in a model for this restriction.
   * @param model Model to check.
   * @return Result objects.
   * @throws Exception
   */
  public final SpatialInformationObject[] getObjects(Model model) throws Exception {
    // The returned array is empty, never null, when nothing matches.
    ArrayList<SpatialInformationObject> result = new ArrayList(); 
    collectObjects(model,result);
    return result.toArray(new SpatialInformationObject[0]);
  }
  
  /**
   * Get objects in a model for this restriction.
   * @param set Data set.
   * @param model Model to check.
   * @return Results (array can be empty).
   * @throws Exception
   */
  @Override
  public final SpatialInformationObject[] getModelObjects(DataSet set, Model model) throws Exception {
    return getObjects(model);
  }

  /**
   * Print information about this restriction.
   */
  @Override
  public final void printInfo() {
    if(type==TYPE_LIST) {
      StringBuilder sb = new StringBuilder();
      // Example: ids {1,4,9} print as 1,4,9 with a count of 3.
      for(int i=0;i<objectIds.length;i++) {
        if(i>0) {
          sb.append(',');
        }
        sb.append(objectIds[i]);
      }
      Message.print("ObjectIdRestriction","ObjectId list filter ("+objectIds.length+" values): "+sb);
    }
    if(type==TYPE_THINNING) {
      Message.print("ObjectIdRestriction","ObjectId thinning filter, factor is "+thinning);
    }
  }
  
  /**
   * Create a new object restriction.
   */
  public static ObjectIdRestriction create(long[] ids) {
    // A null id array gives a null restriction, which accepts and rejects treat as no filter.
    if(ids==null) {
      return null;
    }
    return new ObjectIdRestriction(ids);
  }
}
