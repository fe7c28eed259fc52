/*
 * Sends a data set operation to the server together with the sender's login identifier, as two
 * data object properties, LOGIN_IDENTIFIER and OPERATION. The value methods map each property to
 * its field in both directions, so the initializer constructor can rebuild the request on the
 * receiving side. Through RetryLoginRequest, the identifier can be replaced after construction
 * without touching the operation.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.login.RetryLoginRequest;

/**
 * Request to perform a data set operation
 */
public final class DataSetOperationRequest extends ServerRequest
                                           implements RetryLoginRequest {
  
  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition LOGIN_IDENTIFIER =
          new DataPropertyDefinition(
            "LoginIdentifier", "i", "9", false);

  private static final DataPropertyDefinition OPERATION =
          new DataPropertyDefinition(
            "Operation", "o", DataSetOperation.class.getName(), false);
  
  /**
   * The order here is the order in which getPropertyDefinitions reports the properties: identifier
   * first, then operation.
   */
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[] {
            LOGIN_IDENTIFIER,
            OPERATION
  };

  
  
  //--------------FIELDS--------------//

  
  private String loginIdentifier;
  private DataSetOperation operation;
  
  
  
  //--------------CONTRUCTORS--------------//


  public DataSetOperationRequest(String loginIdentifier,
                                 DataSetOperation opr) {
    this.loginIdentifier = loginIdentifier;
    this.operation = opr;
  }

  
  /**
   * Both fields stay null unless setPropertyValue sets them during initialization.
   */
  public DataSetOperationRequest(I_DataObjectInitializer init) throws Exception {
    init.setPropertyValues(this);
  }

  
  
  //--------------DATA METHODS--------------//
  
  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {
    
    // Both properties are matched by identity against their constants, and any other definition
    // throws PropertyNotFoundException.
    if (property == LOGIN_IDENTIFIER) {
      out.setString(loginIdentifier);
    } else if (property == OPERATION) {
      out.setObject(operation);
    } else
      throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    if (property == LOGIN_IDENTIFIER) {
      loginIdentifier = in.getString();
    } else if (property == OPERATION) {
      // The cast means that a non-DataSetOperation object fails with ClassCastException, not
      // InvalidPropertyValueException.
      operation = (DataSetOperation)in.getObject();
    } else
      throw new PropertyNotFoundException(property);
  }
  
  
  
  //--------------ACCESSORS--------------//
  

  /**
   * Gives the unique login identifier of the user who sent this request.
   */
  public final String getLoginIdentifier() {
    // May be null if it was never set or was reset to null.
    return loginIdentifier;
  }

  
  /**
   * Gives the operation to be performed
   */
  public final DataSetOperation getOperation() {
    return operation;
  }

  
  
  //--------------LOGIN--------------//

  
  @Override
  public final void resetLoginIdentifier(String value) {
    // Only the identifier is overwritten, and the operation is left as it is. The next read of
    // LOGIN_IDENTIFIER returns this new value.
    loginIdentifier = value;
  }

  
  
}
