package com.torvibex.orbit.core.object.reference;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.Types;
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
 * Set of references to objects information stored into database.
 */
public final class ReferenceSet implements I_DataObject {
  
  // ---------------------------
  // --- Nature definitions ----
  // ---------------------------

  /**
   * Nature : unstructured list of objects.
   */
  public static final byte OBJECT_LIST = 0;

  
  // --------------------------------------
  // --- Properties definition ---
  // --------------------------------------

  private static final DataPropertyDefinition natureDefinition = new DataPropertyDefinition(
    "Nature",
    "n",
    "2",
    false);

  private static final DataPropertyDefinition referenceDefinition = new DataPropertyDefinition(
    "Reference",
    "r",
    Reference.class.getName(),
    true);

  private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
    natureDefinition,
    referenceDefinition};


  // ---------------------
  // --- Object Fields ---
  // ---------------------

  /**
   * Set's nature definition.
   */
  private byte nature = OBJECT_LIST;
  
  /**
   * References (always non null).
   */
  private Reference[] references;
  

  // ------------------------------------------
  // --- Object creation and initialization ---
  // ------------------------------------------

  /**
   * Builds a new empty Reference set.
   * @param nature Nature of the selection that is done with this
   * Classification.
   */
  public ReferenceSet (byte nature) {
    this.nature = nature;
    // Starts with an empty array, not null, so size, list and the loops need no null check.
    references = new Reference[0];
  }
  
  /**
   * Builds a complete Reference set.
   * @param nature Nature of the selection that is done with this
   * Classification.
   * @param references References to add into this list.
   */
  public ReferenceSet (byte nature, Reference[] references) {
    this (nature);
    add (references);
  }

  /**
   * Builds a duplicate of the specified object.
   * @param original ReferenceSet to duplicate.
   */
  public ReferenceSet (ReferenceSet original) {
    super();
    nature = original.nature;
    // Each Reference is copied, so status changes on the copy do not reach the original, but
    // cached objects are shared.
    references = new Reference[original.references.length];
    for (int i=0; i<references.length; i++) {
      references[i] = new Reference(original.references[i]);
    }
  }

  /**
   * Builds a new ReferenceSet from the specified initializer.
   * @param initializer initializer of object properties values.
   * @throws IllegalArgumentException is a property value is invalid.
   * @throws Exception Another problem occured.
   */
  public ReferenceSet (I_DataObjectInitializer  initializer)
    throws Exception {
    super();
    // references has no initializer here, so it is only set once the initializer supplies the
    // reference property.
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
    if (definition == natureDefinition) setter.setByte (nature);
    else if (definition == referenceDefinition) setter.setObjects (references);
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
    // Replaces the whole array with the getter's values, sized by getter.getCount(); it does not
    // append.
    if (definition == natureDefinition) nature = getter.getByte ();
    else if (definition == referenceDefinition) references = Types.getTypedArray (
      getter.getObjects (),
      new Reference[getter.getCount()]);
    else throw new PropertyNotFoundException(definition);
  }
  
  // ---------------------------
  // --- Object's properties ---
  // ---------------------------

  /**
   * Returns the nature of this ReferenceSet.
   * @return Results nature.
   */
  public final byte getNature () {
    return nature;
  }
  
  /**
   * Changes the nature of this set.
   * @param nature New nature.
   */
  public final void setNature (byte nature) {
    this.nature = nature;
  }
  
  // --------------------
  // --- Selected Objects ---
  // --------------------

  /**
   * Returns the number of references stored in this ReferenceSet.
   * @return References count.
   */
  public final int size () {
    return references.length;
  }
  
  /**
   * Returns the specified reference of this source.
   * @param index Index of the queried reference.
   * @return Reference of this source
   * at the specified position in this list.
   */
  public final Reference get (int index) {
    return references[index];
  }
  
  /**
   * Returns the list of references contained by this list.
   * @return List of references.
   */
  public final Reference[] list () {
    // Returns the internal array itself; writes to its elements change this set. add and remove
    // install a new array, so an array returned earlier no longer tracks the set afterwards.
    return references;
  }

  /**
   * Appends the specified reference at the end of this list.
   * @param reference reference to add at the end of this list.
   * @throws IllegalArgumentException if the reference is null.
   */
  public final void add (Reference reference) {
    if (reference == null) {
      throw new IllegalArgumentException ("ReferenceSet : Reference is null");
    }
    add (new Reference[] {reference});
  }

  /**
   * Inserts all elements of the specified list into this list,
   * at the end of this list.
   * @param vect References to append at the end of this list.
   * @throws IllegalArgumentException if the array or one of its elements is null.
   */
  public final void add (Reference[] vect) {
    // Every element is checked before anything changes, so a null argument or element leaves the
    // set untouched.
    if (vect == null) {
      throw new IllegalArgumentException ("ReferenceSet : Reference array null");
    }
    int vectSize = vect.length;
    for (int i=0; i<vectSize; i++) {
      if (vect[i] == null)
        throw new IllegalArgumentException ("ReferenceSet : Reference " + i + " is null");
    }
    Reference[] referencesIni = references;
    // The array grows by the added count: 2 existing plus 3 added gives 5, the new ones at indexes
    // 2 to 4.
    references = new Reference[referencesIni.length + vectSize];
    System.arraycopy (
      referencesIni, 0,
      references, 0, referencesIni.length);
    System.arraycopy (
      vect, 0,
      references, referencesIni.length, vectSize);
  }
  
  /**
   * Removes the specified reference.
   * @param index Index of the reference to remove.
   * @return true once the reference has been removed.
   */
  public final boolean remove (int index) {
    // index must be in 0..size()-1. On an empty set the length is -1 and array creation throws
    // NegativeArraySizeException.
    Reference[] nextList = new Reference[references.length-1];
    Reference[] iniList = references;
    references = nextList;
    System.arraycopy (iniList, 0, nextList, 0, index);
    // Shifts the tail down by one: for size 4 and index 1, elements 2 and 3 move to 1 and 2.
    System.arraycopy (iniList, index+1, nextList, index, nextList.length-index);
    return true;
  }
  
  /**
   * Removes the specified reference.
   * @param reference Reference to remove.
   * @return true if the object has been found and removed,
   * or false if not.
   */
  public final boolean remove (Reference reference) {
    int index = -1;
    for (int i=0; i<references.length; i++) {
      // Matches by identity, not by same(); a distinct Reference with the same identifiers is not
      // found. Only the first occurrence is removed.
      if (references[i] == reference) {
        index = i;
        break;
      }
    }
    if (index < 0) return false;
    return remove (index);
  }

  /**
   * Removes all of the references from this list.
   */
  public final void  clear () {
    references = new Reference[0];
  }
  
  /**
   * Validate the reference from one dataset.
   * @param dataSet Dataset to access.
   */
  public final void validate (DataSet dataSet) {
    for (int i=0; i<references.length; i++) {
      // Reference.validate catches its own failures, so one bad reference does not stop the
      // others.
      references[i].validate (dataSet);
    }
  }
  
  /**
   * Returns the referenced InformationObjects.
   * @return InformationObject array.
   */
  public final SpatialInformationObject[] getObjects () {
    ArrayList array = new ArrayList();
    for (int i=0; i<references.length; i++) {
      SpatialInformationObject obj = references[i].getObject ();
      // References without a cached object are skipped, so the result can be shorter than size()
      // and indexes do not match.
      if (obj != null) {
        array.add(obj);
      }
    }
    return (SpatialInformationObject[])array.toArray (new SpatialInformationObject[0]);
  }

  /**
   * Returns the referenced SpatialObjects.
   * @return SpatialObject array.
   */
  public final SpatialObject[] getSpatialObjects () {
    ArrayList array = new ArrayList ();
    for (int i=0; i<references.length; i++) {
      SpatialInformationObject infoObj = references[i].getObject ();
      // Skips both unresolved references and objects without a spatial part.
      if (infoObj != null) {
        SpatialObject spatialObj = infoObj.getSpatialObject ();
        if (spatialObj != null) {
          array.add (spatialObj);
        }
      }
    }
    return (SpatialObject[])array.toArray (new SpatialObject[0]);
  }

  /**
   * Returns the referenced SpatialObjects with a type
   * corresponding to the specified one.
   * @param type SpatialObject type to accept.
   * @return SpatialObject array.
   */
  public final SpatialObject[] getSpatialObjects (int type) {
    ArrayList array = new ArrayList();
    for (int i=0; i<references.length; i++) {
      SpatialInformationObject infoObj = references[i].getObject ();
      if (infoObj != null) {
        SpatialObject spatialObj = infoObj.getSpatialObject ();
        // Objects with no spatial part or another type are dropped; an empty array comes back when
        // nothing matches.
        if ((spatialObj != null) && (spatialObj.getType() == type)) {
          array.add (spatialObj);
        }
      }
    }
    return (SpatialObject[])array.toArray (new SpatialObject[0]);
  }

  /**
   * Returns a copy of this Reference list.
   * @return Copy of this list.
   */
  public final ReferenceSet copy () {
    return new ReferenceSet(this);
  }

  /**
   * Returns copies of the specified ReferenceSets.
   * @param original ReferenceSets to copy.
   * @return Array of copies.
   */
  public static ReferenceSet[] copy (ReferenceSet[] original) {
    ReferenceSet[] c = new ReferenceSet[original.length];
    for (int i=0; i<original.length; i++) {
      // Each set is copied in turn; a null array or element throws NullPointerException.
      c[i] = original[i].copy();
    }
    return c;
  }

  /**
   * Returns true if the specified ReferenceSet has the same nature,
   * the same objects.
   * @param resultsSet The ReferenceSet to compare with this one.
   * @return true if they match, else false.
   */
  public final boolean same (ReferenceSet resultsSet) {
    if (resultsSet.nature != nature) {
      return false;
    }
    if (resultsSet.references.length != references.length) {
      return false;
    }
    // Order matters: the same references in another order are not the same. Status and cached
    // objects are ignored.
    for (int i=0; i<references.length; i++) {
      if (!references[i].same(resultsSet.references[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if both ReferenceSet arrays have the same natures,
   * the same objects.
   * @param original First array of ReferenceSets to compare.
   * @param modified Second array of ReferenceSets to compare.
   * @return true if they match, else false.
   */
  public static boolean same (ReferenceSet[] original, ReferenceSet[] modified) {
    // Two null arrays count as equal; one null and one non-null do not.
    if (original == null) {
      if (modified == null) return true;
      return false;
    }
    if (modified == null) return false;
    if (original.length != modified.length) return false;
    for (int i=0; i<original.length; i++) {
      if (!original[i].same (modified[i])) return false;
    }
    return true;
  }

  /**
   * Returns the string representation of this ReferenceSet.
   * @return Representation of this object.
   */
  @Override
  public final String toString () {
    StringBuffer sb = new StringBuffer ("[ReferenceSet(");
    sb.append (references.length).append ("),nature=").append (nature).append (':');
    for (int i=0; i<references.length; i++) {
      if (i > 0) sb.append (',');
      // Two references give "[ReferenceSet(2),nature=0:[Reference:...],[Reference:...]]"; a null
      // slot prints "<NULL>".
      sb.append ((references[i] == null)? "<NULL>": references[i].toString());
    }
    sb.append (']');
    return sb.toString ();
  }

}
