/*
 * Describes a request for the contents of one server directory: the caller's login identifier, the
 * directory as an array of path names, and a flag that limits the listing to Orbit resources. It
 * lists its three properties in PROPERTIES and reads and writes them through getPropertyValue and
 * setPropertyValue, matching each by identity against its static definition. As a
 * RetryLoginRequest, its login identifier can be replaced in place through resetLoginIdentifier.
 * FileNode builds one of these for each directory it expands and casts the processed result to
 * BrowseFilesReply.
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

public final class BrowseFilesRequest extends ServerRequest implements RetryLoginRequest
{
    /* Property ids */
    private final static DataPropertyDefinition LOGIN_IDENTIFIER_PROPERTY;
    private final static DataPropertyDefinition DIRECTORY_PROPERTY;
    private final static DataPropertyDefinition ONLY_ORBIT_RESOURCES_PROPERTY;
    
    private final static DataPropertyDefinition[] PROPERTIES;
    
    static
    {
        // Each definition pairs a long name with a one-letter key. Only Directory, which holds a
        // String array, has its last flag set.
        LOGIN_IDENTIFIER_PROPERTY = new DataPropertyDefinition("LoginIdentifier",
                                                               "i",
                                                               "9",
                                                               false);
        DIRECTORY_PROPERTY = new DataPropertyDefinition("Directory",
                                                        "d",
                                                        "9",
                                                        true);
        ONLY_ORBIT_RESOURCES_PROPERTY = new DataPropertyDefinition("OnlyOrbitResources",
                                                                   "o",
                                                                   "1",
                                                                   false);
        PROPERTIES = new DataPropertyDefinition[]{LOGIN_IDENTIFIER_PROPERTY,
                                                  DIRECTORY_PROPERTY,
                                                  ONLY_ORBIT_RESOURCES_PROPERTY};
    }
    
    /* Property values */
    private String loginIdentifier;
    /**
     * Directory path from the root, one name per level; FileNode sends an empty array for the root
     * itself.
     */
    private String[] directory;
    /**
     * Passed through from the onlyOrbitResources argument of FileBrowserDialog.selectFile.
     */
    private boolean onlyOrbitResources;
    
    /**
     * Arguments are stored as given; the directory array is not copied, so later changes made by
     * the caller show through.
     */
    public BrowseFilesRequest(String loginIdentifier, String[] directory, boolean onlyOrbitResources)
    {
        this.loginIdentifier = loginIdentifier;
        this.directory = directory;
        this.onlyOrbitResources = onlyOrbitResources;
    }
    
    /**
     * Fields start at null, null and false, and keep those values unless the initializer sets them
     * on this object.
     */
    public BrowseFilesRequest(I_DataObjectInitializer initializer) throws Exception
    { initializer.setPropertyValues(this); }

    /*--------------------------------------------------------------------------
    | I_DataObject interface
    --------------------------------------------------------------------------*/
    
    public final DataPropertyDefinitionList getPropertyDefinitions()
    { return(new DataPropertyDefinitionList(0, PROPERTIES, null, null)); }

    /**
     * Dispatches on the definition instance; a definition from another class falls through to
     * PropertyNotFoundException even if its name matches.
     */
    public final void getPropertyValue(DataPropertyDefinition p, I_PropertyValueSetter v) throws PropertyNotFoundException
    {
        if(p == LOGIN_IDENTIFIER_PROPERTY)
        {
            v.setString(loginIdentifier);
            return;
        }
        else if(p == DIRECTORY_PROPERTY)
        {
            v.setStrings(directory);
            return;
        }
        else if(p == ONLY_ORBIT_RESOURCES_PROPERTY)
        {
            v.setBoolean(onlyOrbitResources);
            return;
        }
        throw(new PropertyNotFoundException(p));
    }
    
    public final void setPropertyValue(DataPropertyDefinition p, I_PropertyValueGetter v) throws PropertyNotFoundException,
                                                                                                          InvalidPropertyValueException
    {
        // Mirrors getPropertyValue, reading each field with the getter that matches its Java type.
        if(p == LOGIN_IDENTIFIER_PROPERTY)
        {
            this.loginIdentifier = v.getString();
            return;
        }
        else if(p == DIRECTORY_PROPERTY)
        {
            this.directory = v.getStrings();
            return;
        }
        else if(p == ONLY_ORBIT_RESOURCES_PROPERTY)
        {
            this.onlyOrbitResources = v.getBoolean();
            return;
        }
        throw(new PropertyNotFoundException(p));
    }
    
    /*--------------------------------------------------------------------------
    | Local operation
    --------------------------------------------------------------------------*/
    
    public final String getLoginIdentifier()
    { return(loginIdentifier); }

    /**
     * Replaces the identifier in place, so the same request object can carry a new login.
     */
    public final void resetLoginIdentifier(String loginIdentifier)
    { this.loginIdentifier = loginIdentifier; }

    public final String[] getDirectory()
    { return(directory); }
    
    public final boolean listOnlyOrbitResources()
    { return(onlyOrbitResources); }
}
