/*
 * Wraps an array of geocode results, one per request object, so a batch answer travels as a single
 * data object; GeocodeService builds it for InformationObjectList requests. Its single Objects
 * property maps to the array through setObjects and getObjects.
 */
package com.torvibex.orbitx.geocode.model;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

//   DESCRIPTION : Object containing results of geocoding operations
// ----------------------------------------------------------------------------------------------- \\

final public class GeocodeResultList implements I_DataObject
{
  /**
   * Matched by identity like the other definitions; the last argument is true here, while the
   * single-object definitions of GeocodeResult and InformationObject pass false.
   */
  private static final DataPropertyDefinition OBJECTS_DEFINITION = new DataPropertyDefinition("Objects", "s", GeocodeResult.class.getName(), true);
  private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { OBJECTS_DEFINITION };
  
  
  
  private GeocodeResult[] objects;
  
  /**
   * The array is stored as given, so entries may be null where a request object was null.
   */
  public GeocodeResultList(GeocodeResult[] objects)
  {
    this.objects = objects;
  }
  
  // ----------------------------------------------------------------------------------------------- \\



  public GeocodeResultList(I_DataObjectInitializer initializer)
  throws Exception
  {
    initializer.setPropertyValues(this);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  

  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
  }


  public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
  {
    if (definition == OBJECTS_DEFINITION) valueSetter.setObjects(this.objects);
    
    else throw new PropertyNotFoundException(definition);
  }


  public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
  {
    // The received values are placed into a new GeocodeResult array whose length is the getter's
    // count.
    if (definition == OBJECTS_DEFINITION) this.objects = Types.getTypedArray(valueGetter.getObjects(), new GeocodeResult[valueGetter.getCount()]);
    
    else throw new PropertyNotFoundException(definition);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  
  public final GeocodeResult[] getObjects()
  {
    // Returns the stored array itself, so changing its entries changes this list.
    return this.objects;
  }
}
