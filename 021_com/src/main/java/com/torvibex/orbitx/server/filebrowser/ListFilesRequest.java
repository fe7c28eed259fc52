/*
 * Holds a file-listing request made of a login identifier, a directory name and a flag limiting
 * results to orbit resources, and exposes these three values to the data-object framework. The
 * values come either from the first constructor or from an initializer that is handed this object
 * to fill in its properties. getPropertyDefinitions, getPropertyValue and setPropertyValue work
 * together: the first advertises the three static definitions, and the other two map each
 * definition to its field. After construction, only resetLoginIdentifier and setPropertyValue
 * change the stored values.
 */
package com.torvibex.orbitx.server.filebrowser;

import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.login.RetryLoginRequest;

/**
 * Instruction from client to list a file
 */
public final class ListFilesRequest extends ServerRequest implements RetryLoginRequest {

  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition LOGIN_IDENTIFIER =
          new DataPropertyDefinition(
            "LoginIdentifier", "i", "9", false);

  private static final DataPropertyDefinition DIRECTORY =
          new DataPropertyDefinition(
            "Directory", "d", "9", false);

  private static final DataPropertyDefinition ONLY_ORBIT_RESOURCES =
          new DataPropertyDefinition(
            "OnlyOrbitResources", "o", "1", false);

  /**
   * getPropertyDefinitions passes this array, so it lists the only definitions that
   * getPropertyValue and setPropertyValue accept.
   */
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[] {
            LOGIN_IDENTIFIER,
            DIRECTORY,
            ONLY_ORBIT_RESOURCES
  };
  
  
  
  //--------------FIELDS--------------//

  
  private String loginIdentifier;
  /**
   * An empty string here asks for the root files, per the getDirectory comment.
   */
  private String directory;
  private boolean onlyOrbitResources;
  
  
  
  //--------------CONTRUCTORS--------------//


  public ListFilesRequest(String loginIdentifier, String directory, boolean onlyOrbitResources) {
    this.loginIdentifier = loginIdentifier;
    this.directory = directory;
    this.onlyOrbitResources = onlyOrbitResources;
  }

  
  /**
   * Fields keep Java defaults (null, null, false) for any property the initializer does not set,
   * and any exception it throws propagates out of the constructor.
   */
  public ListFilesRequest(I_DataObjectInitializer init) throws Exception {
    init.setPropertyValues(this);
  }

  
  //--------------DATA METHODS--------------//

  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    // A new list object is built on every call, over the same shared PROPERTIES array.
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {
    
    // Definitions are matched by reference identity, so only these static instances match. A
    // separately built definition with the same name falls through to PropertyNotFoundException.
    if (property == LOGIN_IDENTIFIER) {
      out.setString(loginIdentifier);
    } else if (property == DIRECTORY) {
      out.setString(directory);
    } else if (property == ONLY_ORBIT_RESOURCES) {
      out.setBoolean(onlyOrbitResources);
    } else
      throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    // Uses the same identity dispatch as getPropertyValue: the boolean flag is read with
    // getBoolean and the two strings with getString.
    if (property == LOGIN_IDENTIFIER) {
      loginIdentifier = in.getString();
    } else if (property == DIRECTORY) {
      directory = in.getString();
    } else if (property == ONLY_ORBIT_RESOURCES) {
      onlyOrbitResources = in.getBoolean();
    } else
      throw new PropertyNotFoundException(property);
  }
  
  
  
  //--------------ACCESSORS--------------//
  
  
  public final String getLoginIdentifier() {
    return loginIdentifier;
  }

  
  /**
   * The directory and flag are left untouched; only the identifier is replaced.
   */
  public final void resetLoginIdentifier(String loginIdentifier) {
    this.loginIdentifier = loginIdentifier;
  }

  
  /**
   * The name of the directory to list
   * If it is an empty string, then a list of root files is to be given.
   */
  public final String getDirectory() {
    // Returns null if neither the constructor nor the initializer supplied a directory.
    return directory;
  }

  
  /**
   * Gives whether the listed resources must be orbit-readable.
   * If false, then all hidden files except directory are filtered out
   * If true, then files for which no orbit-readable driver exists are filtered out
   */
  public final boolean listOnlyOrbitResources() {
    return onlyOrbitResources;
  }
  
  
}
