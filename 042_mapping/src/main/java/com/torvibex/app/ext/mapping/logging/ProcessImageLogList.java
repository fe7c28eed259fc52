/*
 * Keeps an ordered, mutable list of ProcessImageLogObject entries and gives it to the data-object
 * framework as one multi-valued property, read out as an Object array and written back through
 * Types.getTypedList. Other methods replace the whole list, append, clear, or delete by row index.
 * The table view takes headers from the first entry and builds one string row per entry, newest
 * first. The list field is public, and both setPropertyValue and delete swap in a new list, so a
 * reference taken earlier stops reflecting this object.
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
 * Description: list of <b>process-image</b> objects.
 */

public final class ProcessImageLogList implements I_DataObject
{
	
	private static final DataPropertyDefinition processImageObjectProperty = new DataPropertyDefinition("process_image_object", "pr_im_o", ProcessImageLogObject.class.getCanonicalName(), true);
	
	private static final DataPropertyDefinition[] propertyDefinitions = { processImageObjectProperty };
	
	public List<ProcessImageLogObject> processImageObjects;
	
	/**
	 * Each entry goes through its own copy constructor, so the new list and its entries are
	 * separate objects, but every copied entry still shares its InfoLogObject with the original.
	 */
	public ProcessImageLogList(ProcessImageLogList l)
	{
		processImageObjects = new ArrayList<ProcessImageLogObject>(l.processImageObjects.size());
		for (ProcessImageLogObject processImageObject : l.processImageObjects)
		{
			processImageObjects.add(new ProcessImageLogObject(processImageObject));
		}
	}
	
	public ProcessImageLogList()
	{
		processImageObjects = new ArrayList<ProcessImageLogObject>();
	}
	
	public ProcessImageLogList(ProcessImageLogObject[] processImageObjects)
	{
		this.processImageObjects = new ArrayList<ProcessImageLogObject>();
		setProcessImageObjects(processImageObjects);
	}
	
	/**
	 * The list stays null until the initializer sets the property; size, clear, delete, getHeaders
	 * and getObjects fail on a null list, while the two setters create one when it is missing.
	 */
	public ProcessImageLogList(I_DataObjectInitializer initializer) throws Exception { initializer.setPropertyValues(this); }
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if (propertyDefinition == processImageObjectProperty)
			setter.setObjects(processImageObjects.toArray());
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == processImageObjectProperty)
		{
			Object[] auxObjects = getter.getObjects();
			// Replaces the list reference instead of refilling the existing list; the empty array
			// argument names the element type.
			processImageObjects = Types.getTypedList(auxObjects, new ProcessImageLogObject[0]);
		}
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final ProcessImageLogObject[] getProcessImageObjects()
	{
		return processImageObjects.toArray(new ProcessImageLogObject[0]);
	}
	
	public final int size() { return getProcessImageObjects().length; }
	
	public final void clear() { processImageObjects.clear(); }
	
	/**
	 * rowsToDelete holds list indices as decimal strings matched exactly. With four entries and
	 * ["1","3"], the entries at 0 and 2 survive in their order. Strings that match no index, such
	 * as "7" or "01", are ignored, and so are duplicates. Indices follow list order, not the
	 * reversed order that getObjects produces.
	 */
	public final void delete(ArrayList<String> rowsToDelete)
	{
		ArrayList<ProcessImageLogObject> list = new ArrayList<ProcessImageLogObject>();
		for (int i = 0; i < size(); i++)
		{
			if (!rowsToDelete.contains("" + i))
			{
				ProcessImageLogObject obj = processImageObjects.get(i);
				list.add(obj);
			}
		}
		// The old list is replaced by a new one, not edited in place.
		processImageObjects = list;
	}
	
	public final void setProcessImageObjects(ProcessImageLogObject[] processImageObjects)
	{
		// The contents are replaced in place: the existing list is cleared and refilled from the
		// array, and a list is created only when none exists yet. A null array is rejected, but
		// null elements inside it are not checked.
		if (processImageObjects == null)
			throw new RuntimeException("The list of process-image objects cannot be null.");
		if (this.processImageObjects == null)
			this.processImageObjects = new ArrayList<ProcessImageLogObject>();
		else
			this.processImageObjects.clear();
		this.processImageObjects.addAll(Arrays.asList(processImageObjects));
	}
	
	/**
	 * Appends to the end instead of replacing, so repeated calls grow the list; a null entry is
	 * refused.
	 */
	public final void setProcessImageObject(ProcessImageLogObject processImageObject)
	{
		if (processImageObject == null)
			throw new RuntimeException("The process-image object cannot be null.");
		if (this.processImageObjects == null)
			this.processImageObjects = new ArrayList<ProcessImageLogObject>();
		this.processImageObjects.add(processImageObject);
	}
	
	public final String[] getHeaders()
	{
		// Headers come from the first entry only, so all entries are expected to share one column
		// layout; an empty list yields an empty array.
		if (size() == 0)
			return new String[0];
		return processImageObjects.get(0).getHeaders();
	}
	
	public final ArrayList<String[]> getObjects()
	{
		if (size() == 0)
			return new ArrayList<String[]>();
		ArrayList<String[]> objects = new ArrayList<String[]>();
		// Walks backward so the most recently appended entry comes first: entries A, B, C added in
		// that order give rows C, B, A.
		for (int i = processImageObjects.size() - 1; i >= 0; i--)
		{
			objects.add(processImageObjects.get(i).getObjects());
		}
		return objects;
	}
	
}
