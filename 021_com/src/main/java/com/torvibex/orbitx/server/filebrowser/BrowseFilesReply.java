/*
 * Carries the server's answer to a file browse request: an array of FileDescription objects,
 * exposed as the single data-object property File. A reply is built either directly from an array
 * or from an I_DataObjectInitializer that is handed this object and sets the property through
 * setPropertyValue. The client then reads the array with getFiles.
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

public final class BrowseFilesReply extends ServerReply
{
    /* Property ids */
    private final static DataPropertyDefinition FILE_PROPERTY;
    
    private static final DataPropertyDefinition[] PROPERTIES;
    
    static
    {
        // The File property has the one-letter key f and names FileDescription as its element
        // class. Its last flag is true, as on the array-valued Directory property of
        // BrowseFilesRequest.
        FILE_PROPERTY = new DataPropertyDefinition("File",
                                                   "f",
                                                   FileDescription.class.getName(),
                                                   true);
        PROPERTIES = new DataPropertyDefinition[]{FILE_PROPERTY};
    }
    
    /* Property values */
    private FileDescription[] files;
    
    /**
     * Stores the caller's array reference without copying it; a null array is kept as null.
     */
    public BrowseFilesReply(FileDescription[] files)
    { this.files = files; }
    
    public BrowseFilesReply(I_DataObjectInitializer initializer) throws Exception
    { initializer.setPropertyValues(this); }
    
    /*--------------------------------------------------------------------------
    | I_DataObject interface
    --------------------------------------------------------------------------*/
    
    public final DataPropertyDefinitionList getPropertyDefinitions()
    { return(new DataPropertyDefinitionList(0, PROPERTIES, null, null)); }

    public final void getPropertyValue(DataPropertyDefinition p,
                                       I_PropertyValueSetter v) throws PropertyNotFoundException
    {
        // Definitions are matched by identity against the static instance, so only FILE_PROPERTY
        // itself is recognised; any other definition throws PropertyNotFoundException.
        if(p == FILE_PROPERTY)
        {
            v.setObjects(files);
            return;
        }
        throw(new PropertyNotFoundException(p));
    }
    
    public final void setPropertyValue(DataPropertyDefinition p,
                                       I_PropertyValueGetter v) throws PropertyNotFoundException,
                                                                       InvalidPropertyValueException
    {
        if(p == FILE_PROPERTY)
        {
            // The untyped objects from the getter are placed into a FileDescription array sized by
            // getCount, so getFiles can return a typed array.
            this.files = Types.getTypedArray(v.getObjects(),
                                                                             new FileDescription[v.getCount()]);
            return;
        }
        throw(new PropertyNotFoundException(p));
    }
    
    /*--------------------------------------------------------------------------
    | Local operation
    --------------------------------------------------------------------------*/
    
    public final FileDescription[] getFiles()
    { return(files); }
}
