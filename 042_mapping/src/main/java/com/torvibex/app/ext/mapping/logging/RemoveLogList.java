/*
 * Manages an ordered, mutable list of removal log entries, readable and writable by the
 * data-object framework as one list-valued property and renderable as a table. Framework writes
 * replace the list instance via Types.getTypedList, while the typed setters modify the current
 * list. getHeaders borrows the first entry's columns, and getObjects emits one row per entry in
 * reverse list order. delete filters entries by their decimal index strings.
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

public final class RemoveLogList implements I_DataObject {
	/**
	 * Public field whose instance changes on delete and on framework writes, so callers should not
	 * keep a reference to it.
	 */
	public List<RemoveLogObject> removeObjects;

	/**
	 * Copies each entry through RemoveLogObject's copy constructor; the lists are independent, but
	 * the entries still share their info objects.
	 */
	public RemoveLogList(RemoveLogList removeLogList) {
		this.removeObjects = new ArrayList<RemoveLogObject>(
				removeLogList.removeObjects.size());
		for (RemoveLogObject removeLogObject : removeLogList.removeObjects) {
			this.removeObjects.add(new RemoveLogObject(removeLogObject));
		}
	}

	public RemoveLogList() {
		this.removeObjects = new ArrayList<RemoveLogObject>();
	}	

	public RemoveLogList(RemoveLogObject[] removeObjects) {
		this.removeObjects = new ArrayList<RemoveLogObject>();
		// Relies on the list created just above; a null array makes this call throw
		// RuntimeException.
		this.setRemoveObjects(removeObjects);
	}

	/**
	 * The list field is left null unless the initializer supplies the property, which is why both
	 * setters create a list on null.
	 */
	public RemoveLogList(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitionArray, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		// Only the static definition below matches, by identity; other definitions throw
		// PropertyNotFoundException.
		if (propertyDefinition == removeObjectDefinition) {
			propertyValueSetter.setObjects(this.removeObjects.toArray());
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == removeObjectDefinition) {
			this.removeObjects = Types.getTypedList(propertyValueGetter.getObjects(), new RemoveLogObject[0]);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final RemoveLogObject[] getRemoveObjects() {
		return this.removeObjects.toArray(new RemoveLogObject[0]);
	}

	public final int size(){
		// Matches the list's size, computed by copying the list into an array on each call.
		return this.getRemoveObjects().length;
	}

	public final void clear(){
		this.removeObjects.clear();
	}

	/**
	 * Each index is compared as its decimal string. With entries 0 to 4 and toDelete
	 * ["2","4","9"], entries 0, 1 and 3 remain; "9" matches nothing, and neither would "02".
	 */
	public final void delete(ArrayList<String> toDelete){
		ArrayList<RemoveLogObject> copy = new ArrayList<RemoveLogObject>();
		for (int i = 0; i < this.size(); i++) {
			if (!(toDelete.contains(""+i))) {
				copy.add(removeObjects.get(i));
			}
		}
		// The field now points at a new list; the previous list object is left unchanged.
		this.removeObjects = copy;
	}

	public final void setRemoveObjects(RemoveLogObject[] removeObjects) {
		if (removeObjects == null) {
			throw new RuntimeException("The list of remove objects cannot be null.");
		}
		if (this.removeObjects == null) {
			this.removeObjects = new ArrayList<RemoveLogObject>();
		} else {
			// In-place clear, so holders of the current list see the new contents; null elements
			// in the array are not rejected.
			this.removeObjects.clear();
		}
		this.removeObjects.addAll(Arrays.asList(removeObjects));
	}

	/**
	 * Adds one entry to the end rather than replacing the list.
	 */
	public final void setRemoveObject(RemoveLogObject removeObject) {
		if (removeObject == null) {
			throw new RuntimeException("The remove object cannot be null.");
		}
		if (this.removeObjects == null) {
			this.removeObjects = new ArrayList<RemoveLogObject>();
		}
		this.removeObjects.add(removeObject);
	}

	public final String[] getHeaders(){
		if (this.size()==0){
			return new String[0];
		}else{
			// The first entry decides the columns for the whole table.
			return removeObjects.get(0).getHeaders();
		}
	}

	public final ArrayList<String[]> getObjects(){
		if (this.size()==0){
			return new ArrayList<String[]>();
		}else{
			ArrayList<String[]> objects = new ArrayList<String[]>();
			// Iterates from the end, so the most recently appended entry is the first row.
			for (int i=this.removeObjects.size()-1; i >= 0; i--){
				objects.add(removeObjects.get(i).getObjects());
			}
			return objects;
		}
	}

	private final static DataPropertyDefinition removeObjectDefinition = new DataPropertyDefinition("remove_object", "remove_o", RemoveLogObject.class.getCanonicalName(), true);

	/**
	 * Must stay below the definition it lists, because static fields are initialised in textual
	 * order.
	 */
	private final static DataPropertyDefinition[] propertyDefinitionArray = new DataPropertyDefinition[] {
		removeObjectDefinition
	};
}
