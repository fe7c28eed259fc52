/*
 * Tells the client whether data on the server has changed, as one boolean property, HAS_CHANGED.
 * The value methods map it to the changed field in both directions. The initializer constructor
 * rebuilds the reply through them.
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
 * Replies to a HasDataChangedRequest
 */
public final class HasDataChangedReply extends ServerReply {

  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition HAS_CHANGED =
          new DataPropertyDefinition(
            "HasChanged", "h", "1", false);

  /**
   * HAS_CHANGED is the only entry, so it is all getPropertyDefinitions reports.
   */
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[] {
            HAS_CHANGED
  };
  
  
  
  //--------------FIELDS--------------//

  
  private boolean changed;
  
  
  
  //--------------CONTRUCTORS--------------//


  public HasDataChangedReply(boolean changed) {
    this.changed = changed;
  }

  
  public HasDataChangedReply(I_DataObjectInitializer init) throws Exception {
    // changed stays false unless setPropertyValue sets HAS_CHANGED, so a reply rebuilt without
    // that value reports no change.
    init.setPropertyValues(this);
  }

  
  
  //--------------DATA METHODS--------------//

  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {
    
    // HAS_CHANGED is matched by identity against the constant, and any other definition throws
    // PropertyNotFoundException.
    if (property == HAS_CHANGED) {
      out.setBoolean(changed);
    } else
      throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    if (property == HAS_CHANGED) {
      // Read back with getBoolean, the counterpart of the setBoolean used in getPropertyValue.
      changed = in.getBoolean();
    } else
      throw new PropertyNotFoundException(property);
  }
  
  
  
  //--------------ACCESSORS--------------//
  
  
  /**
   * Indicates whether a request for data is necessary
   */
  public final boolean hasChanged() {
    return changed;
  }
  
  
}
