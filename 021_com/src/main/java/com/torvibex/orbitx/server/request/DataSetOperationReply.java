/*
 * Returns the result of a data set operation to the client as a data object with one property,
 * RESULT, which holds a DataSetOperationResult. The value methods map RESULT to the result field
 * in both directions. The initializer constructor rebuilds a reply by way of setPropertyValue.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Replies to a DataSetOperationRequest
 */
public final class DataSetOperationReply extends ServerReply {

  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition RESULT =
          new DataPropertyDefinition(
            "OperationResult", "r", DataSetOperationResult.class.getName(), false);
  
  /**
   * RESULT is the only entry, so it is the only property getPropertyDefinitions reports.
   */
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[] {
            RESULT
  };

  
  
  //--------------FIELDS--------------//

  
  private DataSetOperationResult result;
  
  
  
  //--------------CONTRUCTORS--------------//


  public DataSetOperationReply(DataSetOperationResult result) {
    this.result = result;
  }

  
  /**
   * result stays null unless setPropertyValue is called for RESULT.
   */
  public DataSetOperationReply(I_DataObjectInitializer init) throws Exception {
    init.setPropertyValues(this);
  }

  
  
  //--------------DATA METHODS--------------//

  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {
    
    // RESULT is matched by identity against the constant, and any other definition throws
    // PropertyNotFoundException.
    if (property == RESULT) {
      out.setObject(result);
    } else
      throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    if (property == RESULT) {
      // The incoming object is cast, so anything that is not a DataSetOperationResult fails with
      // ClassCastException rather than InvalidPropertyValueException. A null object is stored as
      // null.
      result = (DataSetOperationResult)in.getObject();
    } else
      throw new PropertyNotFoundException(property);
  }
  
  
  
  //--------------ACCESSORS--------------//
  
  
  /**
   * Result of the operation
   */
  public final DataSetOperationResult getResult() {
    // May be null when the reply was rebuilt without a RESULT value.
    return result;
  }
  
  
}
