package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Server's access log configuration
 * 
 */
public final class AccessLogConfiguration implements I_DataObject
{
    // --------------------------------------------------------
    // --- Properties of the I_DataObject
    // --------------------------------------------------------
    
    /**
     * Property to retrieve/set the enabled state
     */
    private final static DataPropertyDefinition enabledDefinition = new DataPropertyDefinition("Enabled", "e", "1", false);

    /**
     * Property to retrieve/set the data-source name used to log access
     */
    private final static DataPropertyDefinition dataSourceNameDefinition = new DataPropertyDefinition("DataSourceName", "ds", "9", false);

    /**
     * Property to retrieve/set the name of the table used to log access
     */
    private final static DataPropertyDefinition tableNameDefinition = new DataPropertyDefinition("TableName", "tn", "9", false);

    /**
     * Property to retrieve/set the masks of the data-sets to log
     */
    private final static DataPropertyDefinition dataSetMasksDefinition = new DataPropertyDefinition("DataSetMasks", "m", "9", false);

    /**
     * Array of all the data-object property definitions
     */
    private final static DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
    {
        enabledDefinition,
        dataSourceNameDefinition,
        tableNameDefinition,
        dataSetMasksDefinition
    };
    
    
    // --------------------------------------------------------
    // --- Member variables
    // --------------------------------------------------------

    /**
     * Is the access log enabled
     */
    private boolean enabled;    

    /**
     * Name of the data-source used to log access
     */
    private String dataSourceName;    

    /**
     * Name of the table used to log access
     */
    private String tableName;    

    /**
     * Masks of the data-sets to log
     */
    private String dataSetMasks;    

    
    // --------------------------------------------------------
    // --- Constructors
    // --------------------------------------------------------
    
    /**
     * Constructor
     */
    public AccessLogConfiguration(boolean enabled, String dataSourceName, String tableName, String dataSetMasks)
    {
        // Going through the setters applies their null checks, so a null data-source name, table
        // name or masks string throws IllegalArgumentException. Empty strings are accepted.
        setEnabled(enabled);

        setDataSourceName(dataSourceName);

        setTableName(tableName);

        setDataSetMasks(dataSetMasks);
    }
    
    /**
     * Constructor used to create a data-object using an initializer
     * @param initializer Initializer to use to set the data-object's properties 
     * @throws Exception If an error occurs
     */
    public AccessLogConfiguration(I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer writes the fields through setPropertyValue, which assigns them directly
        // and skips the setters' null checks. Strings not supplied by the initializer stay null,
        // and enabled stays false.
        initializer.setPropertyValues(this);
    }
    
    
    // --------------------------------------------------------
    // --- Implementation of I_DataObject
    // --------------------------------------------------------
    
    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
     */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // The four definitions are exposed in the order of the definitions array. A new property
        // needs an entry there and a branch in both getPropertyValue and setPropertyValue.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueSetter)
     */
    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Definitions are matched by identity against the static instances. Any other definition
        // object, even one with the same name, ends in PropertyNotFoundException.
        if (definition == enabledDefinition)
        {
            setter.setBoolean(enabled);
        }
        else if (definition == dataSourceNameDefinition)
        {
            setter.setString(dataSourceName);
        }
        else if (definition == tableNameDefinition)
        {
            setter.setString(tableName);
        }
        else if (definition == dataSetMasksDefinition)
        {
            setter.setString(dataSetMasks);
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
        // Values are assigned straight to the fields, not through the setters. A null string from
        // the getter is therefore stored here, although the matching setter would reject it.
        if (definition == enabledDefinition)
        {
            enabled = getter.getBoolean();
        }
        else if (definition == dataSourceNameDefinition)
        {
            dataSourceName = getter.getString();
        }
        else if (definition == tableNameDefinition)
        {
            tableName = getter.getString();
        }
        else if (definition == dataSetMasksDefinition)
        {
            dataSetMasks = getter.getString();
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }

    
    // --------------------------------------------------------
    // --- I_DataObject accessors
    // --------------------------------------------------------
    
    /**
     * Retrieves the enabled state
     * @return Is the access log enabled
     */
    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Sets the enabled state
     * @param enabled Is the access log enabled
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        
    }    

    /**
     * Retrieves the data-source name where to write the log
     * @return Name of the data-source
     */
    public final String getDataSourceName()
    {
        return dataSourceName;
    }
    
    /**
     * Sets the data-source name where to write the log
     * @param dataSourceName Name of the data-source
     */
    public final void setDataSourceName(String dataSourceName)
    {
        // Null is rejected but an empty string is not. Callers of the getters must decide what an
        // empty name means.
        if (dataSourceName == null)
        {
            throw new IllegalArgumentException("AccessLogConfiguration : The datasource name cannot be null");
        }
        this.dataSourceName = dataSourceName;        
    }
    
    /**
     * Retrieves the table name where to write the log
     * @return Table name
     */
    public final String getTableName()
    {
        return tableName;
    }

    /**
     * Sets the table name where to write the log
     * @param tableName Table name
     */
    public final void setTableName(String tableName)
    {
        if (tableName == null)
        {
            throw new IllegalArgumentException("AccessLogConfiguration : The table name cannot be null");
        }
        this.tableName = tableName;        
    }

    /**
     * Retrieves the data-sets masks of the data-sets to log
     * @return Masks
     */
    public final String getDataSetMasks()
    {
        return dataSetMasks;
    }

    /**
     * Sets the data-sets masks of the data-sets to log
     * @param dataSetMasks Masks
     */
    public final void setDataSetMasks(String dataSetMasks)
    {
        // Masks are kept as a single string and are not parsed or checked here.
        if (dataSetMasks == null)
        {
            throw new IllegalArgumentException("AccessLogConfiguration : The dataset masks cannot be null");
        }
        this.dataSetMasks = dataSetMasks;        
    }
}
