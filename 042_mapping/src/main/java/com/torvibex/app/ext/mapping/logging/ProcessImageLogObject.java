/*
 * Holds one process-image log entry, made of three string fields plus an InfoLogObject. It exposes
 * them to the data-object framework as four named properties and renders them as one table row.
 * getHeaders and getObjects build parallel lists: three fixed columns first, then whatever the
 * InfoLogObject contributes. Column positions in the two arrays therefore line up as long as
 * info's own headers and values do. Property access matches definitions by identity against the
 * static instances held in propertyDefinitions.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * Description: storage of a <b>process-image</b> object.
 */

public final class ProcessImageLogObject implements I_DataObject
{
	
	private static final DataPropertyDefinition infoProperty = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
	private static final DataPropertyDefinition originalImagesProperty = new DataPropertyDefinition("original_images", "or_im", "9", false);
	private static final DataPropertyDefinition processedImagesProperty = new DataPropertyDefinition("processed_images", "pr_im", "9", false);
	private static final DataPropertyDefinition descriptionProperty = new DataPropertyDefinition("description", "des", "9", false);
	
	/**
	 * This array is what getPropertyDefinitions reports, so a property left out here is never
	 * offered to the framework even if the getters and setters handle it.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = { infoProperty, originalImagesProperty, processedImagesProperty, descriptionProperty };
	
	private InfoLogObject info;
	private String originalImages;
	private String processedImages;
	private String description;
	
	/**
	 * Copies field by field; the strings are immutable, but the InfoLogObject is shared with p
	 * rather than duplicated.
	 */
	public ProcessImageLogObject(ProcessImageLogObject p)
	{
		info = p.info;
		originalImages = p.originalImages;
		processedImages = p.processedImages;
		description = p.description;
	}
	
	/**
	 * A fresh InfoLogObject is built from name; the other arguments are stored as given, nulls
	 * included.
	 */
	public ProcessImageLogObject(String name, String originalImages, String processedImages, String description)
	{
		info = new InfoLogObject(name);
		this.originalImages = originalImages;
		this.processedImages = processedImages;
		this.description = description;
	}
	
	/**
	 * All fields start null and get values only as the initializer sets each property; getHeaders
	 * and getObjects dereference info, so info must be set before they run.
	 */
	public ProcessImageLogObject(I_DataObjectInitializer initializer) throws Exception { initializer.setPropertyValues(this); }
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if (propertyDefinition == infoProperty)
			setter.setObject(info);
		else if (propertyDefinition == originalImagesProperty)
			setter.setString(originalImages);
		else if (propertyDefinition == processedImagesProperty)
			setter.setString(processedImages);
		else if (propertyDefinition == descriptionProperty)
			setter.setString(description);
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// The cast needs the getter to supply an InfoLogObject; any other type raises
		// ClassCastException here.
		if (propertyDefinition == infoProperty)
			info = (InfoLogObject) getter.getObject();
		else if (propertyDefinition == originalImagesProperty)
			originalImages = getter.getString();
		else if (propertyDefinition == processedImagesProperty)
			processedImages = getter.getString();
		else if (propertyDefinition == descriptionProperty)
			description = getter.getString();
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final InfoLogObject getInfo()
	{
		return info;
	}
	
	public final String getOriginalImages()
	{
		return originalImages;
	}
	
	public final String getProcessedImages()
	{
		return processedImages;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	/**
	 * The three fixed headers match, in order, originalImages, processedImages and description in
	 * getObjects.
	 */
	public final String[] getHeaders()
	{
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("Original");
		headers.add("Processed");
		headers.add("Description");
		String[] auxHeaders = info.getHeaders();
		for (int i = 0; i < auxHeaders.length; i++)
		{
			headers.add(auxHeaders[i]);
		}
		return headers.toArray(new String[0]);
	}
	
	public final String[] getObjects()
	{
		ArrayList<String> objects = new ArrayList<String>();
		objects.add(originalImages);
		// Unlike the other two columns, processedImages is not copied as is. It is passed to
		// Numbers.getInteger with 0 as the second argument, and the returned int is printed in
		// decimal, so this column always holds a whole number.
		objects.add("" + Numbers.getInteger(processedImages, 0));
		objects.add(description);
		// The info values follow the fixed columns, in info's own order, just as its headers do in
		// getHeaders.
		String[] auxObjects = info.getObjects();
		for (int i = 0; i < auxObjects.length; i++)
		{
			objects.add(auxObjects[i]);
		}
		return objects.toArray(new String[0]);
	}
	
}
