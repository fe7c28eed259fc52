/*
 * Request data object carrying a login identifier with lists of data source drivers and data
 * sources. Three static definitions expose these fields through the I_DataObject methods.
 * getPropertyValue and setPropertyValue dispatch by comparing the given definition with those
 * instances by reference, and throw PropertyNotFoundException for anything else. One constructor
 * takes the values directly. The other passes this object to an initializer's setPropertyValues.
 */
package com.torvibex.services.database.request;

import com.torvibex.tool.Types;
import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.List;

public final class SetConfigurationRequest implements I_DataObject {

  /**
   * Definitions are matched by reference below, so each must remain a single static instance
   * shared by both dispatch methods.
   */
  private static final DataPropertyDefinition loginIdentifierDefinition = 
      new DataPropertyDefinition("LoginIdentifier", "s", "9", false);
  
  private static final DataPropertyDefinition driverDefinition = 
      new DataPropertyDefinition("Driver", "e", 
          DataSourceDriver.class.getName(), true);

  private static final DataPropertyDefinition dataSourceDefinition = 
      new DataPropertyDefinition("DataSource", "d", 
          DataSource.class.getName(), true);

  private static final DataPropertyDefinition[] propertyDefinitions = 
      new DataPropertyDefinition[] {
      loginIdentifierDefinition,
      driverDefinition,
      dataSourceDefinition
      };
  
  private String loginIdentifier;
  private List<DataSourceDriver> drivers;
  private List<DataSource> dataSources;
  
  public SetConfigurationRequest(String loginIdentifier, 
      List<DataSourceDriver> drivers, List<DataSource> dataSources) {

    this.loginIdentifier = loginIdentifier;
    this.drivers = drivers;
    this.dataSources = dataSources;
  }
  
  public SetConfigurationRequest(I_DataObjectInitializer initializer) 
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
    
    if (definition == driverDefinition) {
      
      // The list is handed out as a plain Object array; if drivers is null, e.g. an initializer
      // never set it, toArray throws NullPointerException.
      valueSetter.setObjects(drivers.toArray());
      return;
    }
    
    if (definition == dataSourceDefinition) {
      
      valueSetter.setObjects(dataSources.toArray());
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
    
    if (definition == driverDefinition) {
    
      // The empty DataSourceDriver array gives getTypedList the element type matching the
      // List<DataSourceDriver> field.
      drivers = Types.getTypedList(valueGetter.getObjects(), 
          new DataSourceDriver[] {});
      
      return;
    }

    if (definition == dataSourceDefinition) {
    
      // Same conversion as for drivers, with DataSource as the element type; the previous list is
      // replaced, not merged.
      dataSources = Types.getTypedList(valueGetter.getObjects(), 
          new DataSource[] {});
      
      return;
    }
    
    throw new PropertyNotFoundException(definition);
  }
  
  public final String getLoginIdentifier() {
    return loginIdentifier;
  }
  
  /**
   * Returns the stored list itself, so changes made by the caller are seen by this object and by
   * later getPropertyValue calls.
   */
  public final List<DataSourceDriver> getDrivers() {
    return drivers;
  }
  
  public final List<DataSource> getDataSources() {
    return dataSources;
  }
}
