/*
 * Asks the server for its resource driver list. The request carries no data, so its property list
 * is empty and both value methods reject every property.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Instruction from client to get information about available resource drivers
 */
public final class GetResourceDriverInfoRequest extends ServerRequest {

  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[0];
  
  
  
  //--------------CONTRUCTORS--------------//


  public GetResourceDriverInfoRequest() {
  }

  
  public GetResourceDriverInfoRequest(I_DataObjectInitializer init) throws Exception {
    // Since no property is defined, any value init tries to set ends in PropertyNotFoundException.
    init.setPropertyValues(this);
  }

  
  //--------------DATA METHODS--------------//

  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    // The empty PROPERTIES array makes the reported definition list empty.
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {

    // Always throws, because there is no property this request can report.
    throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    // Always throws, because there is no property this request can accept.
    throw new PropertyNotFoundException(property);
  }
  
  
}
