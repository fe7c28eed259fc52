/*
 * Request data object naming a login identifier and the driver to test, both strings. Each
 * dispatch method compares the given definition with the two static instances by reference and
 * reads or writes the matching field. Anything else throws PropertyNotFoundException. The object
 * is built from both values or by handing itself to an initializer's setPropertyValues.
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

public final class TestDriverRequest implements I_DataObject {

  private static final DataPropertyDefinition loginIdentifierDefinition = 
      new DataPropertyDefinition("LoginIdentifier", "s", "9", false);
  
  private static final DataPropertyDefinition driverNameDefinition = 
      new DataPropertyDefinition("DriverName", "e", "9", false);
  
  private static final DataPropertyDefinition[] propertyDefinitions = 
      new DataPropertyDefinition[] {
      loginIdentifierDefinition,
      driverNameDefinition
      };
  
  /**
   * Both fields stay null after the initializer constructor unless the initializer sets them.
   */
  private String loginIdentifier;
  private String driverName;
  
  public TestDriverRequest(String loginIdentifier, String driverName) {

    this.loginIdentifier = loginIdentifier;
    this.driverName = driverName;
  }
  
  public TestDriverRequest(I_DataObjectInitializer initializer) 
      throws Exception {

    initializer.setPropertyValues(this);
  }
  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  public final void getPropertyValue(DataPropertyDefinition definition, 
      I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
    
    if (definition == loginIdentifierDefinition) {
      
      valueSetter.setString(loginIdentifier);
      
      return;
    }
    
    if (definition == driverNameDefinition) {
      
      // A null driver name is passed to setString unchanged; nothing here checks it.
      valueSetter.setString(driverName);
      
      return;
    }
    
    throw new PropertyNotFoundException(definition);
  }

  public final void setPropertyValue(DataPropertyDefinition definition, 
      I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, 
      InvalidPropertyValueException {

    if (definition == loginIdentifierDefinition) {
      
      loginIdentifier = valueGetter.getString();
      
      return;
    }
    
    if (definition == driverNameDefinition) {
      
      driverName = valueGetter.getString();
      
      return;
    }
    
    // Reached by any definition other than the two static instances, including an equal one built
    // elsewhere.
    throw new PropertyNotFoundException(definition);
  }
  
  public final String getLoginIdentifier() {
    return loginIdentifier;
  }
  
  public final String getDriverName() {
    return driverName;
  }
}
