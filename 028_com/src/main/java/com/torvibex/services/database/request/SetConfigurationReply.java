/*
 * Reply data object with no properties. Its definition list is empty, so getPropertyValue and
 * setPropertyValue reject every definition with PropertyNotFoundException, and the object carries
 * nothing beyond its type.
 */
package com.torvibex.services.database.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * The reply to a set configuration request.
 */
public final class SetConfigurationReply implements I_DataObject {
  
  /**
   * Empty array, so the list from getPropertyDefinitions has no entries for a reader or
   * initializer to visit.
   */
  private static final DataPropertyDefinition[] propertyDefinitions = new 
      DataPropertyDefinition[] {
      
      };
  
  /**
   * Create the object.
   */
  public SetConfigurationReply() {
    
  }
  
  public SetConfigurationReply(I_DataObjectInitializer initializer) 
      throws Exception {
    
    // Passes this object to the initializer; because setPropertyValue always throws, any property
    // the initializer tries to set fails.
    initializer.setPropertyValues(this);
  }
  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  public final void getPropertyValue(DataPropertyDefinition definition, 
      I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
    
    throw new PropertyNotFoundException(definition);
  }

  public final void setPropertyValue(DataPropertyDefinition definition, 
      I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, 
      InvalidPropertyValueException {
    
    throw new PropertyNotFoundException(definition);
  }
}
