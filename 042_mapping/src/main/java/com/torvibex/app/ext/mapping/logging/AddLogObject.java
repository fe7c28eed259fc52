package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * The add log object stores the information of an 'add' log entry.
 * An add object has only one information object.
 */
public final class AddLogObject implements I_DataObject
{
	// Property definitions
	private static final DataPropertyDefinition infoDefinition = 
			new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
	
	private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
			infoDefinition
	};
    
    // Object basic properties
    private InfoLogObject info;
 
    //MARK: Constructors
    
    /** Copy constructor */
    public AddLogObject(final AddLogObject src)
    {
        // The InfoLogObject is shared, not copied, so changes to it show through both objects.
        this.info = src.info;
    }

    /** Builds a new add log object with a new info object */
    public AddLogObject(String nomenclature)
    {
    	// The info object is built from the argument as given.
    	this.info = new InfoLogObject(nomenclature);
    }
    
    /** Data object constructor */
    public AddLogObject(final I_DataObjectInitializer initializer) throws Exception
    {
    	// Call the setPropertyValue implementation using the persisted properties
    	initializer.setPropertyValues(this);
    }
    
    
    // MARK: Data object implementation

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }
    
    
    @Override
    public final void getPropertyValue(
            final DataPropertyDefinition definition, 
            final I_PropertyValueSetter setter) 
            throws PropertyNotFoundException
    {    	
    	// Definitions are matched by identity, so only this static instance matches.
    	if(definition == infoDefinition) {
    		setter.setObject(info);
    		return;
    	}
    	
        throw new PropertyNotFoundException(definition);
    }
    
    
    @Override
    public final void setPropertyValue(
            final DataPropertyDefinition definition,
            final I_PropertyValueGetter getter)
            throws PropertyNotFoundException, 
                   InvalidPropertyValueException
    {   	
    	if(definition == infoDefinition) {
    		// A value that is not an InfoLogObject throws ClassCastException.
    		this.info = (InfoLogObject)getter.getObject();
    		return;
    	}
         
        throw new PropertyNotFoundException(definition);
    }


	//MARK: Getters
    
    /** Returns the info object associated with the add object */
    public final InfoLogObject getInfo() {return info;}

    
   	//MARK: others 

   	/** Return the headers of the info object */
   	public final String[] getHeaders()
  	{
   		// Requires info to be set; an object restored without the info property fails here with a
   		// NullPointerException.
   		return info.getHeaders();
  	}

   	
    /** Returns the values of the info object */
    public final String[] getObjects()
    {
  	   // Same precondition as getHeaders: info must not be null.
  	   return info.getObjects();
    }
    
    
}
