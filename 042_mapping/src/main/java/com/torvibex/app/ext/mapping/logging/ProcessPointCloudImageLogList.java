/*
 * Holds an ordered, mutable list of point-cloud image log entries and serves it two ways: to the
 * data-object framework as one list-valued property, and to a table view through getHeaders and
 * getObjects. The framework reads the list as an Object array. It writes the list back through
 * Types.getTypedList, which swaps in a new list instance. The typed setters instead clear and
 * refill the existing list, or append to it. Column names come from the first entry, and there is
 * one row per entry, with the last entry first. delete drops entries by their index written as a
 * decimal string.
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

public final class ProcessPointCloudImageLogList implements I_DataObject {
	/**
	 * Public and replaceable: delete and setPropertyValue assign a new list, so a reference taken
	 * from this field earlier may stop matching the object's contents.
	 */
	public List<ProcessPointCloudImageLogObject> processPointCloudImageObjects;

	/**
	 * Copies each entry through the entry's copy constructor, so the new list and its entries can
	 * change without touching the source. The entries' info objects are still shared, because that
	 * copy constructor keeps the same reference.
	 */
	public ProcessPointCloudImageLogList(ProcessPointCloudImageLogList processPointCloudImageLogList) {
		this.processPointCloudImageObjects = new ArrayList<ProcessPointCloudImageLogObject>(
				processPointCloudImageLogList.processPointCloudImageObjects.size());
		for (ProcessPointCloudImageLogObject processPointCloudImageLogObject : processPointCloudImageLogList.processPointCloudImageObjects) {
			this.processPointCloudImageObjects.add(new ProcessPointCloudImageLogObject(processPointCloudImageLogObject));
		}
	}

	public ProcessPointCloudImageLogList() {
		this.processPointCloudImageObjects = new ArrayList<ProcessPointCloudImageLogObject>();
	}	

	/**
	 * The list is created first so that setProcessPointCloudImageObjects has one to clear and
	 * fill; a null array makes that call throw RuntimeException.
	 */
	public ProcessPointCloudImageLogList(ProcessPointCloudImageLogObject[] processPointCloudImageObjects) {
		this.processPointCloudImageObjects = new ArrayList<ProcessPointCloudImageLogObject>();
		this.setProcessPointCloudImageObjects(processPointCloudImageObjects);
	}

	/**
	 * The list field is not assigned here and stays null unless the initializer supplies it, which
	 * is why both setters below create a list when they find null.
	 */
	public ProcessPointCloudImageLogList(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitionArray, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		// Definitions are compared by identity, so only the static instance declared below is
		// recognised; any other definition, even an equal one, throws PropertyNotFoundException.
		if (propertyDefinition == processPointCloudImageObjectDefinition) {
			propertyValueSetter.setObjects(this.processPointCloudImageObjects.toArray());
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == processPointCloudImageObjectDefinition) {
			this.processPointCloudImageObjects = Types.getTypedList(propertyValueGetter.getObjects(), new ProcessPointCloudImageLogObject[0]);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final ProcessPointCloudImageLogObject[] getProcessPointCloudImageObjects() {
		// Returns a new array each call; changing the array leaves the list alone, but its
		// elements are the same objects held in the list.
		return this.processPointCloudImageObjects.toArray(new ProcessPointCloudImageLogObject[0]);
	}

	public final int size(){
		// Equals the list's size, but each call first copies the whole list into an array.
		return this.getProcessPointCloudImageObjects().length;
	}

	public final void clear(){
		this.processPointCloudImageObjects.clear();
	}

	/**
	 * Keeps every entry whose index, written in decimal, is absent from toDelete. With four
	 * entries and toDelete ["1","3"], entries 0 and 2 remain, in that order. Strings such as "01",
	 * or indices out of range, match nothing, and a null toDelete throws NullPointerException.
	 */
	public final void delete(ArrayList<String> toDelete){
		ArrayList<ProcessPointCloudImageLogObject> copy = new ArrayList<ProcessPointCloudImageLogObject>();
		for (int i = 0; i < this.size(); i++) {
			if (!(toDelete.contains(""+i))) {
				copy.add(processPointCloudImageObjects.get(i));
			}
		}
		// Assigns a new list instead of editing in place, so earlier references to the field keep
		// the old contents.
		this.processPointCloudImageObjects = copy;
	}

	public final void setProcessPointCloudImageObjects(ProcessPointCloudImageLogObject[] processPointCloudImageObjects) {
		if (processPointCloudImageObjects == null) {
			throw new RuntimeException("The list of process-pointcloud-image objects cannot be null.");
		}
		if (this.processPointCloudImageObjects == null) {
			this.processPointCloudImageObjects = new ArrayList<ProcessPointCloudImageLogObject>();
		} else {
			// Clears the existing list in place, so anyone holding it sees the new contents;
			// elements of the array are not checked for null.
			this.processPointCloudImageObjects.clear();
		}
		this.processPointCloudImageObjects.addAll(Arrays.asList(processPointCloudImageObjects));
	}

	/**
	 * Appends one entry to the end, despite the singular setter name; existing entries stay.
	 */
	public final void setProcessPointCloudImageObject(ProcessPointCloudImageLogObject processPointCloudImageObject) {
		if (processPointCloudImageObject == null) {
			throw new RuntimeException("The process-pointcloud-image object cannot be null.");
		}
		if (this.processPointCloudImageObjects == null) {
			this.processPointCloudImageObjects = new ArrayList<ProcessPointCloudImageLogObject>();
		}
		this.processPointCloudImageObjects.add(processPointCloudImageObject);
	}

	public final String[] getHeaders(){
		if (this.size()==0){
			return new String[0];
		}else{
			// Column names are taken from the first entry only, so every entry is expected to
			// produce the same columns.
			return processPointCloudImageObjects.get(0).getHeaders();
		}
	}

	public final ArrayList<String[]> getObjects(){
		if (this.size()==0){
			return new ArrayList<String[]>();
		}else{
			ArrayList<String[]> objects = new ArrayList<String[]>();
			// Walks backwards, so the last entry becomes the first row: entries [a, b, c] give
			// rows c, b, a.
			for (int i=this.processPointCloudImageObjects.size()-1; i >= 0; i--){
				objects.add(processPointCloudImageObjects.get(i).getObjects());
			}
			return objects;
		}
	}

	private final static DataPropertyDefinition processPointCloudImageObjectDefinition = new DataPropertyDefinition("process_pointcloud_image_object", "pr_pc_im_o", ProcessPointCloudImageLogObject.class.getCanonicalName(), true);

	/**
	 * Must stay below the definition it lists, because static fields are initialised in textual
	 * order.
	 */
	private final static DataPropertyDefinition[] propertyDefinitionArray = new DataPropertyDefinition[] {
		processPointCloudImageObjectDefinition
	};
}
