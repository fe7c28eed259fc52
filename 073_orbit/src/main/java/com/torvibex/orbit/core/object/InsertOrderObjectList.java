/*
 * Keeps spatial objects in a list in the order they were added, and exposes them both through the
 * ObjectList operations and as a data object whose single property carries the whole list.
 * addObject replaces an entry with the same object id in place, while addNewObject appends without
 * any check, so ids can repeat if it is used. The list passed to the constructor or setList is
 * kept rather than copied, and getList and listObjects return it, so callers share one backing
 * list. sort reorders that list in place.
 */
package com.torvibex.orbit.core.object;

import com.torvibex.tool.Numbers;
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
import java.util.Collections;
import java.util.List;

/**
 * A simple implementation of ObjectList which keeps the objects in their insertion
 * order.
 */
public final class InsertOrderObjectList implements ObjectList {
	// Definition object
	private static final DataPropertyDefinition objectProperty = new DataPropertyDefinition("Object","o",SpatialInformationObject.class.getName(),true);
	// Property definitions
	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		objectProperty
	};
	
	// Object data
	private List<SpatialInformationObject> list;
	
	public InsertOrderObjectList(List<SpatialInformationObject> list) {
		// A null list becomes an empty ArrayList of capacity 50, so the field is non-null after
		// construction.
		if(list == null) list = new ArrayList<SpatialInformationObject>(50);
		setList(list);
		// list can be added changed but list cannot be totally removed
	}
	
	// Static
	
	public static InsertOrderObjectList create(int capacity) {
		return new InsertOrderObjectList(new ArrayList<SpatialInformationObject>(capacity));
	}
	
	public static I_DataObject newDataObject(I_DataObjectInitializer init) {
		// Starts from an empty list of capacity 0 and returns whatever the initializer's
		// setPropertyValues returns.
		return init.setPropertyValues(create(0));
	}
	
	// I_DataObject
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition dpd,I_PropertyValueSetter target) throws PropertyNotFoundException {
		if(dpd == objectProperty) {
			// Hands out an array snapshot, so later changes to the array do not reach the list.
			target.setObjects(list.toArray());
		}
		else throw new PropertyNotFoundException(dpd);
	}
	
	@Override
	public final void setPropertyValue(DataPropertyDefinition dpd,I_PropertyValueGetter source) throws PropertyNotFoundException,InvalidPropertyValueException {
		if(dpd == objectProperty) {
			list = Types.getTypedList(source.getObjects(),new SpatialInformationObject[] {});
		}
		else throw new PropertyNotFoundException(dpd);
	}

	// ObjectList
	
	@Override
	public final void addObject(SpatialInformationObject object) {
		if(object == null) throw new IllegalArgumentException("InsertOrderObjectList : Cannot add a null object");
		
		// Check
		int index = findObjectIndex(object.getObjectId());
		// Add
		if(index < 0) list.add(object);
		// Replace
		else list.set(index,object);
	}
	
	@Override
	public final void addNewObject(SpatialInformationObject object) {
		// Skips the id lookup that addObject does; the caller must know the id is not already
		// present.
		if(object == null) throw new IllegalArgumentException("InsertOrderObjectList : Cannot add a null object");
		// Add
		list.add(object);
	}
	
	@Override
	public final boolean removeObject(SpatialInformationObject object) {
		// Both calls use equals, and List.remove drops only the first match; the result reports
		// whether the object was present before removal.
		boolean contains = list.contains(object);
		list.remove(object);
		return contains;
	}

	@Override
	public final void removeObjectAt(int index) {
		// Later elements shift down by one, so saved indices past this point go stale.
		list.remove(index);
	}
	
	@Override
	public final void clearObjects() {
		list.clear();
	}
	
	@Override
	public final int getObjectCount() {
		return list.size();
	}
	
	@Override
	public final SpatialInformationObject getObject(int index) {
		return list.get(index);
	}
	
	@Override
	public final SpatialInformationObject[] getObjects() {
		return list.toArray(new SpatialInformationObject[] {});
	}

	@Override
	public final List<SpatialInformationObject> listObjects() {
		return list;
	}
	
	@Override
	public final int findObjectIndex(long objectId) {
		// Returns the first entry with the id, or -1 if none; with duplicate ids the later ones
		// are never found here.
		for(int i=0; i < list.size(); i++) {
			if(Numbers.equalsLong(list.get(i).getObjectId(),objectId))
				return i;
		}
		return -1;
	}
	
	@Override
	public final SpatialInformationObject findObject(long objectId) {
		int index = findObjectIndex(objectId);
		if(index < 0) return null;
		else return getObject(index);
	}
	
	@Override
	public final long getMinObjectId() {
		// An empty list returns 0, which is indistinguishable from a list whose smallest id is 0.
		if(list.size() == 0) return 0;
		long min = list.get(0).getObjectId();
		for(int i=1; i < list.size(); i++)
			min = Numbers.minLong(min,list.get(i).getObjectId());
		return min;
	}
	
	@Override
	public final long getMaxObjectId() {
		// An empty list returns 0, which is indistinguishable from a list whose largest id is 0.
		if(list.size() == 0) return 0;
		long max = list.get(0).getObjectId();
		for(int i=1; i < list.size(); i++)
			max = Numbers.maxLong(max,list.get(i).getObjectId());
		return max;
	}
	
	@Override
	public final ObjectList createEmptyCopy(int initialSize) {
		// Copies only the type, not the contents: the result is an empty list with the given
		// capacity.
		return create(initialSize);
	}

	// Properties

	public final List<SpatialInformationObject> getList() {
		return list;
	}

	public final void setList(List<SpatialInformationObject> list) {
		if(list == null) throw new IllegalArgumentException("InsertOrderObjectList : The list is null");
		this.list = list;
	}
	
	// Tool functions
	
	/** Sorts the list by object id and wraps it in a sorted list */
	public final SortedObjectList sort() {
		// This list itself is reordered, and the same list object is passed to SortedObjectList.
		Collections.sort(list,new ObjectIdComparator());
		return new SortedObjectList(list);
	}
	
	/** Returns a sub list */
	public final InsertOrderObjectList subList(int start,int count) {
		// Copies count elements starting at start, so start 2 with count 3 takes indices 2, 3 and
		// 4; a range past the end throws IndexOutOfBoundsException from get.
		List<SpatialInformationObject> subList = new ArrayList<SpatialInformationObject>(count);
		for(int i=0; i < count; i++)
			subList.add(list.get(start++));
		return new InsertOrderObjectList(subList);
	}
	
	/** Creates a copy of this list */
	public final InsertOrderObjectList copy() {
		// Shallow copy: the new list is separate, but it holds the same object instances.
		List<SpatialInformationObject> copyList = new ArrayList<SpatialInformationObject>(list.size());
		for(int i=0; i < list.size(); i++)
			copyList.add(list.get(i));
		return new InsertOrderObjectList(copyList);
	}
}
