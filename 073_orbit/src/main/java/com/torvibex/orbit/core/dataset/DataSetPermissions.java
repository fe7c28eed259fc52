package com.torvibex.orbit.core.dataset;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents a set of manipulation permissions on a dataset.
 * Permissions indicate whether a user can change the structure of the data,
 * its content, and the way it is displayed.
 */
public final class DataSetPermissions
	implements I_DataObject
{
	/**
	 * No editing allowed.
	 */
	public static final DataSetPermissions NO_EDITING = new DataSetPermissions(false, false, false);
	
	/**
	 * Content editing allowed, not structure nor display editing.
	 */
	public static final DataSetPermissions CONTENT_EDITING = new DataSetPermissions(false, true, false);
	
	/**
	 * Content and display editing allowed, not structure editing.
	 */
	public static final DataSetPermissions DISPLAY_EDITING = new DataSetPermissions(false, true, true);
	
	/**
	 * Display (hence legend) editing allowed, not content nor structure editing.
	 */
	public static final DataSetPermissions LEGEND_EDITING = new DataSetPermissions(false, false, true);
	
	/**
	 * Full editing allowed.
	 */
	public static final DataSetPermissions FULL_EDITING = new DataSetPermissions(true,  true,  true);
	/**
	 * FULL is the same instance as FULL_EDITING, not a separate object.
	 */
	public static final DataSetPermissions FULL = FULL_EDITING;
	
	/* Static value definitions */
	
	private static final DataPropertyDefinition structureDefinition =
		new DataPropertyDefinition(
			"Structure",
			"s",
			"1",
			false
		);
	
	private static final DataPropertyDefinition contentDefinition =
		new DataPropertyDefinition(
			"Content",
			"c",
			"1",
			false
		);
	
	private static final DataPropertyDefinition displayDefinition =
		new DataPropertyDefinition(
			"Display",
			"d",
			"1",
			false
		);
	
	/**
	 * Property lookup compares against these instances with ==. Each entry here needs a matching
	 * branch in getPropertyValue and setPropertyValue.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions =
	{
		structureDefinition,
		contentDefinition,
		displayDefinition
	};
	
	/* Property values */
	
	private boolean structureEditable;  // TRUE if structure editing is allowed.
	/**
	 * No setters are defined, so these flags change only through setPropertyValue.
	 */
	private boolean contentEditable;    // TRUE if content editing is allowed.
	private boolean displayEditable;    // TRUE if display editing is allowed.
	
	/**
	 * Create a new object of type DataSetPermissions.
	 * @param structureEditable Whether structure editing is allowed.
	 * @param contentEditable Whether content editing is allowed.
	 * @param displayEditable Whether display editing is allowed.
	 */
	public DataSetPermissions(
		boolean structureEditable,
		boolean contentEditable,
		boolean displayEditable)
	{
		// The constants above are shared instances. Calling setPropertyValue on one of them
		// changes it for every holder of that constant.
		this.structureEditable = structureEditable;
		this.contentEditable   = contentEditable;
		this.displayEditable   = displayEditable;
	}
	
	/**
	 * Create a new data object.<br>
	 * See {@link com.torvibex.tool.dataobject.I_DataObjectFactory}.
	 */
	public static I_DataObject newDataObject(
		I_DataObjectInitializer initializer)
	{
		// A fresh instance is used, not NO_EDITING, so the initializer's writes never alter the
		// shared constants.
		return initializer.setPropertyValues(
			new DataSetPermissions(false,false,false));
	}
	
	/**
	 * Get all definitions for the properties of this object.<br>
	 * See {@link I_DataObject#getPropertyDefinitions()}.
	 */
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, DataSetPermissions.propertyDefinitions, null, null);
	}
	
	/**
	 * Get the value of a property of this object.<br>
	 * See {@link I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, I_PropertyValueSetter)}.
	 */
	@Override
	public final void getPropertyValue(
		DataPropertyDefinition definition,
		I_PropertyValueSetter  setter)
	throws
		PropertyNotFoundException
	{
		// Definitions are matched by identity. A distinct but equal definition raises
		// PropertyNotFoundException.
		if(definition == DataSetPermissions.structureDefinition)
		{
			setter.setBoolean(this.structureEditable);
		}
		else
		if(definition == DataSetPermissions.contentDefinition)
		{
			setter.setBoolean(this.contentEditable);
		}
		else
		if(definition == DataSetPermissions.displayDefinition)
		{
			setter.setBoolean(this.displayEditable);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}
	
	/**
	 * Set the value of a property of this object.<br>
	 * See {@link I_DataObject#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, I_PropertyValueGetter)}.
	 */
	@Override
	public final void setPropertyValue(
		DataPropertyDefinition definition,
		I_PropertyValueGetter  getter)
	throws
		PropertyNotFoundException,
		InvalidPropertyValueException
	{
		if(definition == DataSetPermissions.structureDefinition)
		{
			this.structureEditable = getter.getBoolean();
		}
		else
		if(definition == DataSetPermissions.contentDefinition)
		{
			this.contentEditable = getter.getBoolean();
		}
		else
		if(definition == DataSetPermissions.displayDefinition)
		{
			this.displayEditable = getter.getBoolean();
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}
	
	/**
	 * Indicate whether the dataset allows structure editing.
	 * @return True if the dataset allows structure editing.
	 */
	public final boolean isStructureEditable()
	{
		return(this.structureEditable);
	}
	
	/**
	 * Indicate whether the dataset allows content editing.
	 * @return True if the dataset allows content editing.
	 */
	public final boolean isContentEditable()
	{
		return(this.contentEditable);
	}
	
	/**
	 * Indicate whether the dataset allows display editing.
	 * @return True if the dataset allows display editing.
	 */
	public final boolean isDisplayEditable()
	{
		return(this.displayEditable);
	}
	
	/**
	 * Get a string description of an object of type DataSetPermissions.
	 * @return String description of this object.
	 */
	@Override
	public final String toString()
	{
		// equals is not overridden. Two instances with the same three flags are equal only if they
		// are the same object, and this string is one way to compare them by value.
		return(
			"[DataSetPermissions:structure="
			+this.structureEditable
			+",content="
			+this.contentEditable
			+",display="
			+this.displayEditable
			+"]");
	}

}
