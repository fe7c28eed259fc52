package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Declaration of a Data-Set
 */
public abstract class DataSetDeclaration implements I_DataObject
{
    /**
     * Property to retrieve/set the name
     */
    private final static DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);

    /**
     * Property to retrieve/set the user-name used to connect to the data-set
     */
    private final static DataPropertyDefinition userNameDefinition = new DataPropertyDefinition("UserName", "u", "9", false);

    /**
     * Property to retrieve/set the permission list
     */
    private final static DataPropertyDefinition permissionListDefinition = new DataPropertyDefinition("PermissionList", "p", DataSetPermissionList.class.getName(), false);
   
    /**
     * Array of all the data-object property definitions
     */
    private final static DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
    	nameDefinition,
        userNameDefinition,    	
        permissionListDefinition
	};
    
    /**
     * Name of the data-set
     */
    private String name;

    /**
     * User-name used to connect to the data-set
     */
    private String userName;
    
    /**
     * List of permissions
     */
    private DataSetPermissionList permissionList;
    
    /**
     * Default constructor
     * @param name Name of the data-set
     * @param userName User-name used to connect to the data-set
     * @param permissionList List of permissions
     */
    public DataSetDeclaration(String name, String userName, DataSetPermissionList permissionList)
    {
        // The setters reject null, so a declaration built this way has a non-null name, user-name
        // and permission list. Empty strings still pass and are only reported by isValid.
        setName(name);
        setUserName(userName);
        setPermissionList(permissionList);
    }

    /**
     * Constructor used to create a data-set declaration using an initializer
     * @param initializer Initializer to use to set the data-object's properties
     * @throws Exception If an error occurs
     */
    public DataSetDeclaration(I_DataObjectInitializer initializer) throws Exception
    {
    	// The initializer writes the fields through setPropertyValue, which skips the setters'
    	// null checks. Any property it does not supply stays null.
    	initializer.setPropertyValues(this);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
     */
    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueSetter)
     */
    public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        if (definition == nameDefinition)
        {
        	setter.setString(name);
        }
        else if (definition == userNameDefinition)
        {
        	setter.setString(userName);
        }
        else if (definition == permissionListDefinition)
        {
        	setter.setObject(permissionList);
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueGetter)
     */
    public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // Values are assigned directly, so a null from the getter is stored. The permission-list
        // cast throws ClassCastException for any other type.
        if (definition == nameDefinition)
        {
        	name = getter.getString();
        }
        else if (definition == userNameDefinition)
        {
        	userName = getter.getString();
        }
        else if (definition == permissionListDefinition)
        {
        	permissionList = (DataSetPermissionList)getter.getObject();
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }

    
    /**
     * Retrieves the name of the data-set
     * @return	Name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Sets the name of the data-set
     * @param name	Name
     */
    public void setName(String name)
    {
    	if (name == null)
    	{
    		throw new IllegalArgumentException("DataSetDeclaration : The dataset name cannot be null");
    	}
        this.name = name;
    }
    
    /**
     * Retrieves the user-name used to connect to the data-set
     * @return	User-name
     */
    public String getUserName()
    {
        return userName;
    }
    
    /**
     * Sets the user-name used to connect to the data-set
     * @param userName	User-name
     */
    public void setUserName(String userName)
    {
    	if (userName == null)
    	{
    		throw new IllegalArgumentException("DataSetDeclaration : The dataset username cannot be null");
    	}
        this.userName = userName;
    }           
    
    /**
     * Retrieves the list of permissions
     * @return List of permissions
     */
    public DataSetPermissionList getPermissionList()
    {
    	// A null list can only come from the initializer path. It is still returned after the
    	// warning, so callers must handle null.
    	if (permissionList == null)
    	{
    		Message.printWarning("DataSetDeclaration", "Dataset '" + getName() + "' has no permission list");
    	}
        return permissionList;
    }

    /**
     * Set the list of permissions
     * @param permissionList	List of permissions
     */
    public void setPermissionList(DataSetPermissionList permissionList)
    {
    	if (permissionList == null)
    	{
    		throw new IllegalArgumentException("DataSetDeclaration : The permission list cannot be null");
    	}
        this.permissionList = permissionList;
    }
    
    /**
     * Checks the definition of the data-set
     * @return Null if the definition is ok otherwise an error message
     */
    public String isValid()
    {
    	String error;

    	// Assumes name and userName are non-null, which the public constructor and setters
    	// guarantee. This check adds the empty-string rule they do not enforce.
    	if (name.length() == 0)
    	{
    		error = "The dataset name is empty";
    	}
    	else if (userName.length() == 0)
    	{
    		error = "The dataset user-name of dataset '" + name + "' is empty";
    	}
    	else
    	{
    		// A missing permission list counts as valid here. Otherwise the list's own check
    		// decides, including its pairwise scope test.
    		error = (permissionList == null ? null : permissionList.isValid()); 
    	    if (error != null) return error;
    	}
    	
    	return error;
    }

    /**
     * Checks if two data-set declarations are overlapping
     * @param otherProperties	Other data-set declaration
     * @return Null if not overlapping otherwise an error message
     */
    public String checkOverlap(DataSetDeclaration otherProperties)
    {
    	// Only names are compared, ignoring case and user-name. For example, "Roads" and "ROADS"
    	// overlap.
    	if (name.equalsIgnoreCase(otherProperties.name))
    	{
    		return "Two datasets have the same name '" + name + "'";
    	}
        return null;
    }
    
	@Override
	public String toString()
	{
		// Only the name is shown, which keeps log lines short.
		return "[DataSetDeclaration:name='" +name+ "']";		
	}
	
}
