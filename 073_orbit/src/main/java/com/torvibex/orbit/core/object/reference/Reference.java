package com.torvibex.orbit.core.object.reference;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Reference to an object information stored into a dataset.
 * References are considered the same when they have the same model identifier
 * and object identifier but not the same status or object cache.
 */
public final class Reference implements I_DataObject {

  // Properties

  private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition(
    "ModelId",
    "m",
    "5",
    false);

  private static final DataPropertyDefinition objectIdDefinition = new DataPropertyDefinition(
    "ObjectId",
    "o",
    "5",
    false);

  /**
   * Only modelId and objectId are exposed as properties; status and the cached object are never
   * read or written through them.
   */
  private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
    modelIdDefinition,
    objectIdDefinition};

  // Object status constants

  /**
   * Initial status : the reference was not yet validated.
   */
  public static final byte STATUS_UNRESOLVED = 0;

  /**
   * Bad status : the reference cannot be resolved since the dataset definition is invalid.
   */
  public static final byte STATUS_NO_DATASET = 1;

  /**
   * Bad status : the reference cannot be resolved since the model is not found in the dataset.
   */
  public static final byte STATUS_NO_MODEL = 2;

  /**
   * Bad status : the reference cannot be resolved since the object is not found in the dataset.
   */
  public static final byte STATUS_NO_OBJECT = 3;
  
  /**
   * Good status : reference resolved. 
   */
  public static final byte STATUS_RESOLVED = 4;

  // ---------------------
  // --- Object Fields ---
  // ---------------------

  /**
   * Model identifier.
   */
  private long modelId;
  
  /**
   * Object identifier.
   */
  private long objectId;
  
  /**
   * Status : unresolved by default.
   */
  private transient byte status = STATUS_UNRESOLVED;
  
  /**
   * Referenced object : can be null if the reference is not resolved
   */
  private transient SpatialInformationObject object = null;
  

  // ------------------------------------------
  // --- Object creation and initialization ---
  // ------------------------------------------

  /**
   * Builds a new Reference to an information object.
   * @param modelId Model identifier of the object.
   * @param objectId Object identifier.
   */
  public Reference (long modelId, long objectId) {
    // Fields start as STATUS_UNRESOLVED with no cached object, so the first validate or setObject
    // decides the status.
    super();
    this.modelId = modelId;
    this.objectId = objectId;
  }

  /**
   * Builds a copy of the specified Reference.
   * @param original Reference to copy.
   */
  public Reference (Reference original) {
    // Copies the cached status and the object reference as they are; both copies then point to the
    // same SpatialInformationObject instance.
    super();
    this.modelId = original.modelId;
    this.objectId = original.objectId;
    this.status = original.status;
    this.object = original.object;
  }

  /**
   * Builds a new Object from the specified initializer.
   * @param initializer initializer of object properties values.
   * @throws IllegalArgumentException is a property value is invalid.
   * @throws Exception Another problem occured.
   */
  public Reference (I_DataObjectInitializer  initializer)
    throws Exception {
    // Field initializers run before this call, so status is STATUS_UNRESOLVED and object null
    // while the initializer fills modelId and objectId.
    super();
    initializer.setPropertyValues (this);
  }
  
  // -----------------------------------
  // --- Properties definition basics ---
  // -----------------------------------

  /**
   * Returns the list of object's properties definitions.
   * @return properties definitions.
   */
  public DataPropertyDefinitionList getPropertyDefinitions () {
    // A new list is built on every call, over the one shared static definitions array.
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  // ---------------------------------------
  // --- Object's properties basic access ---
  // ---------------------------------------

  /**
   * Gets the specified property current value
   * @param definition Property definition.
   * @param setter Where to store the property value.
   * @throws PropertyNotFoundException if the property is not found.
   */
  public void getPropertyValue (DataPropertyDefinition  definition, I_PropertyValueSetter  setter)
    throws PropertyNotFoundException {
    // Definitions are matched by identity, so only the static instances of this class are found;
    // any other instance, even with the same name, throws PropertyNotFoundException.
    if (definition == modelIdDefinition) setter.setLong (modelId);
    else if (definition == objectIdDefinition) setter.setLong (objectId);
    else throw new PropertyNotFoundException(definition);
  }

  /**
   * Changes the specified property current value
   * @param definition Property definition.
   * @param getter Where to get the property value.
   * @throws PropertyNotFoundException if the property is not found,
   * @throws InvalidPropertyValueException if the value is invalid for the property,
   */
  public void setPropertyValue  (DataPropertyDefinition definition, I_PropertyValueGetter getter)
    throws PropertyNotFoundException, InvalidPropertyValueException {
    // Assigns the field directly without reset(), so any cached status and object stay as they
    // were.
    if (definition == modelIdDefinition) modelId = getter.getLong ();
    else if (definition == objectIdDefinition) objectId = getter.getLong();
    else throw new PropertyNotFoundException(definition);
  }
  
  // ---------------------------
  // --- Object's properties ---
  // ---------------------------

  /**
   * Returns the model identifier.
   * @return Model identifier.
   */
  public final long getModelId () {
    return modelId;
  }
  
  /**
   * Changes the model identifier.
   * Sets the status to STATUS_UNRESOLVED (cache the referenced object is cleared).
   * @param modelId New model identifier.
   */
  public final void setModelId (long modelId) {
    this.modelId = modelId;
    // The cached object belonged to the old identifier, so status and cache must be cleared
    // together.
    reset ();
  }
  
  /**
   * Returns the object identifier.
   * @return Object identifier.
   */
  public final long getObjectId () {
    return objectId;
  }
  
  /**
   * Changes the object identifier.
   * Sets the status to STATUS_UNRESOLVED (cache the referenced object is cleared).
   * @param objectId New object identifier.
   */
  public final void setObjectId (long objectId) {
    this.objectId = objectId;
    reset ();
  }
  
  /**
   * Resets cached information.
   */
  private void reset () {
    status = STATUS_UNRESOLVED;
    object = null;
  }
  
  
  // ---------------------
  // --- Validation ----
  // ---------------------
  
  /**
   * Resolve the reference in the specified dataset.
   * @param dataSet Dataset where the referenced object is looked for.
   */
  public final void validate (DataSet dataSet) {
    // Any failure in the lookup, including a null dataSet, ends in the catch block and leaves the
    // reference unresolved with no cached object.
    try {
      ObjectIdRestriction idRestrict = new ObjectIdRestriction (new long[] {objectId});
      SpatialInformationObject[] objects = (dataSet.getObjects(modelId, idRestrict, null, null));
      // Exactly one match is required; zero or several matches both count as not found.
      object = ((objects.length == 1)? objects[0]: null);
      if (object != null) {
        status = STATUS_RESOLVED;
      } else {
        // The model is looked up only after the object search failed, to tell a missing model from
        // a missing object.
        ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);
        if (modelDefinition == null) {
          status = STATUS_NO_MODEL;
        } else {
          status = STATUS_NO_OBJECT;
        }
      }
    } catch (Exception exception) {
      Message.printError("Reference", exception, "Error while resolving reference");
      // Clears the object assigned above as well, so a failed lookup never leaves a stale cached
      // object.
      reset ();
    }
  }
  
  /**
   * Returns the current validation status.
   * @return Status identifier.
   */
  public final byte  getStatus ()  {
    return status;
  }
  
  /**
   * Returns the current validation status's description.
   * @return Description of this status.
   */
  public final String getStatusDescription () {
    return getStatusDescription (status);
  }
  
  /**
   * Returns the description of the specified status.
   * @param status Status identifier (one of the STATUS_ constants).
   * @return Description of this status.
   */
  public static String getStatusDescription (byte status) {
    switch (status) {
    case STATUS_UNRESOLVED: return "unresolved";
    case STATUS_NO_DATASET: return "no dataset";
    case STATUS_NO_MODEL:   return "no model";
    case STATUS_NO_OBJECT:  return "no object";
    case STATUS_RESOLVED:   return "resolved";
    // Values outside the constants are shown with their number, e.g. 7 gives "invalid:7".
    default: return "invalid:"+status;
    }
  }
  
  /**
   * Returns the referenced object, if a cached object has been set or resolved.
   * It is null if the reference is not resolved.
   * @return Reference object, if set or resolved.
   */
  public final SpatialInformationObject  getObject () {
    return object;
  }
  
  /**
   * Sets the specified object in cache, and sets the reference
   * status to STATUS_RESOLVED if the object is not null,
   * or STATUS_UNRESOLVED if the object is null.
   * @param object Object in cache, null if empty.
   */
  public final void setObject (SpatialInformationObject object) {
    this.object = object;
    // 4 is STATUS_RESOLVED, so any non-null object marks the reference resolved without checking
    // it against a dataset.
    this.status = ((object == null)?STATUS_UNRESOLVED:(byte)4);
  }

    
  /**
   * Returns a copy of this Reference.
   * @return Copy of this Reference.
   */
  public final Reference copy () {
    return new Reference(this);
  }

  /**
   * Returns true if the specified Reference has the same modelId, objectId
   * @param reference The Reference to compare with this one.
   * @return true if they match, else false.
   */
  public final boolean same (Reference reference) {
    // Only the identifiers are compared; status and cached object are ignored. A null argument
    // throws NullPointerException.
    if (reference.modelId != modelId) {
      return false;
    }
    if (reference.objectId != objectId) {
      return false;
    }
    return true;
  }
  
  /**
   * Returns a String representation of this Reference.
   */
  @Override
  public final String toString () {
    // For modelId 3, objectId 12, unresolved: "[Reference:3,12,status=unresolved]".
    return "[Reference:"+modelId+","+objectId+",status="+getStatusDescription ()+"]";
  }

}
