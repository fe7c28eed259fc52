/*
 * Asks the server whether data has changed. It carries a checkAll flag and a data set name pattern
 * as two data object properties, CHECK_ALL and DATA_SET_NAME_PATTERN. getPropertyValue and
 * setPropertyValue map each property to its field, and the initializer constructor rebuilds the
 * request through them. The class carries both values as given and does not interpret them.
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
 * Instruction from client to know whether new data has changed on server
 * and should be requested.
 */
public final class HasDataChangedRequest extends ServerRequest {

  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition CHECK_ALL =
          new DataPropertyDefinition(
            "CheckAll", "a", "1", false);

  private static final DataPropertyDefinition DATA_SET_NAME_PATTERN =
          new DataPropertyDefinition(
            "DataSetNamePattern", "p", "9", false);

  /**
   * The order here is the order in which getPropertyDefinitions reports the properties: flag
   * first, then pattern.
   */
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[] {
            CHECK_ALL,
            DATA_SET_NAME_PATTERN
  };
  
  
  
  //--------------FIELDS--------------//

  private boolean checkAll;
  /**
   * Stays null unless the constructor or setPropertyValue sets it.
   */
  private String dataSetNamePattern;

  
  
  //--------------CONTRUCTORS--------------//


  public HasDataChangedRequest(boolean checkAll,
                               String dataSetNamePattern) {
    this.checkAll = checkAll;
    this.dataSetNamePattern = dataSetNamePattern;
  }

  
  public HasDataChangedRequest(I_DataObjectInitializer init) throws Exception {
    // checkAll starts false and dataSetNamePattern starts null, and each changes only if
    // setPropertyValue is called for its property.
    init.setPropertyValues(this);
  }

  
  //--------------DATA METHODS--------------//

  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {
    
    // Each property is matched by identity against its constant, and any other definition throws
    // PropertyNotFoundException.
    if (property == CHECK_ALL) {
      out.setBoolean(checkAll);
    } else if (property == DATA_SET_NAME_PATTERN) {
      out.setString(dataSetNamePattern);
    } else
      throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    if (property == CHECK_ALL) {
      // Each branch writes exactly one field, using the getter that matches the setter used in
      // getPropertyValue.
      checkAll = in.getBoolean();
    } else if (property == DATA_SET_NAME_PATTERN) {
      dataSetNamePattern = in.getString();
    } else
      throw new PropertyNotFoundException(property);
  }
  
  
  
  //--------------ACCESSORS--------------//

  
  /**
   * Whether all the data is to be checked
   */
  public final boolean checkAll() {
    return checkAll;
  }
  
  
  /**
   * Gives the pattern of the names of the DataSet to be checked.
   */
  public final String getDataSetNamePattern() {
    // Returned as stored, without checking its syntax, and may be null.
    return dataSetNamePattern;
  }

  
}
