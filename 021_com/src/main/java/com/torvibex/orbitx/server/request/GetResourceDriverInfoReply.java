/*
 * Returns the resource drivers known to the server as a data object with one property,
 * DRIVER_INFO, which holds a ResourceDriverInfo array. getPropertyValue writes the array and
 * setPropertyValue rebuilds it. That is how the initializer constructor fills a reply received
 * from the other side.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Reply to GetResourceDriverInfoRequest
 */
public final class GetResourceDriverInfoReply extends ServerReply {

  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition DRIVER_INFO =
          new DataPropertyDefinition(
            "DriverInfo", "d", ResourceDriverInfo.class.getName(), true);
  
  /**
   * DRIVER_INFO is the only entry, so the definition list and the value methods know this one
   * property alone.
   */
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[] {
            DRIVER_INFO
  };

  
  
  //--------------FIELDS--------------//

  
  private ResourceDriverInfo[] driverInfo;
  
  
  
  //--------------CONTRUCTORS--------------//


  public GetResourceDriverInfoReply(ResourceDriverInfo[] drivers) {
    // The given array is stored by reference, not copied.
    this.driverInfo = drivers;
  }

  
  public GetResourceDriverInfoReply(I_DataObjectInitializer init) throws Exception {
    // driverInfo stays null unless setPropertyValue is called for DRIVER_INFO.
    init.setPropertyValues(this);
  }

  
  
  //--------------DATA METHODS--------------//

  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {
    
    // DRIVER_INFO is matched by identity against the constant, and any other definition throws
    // PropertyNotFoundException.
    if (property == DRIVER_INFO) {
      out.setObjects(driverInfo);
    } else
      throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    if (property == DRIVER_INFO) {
      // The target array is sized from in.getCount() and passed with the raw objects to
      // Types.getTypedArray to obtain a ResourceDriverInfo[].
      driverInfo = Types.getTypedArray(in.getObjects(), new ResourceDriverInfo[in.getCount()]);
    } else
      throw new PropertyNotFoundException(property);
  }
  
  
  
  //--------------ACCESSORS--------------//
  
  
  /**
   * Gives the list of drivers found by this server
   */
  public final ResourceDriverInfo[] getDriverInfo() {
    // Returns the stored array itself, which may be null.
    return driverInfo;
  }
  
  
}
