/*
 * Keeps the ordered 'consolidated' entries of the access log and exposes them to the data-object
 * framework as the repeated property 'consolidated_object', short name 'con_o'.
 * AccessLog.writeConsolidatedLogObject loads the LogObject, appends one entry through
 * setConsolidatedObject and saves it again, while getConsolidatedLogObjects reads them back
 * through getConsolidatedObjects. Entries stay in insertion order in the public list; getObjects
 * reverses that order, and getHeaders borrows the column names of the first entry.
 */
package com.torvibex.app.ext.mapping.logging;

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
import java.util.Arrays;
import java.util.List;

/** 
 * A list of consolidation objects.
 */
public final class ConsolidatedLogList implements I_DataObject
{
	// Property definitions
	private static final DataPropertyDefinition consolidatedObjectDefinition = new DataPropertyDefinition(
			"consolidated_object", "con_o", ConsolidatedLogObject.class.getCanonicalName(), true);
	
	/**
	 * get/setPropertyValue match definitions by reference, so the framework must pass back this
	 * exact static instance; any other definition ends in PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
		consolidatedObjectDefinition
	};
    
    
    // The consolidated objects list
    public List<ConsolidatedLogObject> consolidatedObjects;
   
    
    // MARK: Constructors

    /** Copy constructor */
    public ConsolidatedLogList(final ConsolidatedLogList src)
    {
        // The new list is sized to the source and filled with copies made by the
        // ConsolidatedLogObject copy constructor, so adding to or deleting from one list leaves
        // the other unchanged.
        consolidatedObjects = new ArrayList<ConsolidatedLogObject>(src.consolidatedObjects.size());
        for(ConsolidatedLogObject layer : src.consolidatedObjects) {
        	consolidatedObjects.add(new ConsolidatedLogObject(layer));
        }
    }

    
    public ConsolidatedLogList()
    {
    	consolidatedObjects = new ArrayList<ConsolidatedLogObject>();
    }

    
    public ConsolidatedLogList(ConsolidatedLogObject[] consolidatedObjects)
    {
    	this.consolidatedObjects = new ArrayList<ConsolidatedLogObject>();
    	setConsolidatedObjects(consolidatedObjects);
    }
    
    
        
    // Data object constructor
    public ConsolidatedLogList(final I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer calls back into setPropertyValue; if 'consolidated_object' is never
        // supplied, the list stays null until setConsolidatedObjects or setConsolidatedObject
        // creates it.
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
    	if(definition == consolidatedObjectDefinition) {
    		// toArray gives the setter a snapshot as Object[], not the live list.
    		setter.setObjects(consolidatedObjects.toArray());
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
    	if(definition == consolidatedObjectDefinition) {
    		// Loaded values replace the whole list, discarding any entries appended before
    		// loading.
    		consolidatedObjects = Types.getTypedList(getter.getObjects(), new ConsolidatedLogObject[]{});
    		return;
    	}
         
        throw new PropertyNotFoundException(definition);
    }

	//MARK: Getters

	/** Returns the list of consolidated objects as a typed array */
	public final ConsolidatedLogObject[] getConsolidatedObjects() {return consolidatedObjects.toArray(new ConsolidatedLogObject[0]);}
	
	/** Returns the size of the list of consolidation objects */
	public final int size() {return getConsolidatedObjects().length;}

	//MARK: Modifiers

	/** Removes all the consolidation objects */
	public final void clear() {consolidatedObjects.clear();}
	
	/** Deletes the consolidated objects whose ranks are in the given list */
	public final void delete(ArrayList<String> indexes)
	{
		ArrayList<ConsolidatedLogObject> listToKeep = new ArrayList<ConsolidatedLogObject>();
				
		// An entry is kept unless its rank, written as a decimal string, is in indexes; e.g. ["1"]
		// on three entries keeps ranks 0 and 2. size() is re-read each pass but stays fixed
		// because kept entries go to a separate list.
		for(int i=0; i<size(); i++){
			if(!indexes.contains(""+i))
				listToKeep.add(consolidatedObjects.get(i));
		}
				
		consolidatedObjects = listToKeep;
	}
	
	/**
	 * Sets the list of consolidated objects 
	 */
	public final void setConsolidatedObjects(ConsolidatedLogObject[] consolidatedObjects)
	{
		if(consolidatedObjects == null) {
			throw new RuntimeException("The list of consolidated objects cannot be null.");
		}

		if(this.consolidatedObjects == null) {
			this.consolidatedObjects = new ArrayList<ConsolidatedLogObject>();
		} else {
			this.consolidatedObjects.clear();
		}

		// Arrays.asList wraps the array and addAll copies its references into the existing list,
		// so the caller's array stays separate; null elements pass through here, unlike in
		// setConsolidatedObject.
		this.consolidatedObjects.addAll(Arrays.asList(consolidatedObjects));
	}
	
	/** 
	 * Appends a consolidation object to the list
	 */
	public final void setConsolidatedObject(ConsolidatedLogObject consolidatedObject)
	{
		if(consolidatedObject == null) {
			throw new RuntimeException("The consolidated object cannot be null.");
		}

		if(this.consolidatedObjects == null) {
			this.consolidatedObjects = new ArrayList<ConsolidatedLogObject>();
		}
		this.consolidatedObjects.add(consolidatedObject);
	}
	
	/** Return the headers of the consolidation objects */
	public final String[] getHeaders()
	{
		// An empty list yields an empty header array rather than null; otherwise the first entry's
		// headers stand for every row.
		if(this.size() == 0) {
			return new String[0];
		} else {
			return this.consolidatedObjects.get(0).getHeaders();
		}
	}


	/** Returns the values of each consolidation object, newest first */
	public final ArrayList<String[]> getObjects()
	{
		if(this.size() == 0) {
			return new ArrayList<String[]>();
		} else {
			ArrayList<String[]> objects = new ArrayList<String[]>();

			// Counting down from the last index returns the newest entry first, e.g. entries X, Y,
			// Z give rows for Z, Y, X.
			for(int i= this.consolidatedObjects.size()-1; i>=0; i--) {
				objects.add(this.consolidatedObjects.get(i).getObjects());
			}		
			return objects;
		}
	}	
}
