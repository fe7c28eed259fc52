/*
 * Keeps an ordered, mutable list of ProcessPanoramaImageLogObject entries and gives it to the
 * data-object framework as one multi-valued property. The framework reads the property as an
 * Object array and writes it back through Types.getTypedList. Other methods replace the whole
 * list, append one entry, clear it, or delete entries by row index. The table view takes its
 * header row from the first entry and returns one string row per entry, with the newest entry
 * first. The list field is public. setPropertyValue and delete both install a new list object, so
 * code holding the old reference no longer sees this object's contents.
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
 * Description: list of <b>process-panorama-image</b> objects.
 */

public final class ProcessPanoramaImageLogList implements I_DataObject
{
	
	private static final DataPropertyDefinition processPanoramaImageObjectProperty = new DataPropertyDefinition("process_panorama_image_object", "pr_pa_im_o", ProcessPanoramaImageLogObject.class.getCanonicalName(), true);
	
	private static final DataPropertyDefinition[] propertyDefinitions = { processPanoramaImageObjectProperty };
	
	public List<ProcessPanoramaImageLogObject> processPanoramaImageObjects;
	
	/**
	 * Each entry is copied through its copy constructor, so the lists and entries are independent,
	 * but each copied entry still shares its InfoLogObject with the source entry.
	 */
	public ProcessPanoramaImageLogList(ProcessPanoramaImageLogList l)
	{
		processPanoramaImageObjects = new ArrayList<ProcessPanoramaImageLogObject>(l.processPanoramaImageObjects.size());
		for (ProcessPanoramaImageLogObject processPanoramaImageObject : l.processPanoramaImageObjects)
		{
			processPanoramaImageObjects.add(new ProcessPanoramaImageLogObject(processPanoramaImageObject));
		}
	}
	
	public ProcessPanoramaImageLogList()
	{
		processPanoramaImageObjects = new ArrayList<ProcessPanoramaImageLogObject>();
	}
	
	/**
	 * The list is created first, so setProcessPanoramaImageObjects only clears an empty list
	 * before filling it; a null array makes this constructor throw.
	 */
	public ProcessPanoramaImageLogList(ProcessPanoramaImageLogObject[] processPanoramaImageObjects)
	{
		this.processPanoramaImageObjects = new ArrayList<ProcessPanoramaImageLogObject>();
		setProcessPanoramaImageObjects(processPanoramaImageObjects);
	}
	
	/**
	 * The list stays null until the initializer sets the property. size, clear, delete, getHeaders
	 * and getObjects all fail on a null list, whereas both setters create one when it is missing.
	 */
	public ProcessPanoramaImageLogList(I_DataObjectInitializer initializer) throws Exception { initializer.setPropertyValues(this); }
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if (propertyDefinition == processPanoramaImageObjectProperty)
			setter.setObjects(processPanoramaImageObjects.toArray());
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == processPanoramaImageObjectProperty)
		{
			Object[] auxObjects = getter.getObjects();
			// Swaps in the list built from the getter's objects rather than filling the current
			// one; the empty array argument names the element type.
			processPanoramaImageObjects = Types.getTypedList(auxObjects, new ProcessPanoramaImageLogObject[0]);
		}
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final ProcessPanoramaImageLogObject[] getProcessPanoramaImageObjects()
	{
		return processPanoramaImageObjects.toArray(new ProcessPanoramaImageLogObject[0]);
	}
	
	public final int size() { return getProcessPanoramaImageObjects().length; }
	
	public final void clear() { processPanoramaImageObjects.clear(); }
	
	/**
	 * rowsToDelete holds list indices as decimal strings, compared exactly. With five entries and
	 * ["0","4"], the entries at 1, 2 and 3 remain in their order. Unmatched strings such as "9" or
	 * " 2", and any repeats, change nothing. Indices count in list order, which is the reverse of
	 * the row order getObjects returns.
	 */
	public final void delete(ArrayList<String> rowsToDelete)
	{
		ArrayList<ProcessPanoramaImageLogObject> list = new ArrayList<ProcessPanoramaImageLogObject>();
		for (int i = 0; i < size(); i++)
		{
			if (!rowsToDelete.contains("" + i))
			{
				ProcessPanoramaImageLogObject obj = processPanoramaImageObjects.get(i);
				list.add(obj);
			}
		}
		// The kept entries form a new list that replaces the old one.
		processPanoramaImageObjects = list;
	}
	
	/**
	 * Clears the current list and refills it from the array, creating a list only when none
	 * exists. A null array throws RuntimeException, but null elements inside the array are not
	 * checked.
	 */
	public final void setProcessPanoramaImageObjects(ProcessPanoramaImageLogObject[] processPanoramaImageObjects)
	{
		if (processPanoramaImageObjects == null)
			throw new RuntimeException("The list of process-panorama-image objects cannot be null.");
		if (this.processPanoramaImageObjects == null)
			this.processPanoramaImageObjects = new ArrayList<ProcessPanoramaImageLogObject>();
		else
			this.processPanoramaImageObjects.clear();
		this.processPanoramaImageObjects.addAll(Arrays.asList(processPanoramaImageObjects));
	}
	
	/**
	 * Despite its name, this appends one entry to the end rather than replacing anything, and it
	 * refuses null.
	 */
	public final void setProcessPanoramaImageObject(ProcessPanoramaImageLogObject processPanoramaImageObject)
	{
		if (processPanoramaImageObject == null)
			throw new RuntimeException("The process-panorama-image object cannot be null.");
		if (this.processPanoramaImageObjects == null)
			this.processPanoramaImageObjects = new ArrayList<ProcessPanoramaImageLogObject>();
		this.processPanoramaImageObjects.add(processPanoramaImageObject);
	}
	
	public final String[] getHeaders()
	{
		// Only the first entry supplies headers, so all entries are expected to share one column
		// layout; an empty list gives an empty array.
		if (size() == 0)
			return new String[0];
		return processPanoramaImageObjects.get(0).getHeaders();
	}
	
	public final ArrayList<String[]> getObjects()
	{
		if (size() == 0)
			return new ArrayList<String[]>();
		ArrayList<String[]> objects = new ArrayList<String[]>();
		// Iterates from the last index down, so the newest entry is the first row: entries P, Q
		// added in that order give rows Q, P.
		for (int i = processPanoramaImageObjects.size() - 1; i >= 0; i--)
		{
			objects.add(processPanoramaImageObjects.get(i).getObjects());
		}
		return objects;
	}
	
}
