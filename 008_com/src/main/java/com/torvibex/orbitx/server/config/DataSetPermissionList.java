package com.torvibex.orbitx.server.config;

import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.model.WorkspaceDataSet;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * List of permissions to associate with a data-set
 */
public final class DataSetPermissionList implements I_DataObject
{
    // --------------------------------------------------------
    // --- Properties of the I_DataObject
    // --------------------------------------------------------
    
    /**
     * Permission to associate to a data-set
     */
    private final static DataPropertyDefinition permissionDefinition = new DataPropertyDefinition("Permission", "p", DataSetPermission.class.getName(), true);
    
    /**
     * Array of all the data-object property definitions
     */
    private final static DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
    	permissionDefinition
	};    
    
    
    // --------------------------------------------------------
    // --- Member variables
    // --------------------------------------------------------    

    /**
     * List of permissions
     */
    private ArrayList<DataSetPermission> permissions;
        
    /**
     * Default constructor
     */
    public DataSetPermissionList()
    {
        permissions = new ArrayList<DataSetPermission>();
    }
    
    /**
     * Constructor used to create a permission list using an initializer
     * @param initializer Initializer to use to set the data-object's properties 
     * @throws Exception If an error occurs
     */
    public DataSetPermissionList(I_DataObjectInitializer initializer) throws Exception
    {
        // permissions is assigned only when the initializer supplies the "Permission" property.
        initializer.setPropertyValues(this);
    }
	
    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
     */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueSetter)
     */
    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        if (definition == permissionDefinition)
        {
        	setter.setObjects(permissions.toArray());
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueGetter)
     */
    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (definition == permissionDefinition)
        {
        	// The whole list is replaced as given. No one-per-scope merge is applied as add()
        	// does, so duplicate scopes are only reported by isValid.
        	permissions = Types.getTypedList(getter.getObjects(), new DataSetPermission[0]);
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }
        
    /**
     * Finds the index of the permission with the specified scope
     * @param scope Permission scope to search
     * @return Index of the found permission otherwise -1
     */
    private int indexOfScope(DataSetPermission scope)
    {
    	// This is a linear scan returning the first match. Callers hold the permissions lock.
    	for (int i = 0; i < permissions.size(); i++)
    	{    		
    		if (permissions.get(i).sameScope(scope)) return i;
    	}    	
    	return -1;
    }
    
    /**
     * Adds a new permission to the list (only one permission per scope can be added)
     * @param newPermission New permission to add
     */
    public final void add(DataSetPermission newPermission)
    {
    	if (newPermission == null) return;
    	
    	synchronized (permissions)
		{			
	    	// Test if we don't replace an existing scope permission
	    	
	    	int index = indexOfScope(newPermission);
	    	// The list keeps one entry per scope. A permission with the same scope replaces the
	    	// old one in place and keeps its position.
	    	if (index < 0)
	    	{
	    	    permissions.add(newPermission);
	    	}
	    	else
	    	{
	    		permissions.set(index, newPermission);
	    	}
		}
    }

    
    /**
     * Removes a permission from the list
     * @param permissionWithScope Permission to remove
     */
    public final void remove(DataSetPermission permissionWithScope)
    {
    	if (permissionWithScope == null) return;
    	
    	synchronized (permissions)
		{			
    	    // DataSetPermission does not override equals, so this removes that exact instance, not
    	    // any permission with the same scope.
    	    permissions.remove(permissionWithScope);
		}
    }

    /**
     * Removes all the permissions from the list
     */
    public final void clear()
    {
    	synchronized (permissions)
		{			
	    	permissions.clear();
		}
    }

    /**
     * Retrieves the list of permissions
     * @return List of permissions
     */
    public final DataSetPermission[] list()
    {
    	synchronized (permissions)
		{			
    	    // Returns a new array, so callers may iterate it while the list changes.
    	    return permissions.toArray(new DataSetPermission[0]);
		}
    }

    
    /**
     * Searches the permission with the same scope (using the user-group
     * and user-name defined in the specified permission used as argument)
     * @param permisisonWithScope Search args (use the user-group and user-name)
     * @return Matching permission otherwise null
     */
    public final DataSetPermission findByScope(DataSetPermission permisisonWithScope)
    {
    	synchronized (permissions)
		{			
	    	int index = indexOfScope(permisisonWithScope);
	    	return (index < 0 ? null : permissions.get(index));
		}
    }
    
    
    /**
     * Test if the list is empty
     * @return Is the list empty
     */
    public final boolean isEmpty()
    {
    	synchronized (permissions)
		{			
            return (permissions.size() == 0);
		}
    }
    
    /**
     * Search the best permission for the user-group name and user-name
     * @param dataSetName Name of the data-set to retrieve
     * @param userGroupName User-group name to filter with
     * @param userName User name to filter with
     * @param workspace Workspace configuration
     * @return Matching permission
     */
    public final DataSetPermission find(String dataSetName, String userGroupName, String userName, Workspace workspace)
    {
    	// A null group name becomes a null array, which makes the overload below return null.
    	return find(dataSetName, (userGroupName != null ? new String[]{userGroupName} : null), userName, workspace);
    }

    /**
     * Search the best permission for the user-group name and user-name
     * @param dataSetName Name of the data-set to retrieve
     * @param userGroupNames List of user-groups of the user
     * @param userName User name to filter with
     * @param workspace Workspace configuration
     * @return Matching permission
     */
    public final DataSetPermission find(String dataSetName, String[] userGroupNames, String userName, Workspace workspace)
    {
    	// A null group array or user name yields null, which callers treat as no permission.
    	if (userGroupNames == null) return null;
    	if (userName == null) return null;
    	
    	synchronized (permissions)
		{
	    	int size = permissions.size();
	    	
	    	// 1. Find a user permission
	    	
	    	for (int i = 0; i < size; i++)
	    	{
	    		DataSetPermission permission = permissions.get(i);
	    		if (permission.isUserPermission())
	    		{
	    			// A user entry matching the name, ignoring case, wins at once. An inherited
	    			// user entry is skipped, so the group entries decide.
	    			if ((permission.getUserName().equalsIgnoreCase(userName)) && (!permission.isInherited())) return permission;
	    		}
	    	}
	    	
	    	// 2. Find the best permission user-group permission
	    	
	    	DataSetPermission bestGroupPermission = null;
	    	
	    	// The highest level across all of the user's groups wins. For example, group A
	    	// viewable and group B editable gives B's permission.
	    	for (String userGroupName : userGroupNames)
	    	{
	    		for (int i = 0; i < size; i++)
		    	{
		    		DataSetPermission permission = permissions.get(i);
		    		if (permission.isGroupPermission())
		    		{
		    			if ((permission.getUserGroupName().equalsIgnoreCase(userGroupName)) && (!permission.isInherited()))
		    			{
		    				bestGroupPermission = DataSetPermission.getBestPermission(bestGroupPermission, permission);
		    			}
		    		}
		    	}	    		    		
	    	}
	    	if (bestGroupPermission != null) return bestGroupPermission;
	    	
	    	// 3. Is there a 'global' workspace permission (not inherited)
	    	
	    	if (workspace != null)
	    	{    	    	
		    	// The workspace level is consulted before the data-set's own global entries and so
		    	// overrides them. A level of "inherited" falls through to step 4.
		    	WorkspaceDataSet finalDataSet = workspace.findDataSet(dataSetName);
		    	if (finalDataSet != null)
		    	{
		    	    String globalPermissionLevel = finalDataSet.getPermissionLevel();
		    	    
		    	    if (!globalPermissionLevel.equalsIgnoreCase(DataSetPermission.INHERITED))
		    	    {
		    	    	// A new global permission is built on each call. It is not added to the
		    	    	// list.
		    	    	return new DataSetPermission(finalDataSet.getPermissionLevel(), null, null);
		    	    }
		    	}
	    	}
	    	
	    	// 4. Is there a 'global' data-set permission (not inherited)
	    	
	    	for (int i = 0; i < size; i++)
	    	{
	    		DataSetPermission permission = permissions.get(i);
	    		if (permission.isGlobalPermission())
	    		{
	    			// The first non-inherited global entry is used. With none, null is returned
	    			// and the data-set is treated as hidden.
	    			if (!permission.isInherited()) return permission;
	    		}
	    	}
	    	
	    	
	    	// No permission (so it's hidden)
	    	
			return null;
		}
	}

	/**
	 * Checks if everything is correct in the DataSetPermissionList
	 * @return An error string otherwise null
	 */
	public final String isValid()
	{
		synchronized (permissions)
		{			
			// First pass where we check that each item is correct
			
			for (int i = 0; i < permissions.size(); i++)
			{
				DataSetPermission permission = permissions.get(i);
				String str;
				// Every permission is validated before any overlap is checked, so a malformed
				// entry is reported first.
				if ((str = permission.isValid()) != null) return str;
			}
			
			// Second pass where we check that each couple hasn't
			// the same scope
			
			for (int i = 1; i < permissions.size(); i++)
			{
				DataSetPermission permission = permissions.get(i);
				// Each pair is compared once, with the earlier entry checking the later one. For
				// example, 4 permissions give 6 comparisons.
				for (int i2 = 0; i2 < i; i2++)
				{
					String str;
					if ((str = permissions.get(i2).checkOverlap(permission)) != null) return str;
				}
			}
			
			return null;
		}
	}

	@Override
	public final String toString()
	{
		synchronized (permissions)
		{
		    return "[DataSetPermissionList:permissioncount=" + permissions.size() + "]";		
		}
	}
	
}
