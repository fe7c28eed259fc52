package com.torvibex.orbitx.server.admin;

import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Server's reply to a test remote server request
 */
public class TestRemoteServerReply extends ServerReply
{
    /**
     * Property to retrieve/set the success state
     */
    private final static DataPropertyDefinition successDefinition = new DataPropertyDefinition("Success", "s", "1", false);
    
    /**
     * Array of all the data-object property definitions
     */
    private final static DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
    {
        successDefinition
    };
    /**
     * Success? 
     */
    private boolean success;
    
    /**
     * Constructor
     * @param success Success state
     */
    public TestRemoteServerReply(boolean success)
    {
        // Keeps the caller's success state exactly as given; nothing here validates it.
        this.success = success;
    }

    /**
     * Constructor used to create a data-object using an initializer
     * @param initializer Initializer to use to set the data-object's properties 
     * @throws Exception If an error occurs
     */
    public TestRemoteServerReply(I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer fills the fields through setPropertyValue, so success stays false unless
        // it supplies the "Success" property.
        initializer.setPropertyValues(this);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
     */
    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        // Success is the only exposed property. A new one needs an entry in definitions and a
        // branch in both getPropertyValue and setPropertyValue.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueSetter)
     */
    public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Definitions are matched by identity, so only the static successDefinition instance is
        // recognised. Any other definition object ends in PropertyNotFoundException.
        if (definition == successDefinition)
        {
            setter.setBoolean(success);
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
        // Same identity rule as getPropertyValue. An unknown definition leaves success untouched
        // and throws.
        if (definition == successDefinition)
        {
            success = getter.getBoolean();
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }

    /**
     * Retrieves the success state
     * @return Success
     */
    public boolean getSuccess()
    {
        return success;
    }
}
