/*
 * Describes one entry of a server directory listing: its name, length, directory flag and full
 * path. It is the element type of BrowseFilesReply, and its four properties are read and written
 * through identity matches on their static definitions. On the client, FileNode uses the name to
 * build request paths, the path to identify nodes and as the selection result, and the directory
 * flag to decide which nodes can expand. The static listFiles methods delegate the listing of a
 * directory to ListFiles, together with an array of resource drivers.
 */
package com.torvibex.orbitx.server.filebrowser;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class FileDescription implements I_DataObject
{
    /* Property ids */
    private final static DataPropertyDefinition NAME_PROPERTY;
    private final static DataPropertyDefinition LENGTH_PROPERTY;
    private final static DataPropertyDefinition IS_DIRECTORY_PROPERTY;
    private final static DataPropertyDefinition PATH_PROPERTY;
    
    private final static DataPropertyDefinition[] PROPERTIES;
    
    static
    {
        // Each property gets a long name and a one-letter key; none of the four sets the last
        // flag, which the reply and request set only on array-valued properties.
        NAME_PROPERTY = new DataPropertyDefinition("Name",
                                                   "n",
                                                   "9",
                                                   false);
        LENGTH_PROPERTY = new DataPropertyDefinition("Length",
                                                     "l",
                                                     "5",
                                                     false);
        IS_DIRECTORY_PROPERTY = new DataPropertyDefinition("IsDirectory",
                                                           "d",
                                                           "1",
                                                           false);
        PATH_PROPERTY = new DataPropertyDefinition("Path",
                                                   "p",
                                                   "9",
                                                   false);
        // getPropertyDefinitions builds its list from this array, so a new property must be added
        // here as well as to both dispatch methods.
        PROPERTIES = new DataPropertyDefinition[]{NAME_PROPERTY, LENGTH_PROPERTY,
                                                  IS_DIRECTORY_PROPERTY, PATH_PROPERTY};
    }
    
    /* Property values */
    private String name;
    /**
     * Entry length as sent by the server; neither FileNode nor FileBrowserDialog reads it.
     */
    private long length;
    private boolean directory;
    /**
     * Full path of the entry; FileNode compares paths to find a child's index, and the dialog
     * shows the path as the selection.
     */
    private String path;
    
    /*--------------------------------------------------------------------------
    | Constructors
    --------------------------------------------------------------------------*/
    
    public FileDescription(String name, long length, boolean directory,
                           String path)
    {
        this.name = name;
        this.length = length;
        this.directory = directory;
        this.path = path;
    }
    
    /**
     * On the receiving side, an entry starts with a null name and path, zero length and false,
     * then holds whatever the initializer sets.
     */
    public FileDescription(I_DataObjectInitializer initializer) throws Exception
    { initializer.setPropertyValues(this); }
    
    /*--------------------------------------------------------------------------
    | I_DataObject interface
    --------------------------------------------------------------------------*/
    
    public final DataPropertyDefinitionList getPropertyDefinitions()
    { return(new DataPropertyDefinitionList(0, PROPERTIES, null, null)); }
    
    /**
     * Each branch writes one field with the setter for its Java type: string, long, boolean,
     * string.
     */
    public final void getPropertyValue(DataPropertyDefinition p, I_PropertyValueSetter v) throws PropertyNotFoundException
    {
        if(p == NAME_PROPERTY)
        {
            v.setString(this.name);
            return;
        }
        else if(p == LENGTH_PROPERTY)
        {
            v.setLong(this.length);
            return;
        }
        else if(p == IS_DIRECTORY_PROPERTY)
        {
            v.setBoolean(this.directory);
            return;
        }
        else if(p == PATH_PROPERTY)
        {
            v.setString(this.path);
            return;
        }
        throw(new PropertyNotFoundException(p));
    }

    /**
     * Unknown definitions, including those from other data objects, throw
     * PropertyNotFoundException rather than being ignored.
     */
    public final void setPropertyValue(DataPropertyDefinition p, I_PropertyValueGetter v) throws PropertyNotFoundException,
                                                                                                          InvalidPropertyValueException
    {
        if(p == NAME_PROPERTY)
        {
            this.name = v.getString();
            return;
        }
        else if(p == LENGTH_PROPERTY)
        {
            this.length = v.getLong();
            return;
        }
        else if(p == IS_DIRECTORY_PROPERTY)
        {
            this.directory = v.getBoolean();
            return;
        }
        else if(p == PATH_PROPERTY)
        {
            this.path = v.getString();
            return;
        }
        
        throw(new PropertyNotFoundException(p));
    }
    
    /*--------------------------------------------------------------------------
    | Local operations
    --------------------------------------------------------------------------*/
    
    public final String getName()
    { return(name); }
    
    public final long getLength()
    { return(length); }
    
    public final boolean isDirectory()
    { return(directory); }
    
    public final String getPath()
    { return(path); }
    
    /*--------------------------------------------------------------------------
    | Static operations
    --------------------------------------------------------------------------*/
    
    public static FileDescription[] listFiles(String directory, ResourceDriverInfo[] drivers)
    { return(ListFiles.listDirectory(directory, drivers)); }
    
    
    /**
     * Takes the directory as path components, the same form that BrowseFilesRequest carries, and
     * hands them to ListFiles.listPath.
     */
    public static FileDescription[] listFiles(String[] directory, ResourceDriverInfo[] drivers)
    { return(ListFiles.listPath(directory, drivers)); }
    
}
