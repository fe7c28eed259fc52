/*
 * Holds one panorama-processing log entry, made of four string fields plus an InfoLogObject. It
 * exposes them to the data-object framework as five named properties and renders them as one table
 * row. getHeaders and getObjects build parallel lists: four fixed columns first, then the
 * InfoLogObject's own entries. Header and value positions therefore line up as long as info's
 * headers and values do. Property access matches definitions by identity against the static
 * instances in propertyDefinitions, so only those exact objects are accepted.
 */
package com.torvibex.app.ext.mapping.logging;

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
 * Description: storage of a <b>process-panorama-image</b> object.
 */

public final class ProcessPanoramaImageLogObject implements I_DataObject
{
	
	private static final DataPropertyDefinition infoProperty = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
	private static final DataPropertyDefinition orthoCrsProperty = new DataPropertyDefinition("ortho_crs", "or_crs", "9", false);
	private static final DataPropertyDefinition pixelSizeProperty = new DataPropertyDefinition("pixel_size", "pi_si", "9", false);
	private static final DataPropertyDefinition orthoRadiusProperty = new DataPropertyDefinition("ortho_radius", "or_ra", "9", false);
	private static final DataPropertyDefinition cameraHeightProperty = new DataPropertyDefinition("camera_height", "ca_he", "9", false);
	
	/**
	 * getPropertyDefinitions reports exactly this array, so a property left out here is never
	 * offered to the framework even if the getters and setters handle it.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = { infoProperty, orthoCrsProperty, pixelSizeProperty, orthoRadiusProperty, cameraHeightProperty };
	
	private InfoLogObject info;
	private String orthoCRS;
	private String pixelSize;
	private String orthoRadius;
	private String cameraHeight;
	
	/**
	 * Copies field by field; the strings are immutable, but the InfoLogObject is shared with p
	 * instead of duplicated.
	 */
	public ProcessPanoramaImageLogObject(ProcessPanoramaImageLogObject p)
	{
		info = p.info;
		orthoCRS = p.orthoCRS;
		pixelSize = p.pixelSize;
		orthoRadius = p.orthoRadius;
		cameraHeight = p.cameraHeight;
	}
	
	/**
	 * A fresh InfoLogObject is built from name; the four strings are stored exactly as given,
	 * nulls included, with no parsing or checking.
	 */
	public ProcessPanoramaImageLogObject(String name, String orthoCRS, String pixelSize, String orthoRadius, String cameraHeight)
	{
		info = new InfoLogObject(name);
		this.orthoCRS = orthoCRS;
		this.pixelSize = pixelSize;
		this.orthoRadius = orthoRadius;
		this.cameraHeight = cameraHeight;
	}
	
	/**
	 * Every field starts null and is filled only as the initializer sets each property; getHeaders
	 * and getObjects dereference info, so info must be set before they run.
	 */
	public ProcessPanoramaImageLogObject(I_DataObjectInitializer initializer) throws Exception { initializer.setPropertyValues(this); }
	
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
		else if (propertyDefinition == orthoCrsProperty)
			setter.setString(orthoCRS);
		else if (propertyDefinition == pixelSizeProperty)
			setter.setString(pixelSize);
		else if (propertyDefinition == orthoRadiusProperty)
			setter.setString(orthoRadius);
		else if (propertyDefinition == cameraHeightProperty)
			setter.setString(cameraHeight);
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
		else if (propertyDefinition == orthoCrsProperty)
			orthoCRS = getter.getString();
		else if (propertyDefinition == pixelSizeProperty)
			pixelSize = getter.getString();
		else if (propertyDefinition == orthoRadiusProperty)
			orthoRadius = getter.getString();
		else if (propertyDefinition == cameraHeightProperty)
			cameraHeight = getter.getString();
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final InfoLogObject getInfo()
	{
		return info;
	}
	
	public final String getOrthoCRS()
	{
		return orthoCRS;
	}
	
	public final String getPixelSize()
	{
		return pixelSize;
	}
	
	public final String getOrthoRadius()
	{
		return orthoRadius;
	}
	
	public final String getCameraHeight()
	{
		return cameraHeight;
	}
	
	/**
	 * The four fixed headers match, in order, orthoCRS, pixelSize, orthoRadius and cameraHeight in
	 * getObjects.
	 */
	public final String[] getHeaders()
	{
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("Ortho CRS");
		headers.add("Pixel Size");
		headers.add("Ortho Radius");
		headers.add("Camera Height");
		String[] auxHeaders = info.getHeaders();
		for (int i = 0; i < auxHeaders.length; i++)
		{
			headers.add(auxHeaders[i]);
		}
		return headers.toArray(new String[0]);
	}
	
	/**
	 * All four fields go into the row verbatim, with no numeric conversion. A null field therefore
	 * appears as a null element in the returned array.
	 */
	public final String[] getObjects()
	{
		ArrayList<String> objects = new ArrayList<String>();
		objects.add(orthoCRS);
		objects.add(pixelSize);
		objects.add(orthoRadius);
		objects.add(cameraHeight);
		// The info values follow the fixed columns, in the same order info uses for its headers in
		// getHeaders.
		String[] auxObjects = info.getObjects();
		for (int i = 0; i < auxObjects.length; i++)
		{
			objects.add(auxObjects[i]);
		}
		return objects.toArray(new String[0]);
	}
	
}
