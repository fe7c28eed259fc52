/*
 * Holds the ordered 'add' entries of the access log and lets the data-object framework store and
 * restore them as the single repeated property 'add_object'. AccessLog reads the whole LogObject,
 * appends one entry through setAddObject and writes it back, so list order is insertion order.
 * getObjects reverses that order, and getHeaders takes the column names from the first entry. The
 * public list field is shared by every member and may be replaced wholesale by setPropertyValue or
 * delete.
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
 * A list of add log objects. 
 */
public final class AddLogList implements I_DataObject
{
	// Property definitions
	private static final DataPropertyDefinition addObjectDefinition = new DataPropertyDefinition(
			"add_object", "add_o", AddLogObject.class.getCanonicalName(), true);
	
	/**
	 * The framework walks this array, and get/setPropertyValue compare against the same static
	 * instance by identity, so a definition built elsewhere with the same name would not match.
	 */
	private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
		addObjectDefinition
	};
    
    
    // The add objects list
    public List<AddLogObject> addObjects;

    
    // MARK: Constructors

    /** Copy constructor */
    public AddLogList(final AddLogList src)
    {
        // Each entry is rebuilt with the AddLogObject copy constructor, which still shares the
        // source entry's InfoLogObject, so the two lists are independent but their info objects
        // are not.
        addObjects = new ArrayList<AddLogObject>(src.addObjects.size());
        for(AddLogObject layer : src.addObjects) {
            addObjects.add(new AddLogObject(layer));
        }
    }

    
    public AddLogList()
    {
    	addObjects = new ArrayList<AddLogObject>();
    }

    
    public AddLogList(AddLogObject[] addObjects)
    {
    	this.addObjects = new ArrayList<AddLogObject>();
    	setAddObjects(addObjects);
    }

    
    // Data object constructor
    public AddLogList(final I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer calls back into setPropertyValue; if it never supplies 'add_object', the
        // list stays null until setAddObjects or setAddObject creates it.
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
    	if(definition == addObjectDefinition) {
    		setter.setObjects(addObjects.toArray());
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
    	if(definition == addObjectDefinition) {
    		// The stored values replace the whole list, so anything appended before loading is
    		// discarded.
    		addObjects = Types.getTypedList(getter.getObjects(), new AddLogObject[]{});
    		return;
    	}
         
        throw new PropertyNotFoundException(definition);
    }

	//MARK: Getters

	/** Returns the list of add objects as a typed array */
	public final AddLogObject[] getAddObjects() {return addObjects.toArray(new AddLogObject[0]);}
	
	/** Returns the number of add objects */
	public final int size() {return getAddObjects().length;}
	
	//MARK: Modifiers

	/** Removes all the add objects */
	public final void clear() {addObjects.clear();}
	
	/** Deletes the add objects whose ranks are in the given list */
	public final void delete(ArrayList<String> indexes)
	{
		ArrayList<AddLogObject> listToKeep = new ArrayList<AddLogObject>();
				
		// Ranks are compared as decimal strings, e.g. indexes ["0","2"] on four entries keeps
		// entries 1 and 3 in that order; ranks past the end or non-numeric strings simply never
		// match.
		for(int i=0; i<size(); i++){
			if(!indexes.contains(""+i))
				listToKeep.add(addObjects.get(i));
		}
				
		addObjects = listToKeep;
	}
	
	/**
	 * Sets the list of add objects 
	 */
	public final void setAddObjects(AddLogObject[] addObjects)
	{
		if(addObjects == null) {
			throw new RuntimeException("The list of add objects cannot be null.");
		}

		if(this.addObjects == null) {
			this.addObjects = new ArrayList<AddLogObject>();
		} else {
			this.addObjects.clear();
		}

		// addAll copies the references, so later changes to the caller's array do not alter the
		// list; unlike setAddObject, null elements are not rejected here.
		this.addObjects.addAll(Arrays.asList(addObjects));
	}
	
	/** Appends an add object to the list */
	public final void setAddObject(AddLogObject addObject)
	{
		if(addObject == null) {
			throw new RuntimeException("The add object cannot be null.");
		}

		if(this.addObjects == null) {
			this.addObjects = new ArrayList<AddLogObject>();
		}
		this.addObjects.add(addObject);
	}
	
	/** Return the headers of the add object */
	public final String[] getHeaders()
	{
		if(this.size() == 0) {
			return new String[0];
		} else {
			return this.addObjects.get(0).getHeaders();
		}
	}


	/** Returns the values of each add object, newest first */
	public final ArrayList<String[]> getObjects()
	{
		if(this.size() == 0) {
			return new ArrayList<String[]>();
		} else {
			ArrayList<String[]> objects = new ArrayList<String[]>();

			// Walking from the last index backwards puts the most recently appended entry first,
			// e.g. entries A, B, C yield rows for C, B, A.
			for(int i= this.addObjects.size()-1; i>=0; i--) {
				objects.add(this.addObjects.get(i).getObjects());
			}		
			return objects;
		}
	}
}
