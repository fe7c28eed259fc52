/*
 * Keeps an ordered, mutable list of processed log entries and serves it to the data-object
 * framework as one list-valued property and to a table view as headers plus rows. Framework writes
 * go through Types.getTypedList and replace the list instance, while the typed setters clear and
 * refill, or append to, the existing list. Headers come from the first entry, rows are emitted
 * from the last entry back to the first, and delete removes entries by decimal index strings.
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

public final class ProcessedLogList implements I_DataObject {
	/**
	 * Public and replaceable: delete and setPropertyValue assign a new list, so an earlier
	 * reference may no longer reflect the contents.
	 */
	public List<ProcessedLogObject> processedObjects;

	/**
	 * Each entry is copied through its copy constructor, so the lists are independent; the info
	 * objects inside the entries remain shared.
	 */
	public ProcessedLogList(ProcessedLogList processedLogList) {
		this.processedObjects = new ArrayList<ProcessedLogObject>(
				processedLogList.processedObjects.size());
		for (ProcessedLogObject processedLogObject : processedLogList.processedObjects) {
			this.processedObjects.add(new ProcessedLogObject(processedLogObject));
		}
	}

	public ProcessedLogList() {
		this.processedObjects = new ArrayList<ProcessedLogObject>();
	}	

	public ProcessedLogList(ProcessedLogObject[] processedObjects) {
		this.processedObjects = new ArrayList<ProcessedLogObject>();
		// The list exists before this call, so the setter clears an empty list and fills it; a
		// null array throws RuntimeException.
		this.setProcessedObjects(processedObjects);
	}

	/**
	 * The field stays null unless the initializer supplies the property; the setters below handle
	 * that by creating a list.
	 */
	public ProcessedLogList(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitionArray, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		// Identity comparison: only the static definition below matches, and any other definition
		// throws PropertyNotFoundException.
		if (propertyDefinition == processedObjectDefinition) {
			propertyValueSetter.setObjects(this.processedObjects.toArray());
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == processedObjectDefinition) {
			this.processedObjects = Types.getTypedList(propertyValueGetter.getObjects(), new ProcessedLogObject[0]);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final ProcessedLogObject[] getProcessedObjects() {
		return this.processedObjects.toArray(new ProcessedLogObject[0]);
	}

	public final int size(){
		// Same value as the list's size, obtained by copying the list into a new array on every
		// call.
		return this.getProcessedObjects().length;
	}

	public final void clear(){
		this.processedObjects.clear();
	}

	/**
	 * Index i survives only if the string form of i is absent from toDelete. For example, three
	 * entries with toDelete ["0"] leave the old entries 1 and 2, which become indices 0 and 1.
	 * "00" matches nothing.
	 */
	public final void delete(ArrayList<String> toDelete){
		ArrayList<ProcessedLogObject> copy = new ArrayList<ProcessedLogObject>();
		for (int i = 0; i < this.size(); i++) {
			if (!(toDelete.contains(""+i))) {
				copy.add(processedObjects.get(i));
			}
		}
		// A fresh list replaces the field rather than the old one being edited.
		this.processedObjects = copy;
	}

	public final void setProcessedObjects(ProcessedLogObject[] processedObjects) {
		if (processedObjects == null) {
			throw new RuntimeException("The list of processed objects cannot be null.");
		}
		if (this.processedObjects == null) {
			this.processedObjects = new ArrayList<ProcessedLogObject>();
		} else {
			// Clearing in place means any holder of the current list sees the refill; null
			// elements in the array are added as they are.
			this.processedObjects.clear();
		}
		this.processedObjects.addAll(Arrays.asList(processedObjects));
	}

	/**
	 * Appends a single entry to the end and keeps existing ones; only the argument itself is
	 * checked for null.
	 */
	public final void setProcessedObject(ProcessedLogObject processedObjects) {
		if (processedObjects == null) {
			throw new RuntimeException("The processed object cannot be null.");
		}
		if (this.processedObjects == null) {
			this.processedObjects = new ArrayList<ProcessedLogObject>();
		}
		this.processedObjects.add(processedObjects);
	}

	public final String[] getHeaders(){
		if (this.size()==0){
			return new String[0];
		}else{
			// Only the first entry supplies column names, on the assumption that all entries share
			// one layout.
			return processedObjects.get(0).getHeaders();
		}
	}

	public final ArrayList<String[]> getObjects(){
		if (this.size()==0){
			return new ArrayList<String[]>();
		}else{
			ArrayList<String[]> objects = new ArrayList<String[]>();
			// Reverse walk: entries [a, b, c] produce rows c, b, a.
			for (int i=this.processedObjects.size()-1; i >= 0; i--){
				objects.add(processedObjects.get(i).getObjects());
			}
			return objects;
		}
	}

	private final static DataPropertyDefinition processedObjectDefinition = new DataPropertyDefinition("processed_object", "pro_o", ProcessedLogObject.class.getCanonicalName(), true);

	/**
	 * Must stay below the definition it lists, because static fields are initialised in textual
	 * order.
	 */
	private final static DataPropertyDefinition[] propertyDefinitionArray = new DataPropertyDefinition[] {
		processedObjectDefinition
	};
}
