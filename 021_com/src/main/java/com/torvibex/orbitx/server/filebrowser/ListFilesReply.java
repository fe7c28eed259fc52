/*
 * Carries the server's file listing to the client as a data object with a single property, FILE. A
 * reply built on the server holds the array it was given. A reply built from an initializer gets
 * its array only through setPropertyValue. getPropertyValue and setPropertyValue are the two
 * directions of the same mapping between FILE and the files field.
 */
package com.torvibex.orbitx.server.filebrowser;

import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Reply from server to ListFilesRequest
 */
public final class ListFilesReply extends ServerReply {

  
  //--------------PROPERTIES--------------//

  
  private static final DataPropertyDefinition FILE =
          new DataPropertyDefinition(
            "File", "f", FileDescription.class.getName(), true);

  /**
   * This single entry is the only property getPropertyDefinitions reports and the only one the
   * value methods accept.
   */
  private static final DataPropertyDefinition[] PROPERTIES =
          new DataPropertyDefinition[] {
            FILE
  };
  
  
  
  //--------------FIELDS--------------//

  
  private FileDescription[] files;
  
  
  
  //--------------CONTRUCTORS--------------//


  public ListFilesReply(FileDescription[] files) {
    // The caller's array is kept by reference, not copied, so later changes to it show in the
    // reply.
    this.files = files;
  }

  
  /**
   * files is set only by what init.setPropertyValues does with this object. If FILE is never set,
   * it stays null.
   */
  public ListFilesReply(I_DataObjectInitializer init) throws Exception {
    init.setPropertyValues(this);
  }

  
  //--------------DATA METHODS--------------//

  
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  
  public final void getPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueSetter out)
          throws PropertyNotFoundException {
    
    // FILE is matched by identity against the static constant, so any other definition object
    // throws PropertyNotFoundException.
    if (property == FILE) {
      out.setObjects(files);
    } else
      throw new PropertyNotFoundException(property);
  }

  
  public final void setPropertyValue(DataPropertyDefinition property,
                                     I_PropertyValueGetter in)
          throws PropertyNotFoundException, InvalidPropertyValueException {
    
    if (property == FILE) {
      // A FileDescription array sized from in.getCount() is passed with the raw objects to
      // Types.getTypedArray, which yields the typed array the field needs.
      files = Types.getTypedArray(in.getObjects(), new FileDescription[in.getCount()]);
    } else
      throw new PropertyNotFoundException(property);
  }
  
  
  
  //--------------ACCESSORS--------------//
  
  
  
  /**
   * Gives the list of files as given by the FileServer
   */
  public final FileDescription[] getFiles() {
    // Returns the internal array itself, not a copy. It may be null if it was never set.
    return files;
  }
  
}
