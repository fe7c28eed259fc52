package com.torvibex.orbit.core.dataset;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents the location of a data set.
 * A data set location tells where the data set of interest is truly stored, whether
 * locally or remotely.
 */
public final class DataSetLocation
	implements I_DataObject
{
	/**
	 * Value for local datasets.
	 * A local host dataset is a dataset that is manipulated directly on the system.
	 */
	public static final String LOCAL = "LOCAL";
	
	/**
	 * Value for EOS datasets.
	 */
	public static final String EOS = "EOS";
	
	/**
	 * Value for IOS datasets.
	 */
	public static final String IOS = "IOS";
	
	/**
	 * Value for DataSets coming from a distant Web Map Service. (See OGC.)
	 */
	public static final String WMS = "WMS";
	
	/**
	 * Value for DataSets coming from a distant Web Feature Service. (See OGC.)
	 */
	public static final String WFS = "WFS";
	
	/**
	 * Value for DataSets coming from a distant Web Map Tile Service. (See OGC.)
	 */
	public static final String WMTS = "WMTS";
	
	/**
	 * Value for DataSets defined within a context.
	 */
	public static final String CONTEXT_SHARE = "CSH";
	
	/* Static value definitions */
	
	private static final DataPropertyDefinition typeDefinition =
		new DataPropertyDefinition(
			"Type",
			"t",
			"9",
			false
		);
	
	private static final DataPropertyDefinition locationDefinition =
		new DataPropertyDefinition(
			"Location",
			"l",
			"9",
			false
		);
	
	private static final DataPropertyDefinition userNameDefinition =
		new DataPropertyDefinition(
			"UserName",
			"n",
			"9",
			false
		);
	
	/**
	 * Property lookup compares against these instances with ==. Each entry here needs a matching
	 * branch in getPropertyValue and setPropertyValue.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions =
	{
		typeDefinition,
		locationDefinition,
		userNameDefinition
	};
	
	/* Property values */
	
	private String type;
	private String location;
	private String userName;
	
	/**
	 * Create a new DataSetLocation.
	 * @param type The type (e.g. LOCAL, EOS or IOS). May not be null.
	 * @param location The location (defined externally). May be null only for local datasets.
	 * @param userName The user name.
	 */
	public DataSetLocation(
		String type,
		String location,
		String userName)
	{
		if(type == null)
		{
			throw new IllegalArgumentException(
				"DataSetLocation : Dataset location type may not be null");
		}
		
		// This test is case-sensitive, while isLocal ignores case. A type "local" with a null
		// location is rejected here even though isLocal would return true.
		if((location == null) && !type.equals(DataSetLocation.LOCAL))
		{
			throw new IllegalArgumentException(
				"DataSetLocation : Dataset location may not be null for non-local "
				+"datasets");
		}
		
		this.type     = type;
		this.location = location;
		
		this.setUserName(userName);
	}
	
	/**
	 * Create a new data object.<br>
	 * See {@link com.torvibex.tool.dataobject.I_DataObjectFactory}.
	 */
	public static I_DataObject newDataObject(
		I_DataObjectInitializer initializer)
	{
		// LOCAL with a null location is the only combination that passes the constructor checks
		// without data. The initializer then overwrites the fields.
		return initializer.setPropertyValues(new DataSetLocation(DataSetLocation.LOCAL,null,null));
	}
	
	/**
	 * Get all definitions for the properties of this object.<br>
	 * See {@link com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()}.
	 */
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, DataSetLocation.propertyDefinitions, null, null);
	}
	
	/**
	 * Get the value of a property of this object.<br>
	 * See {@link com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, I_PropertyValueSetter)}.
	 */
	@Override
	public final void getPropertyValue(
		DataPropertyDefinition definition,
		I_PropertyValueSetter  setter)
	throws
		PropertyNotFoundException
	{
		if(definition == DataSetLocation.typeDefinition)
		{
			setter.setString(this.type);
		}
		else
		if(definition == DataSetLocation.locationDefinition)
		{
			setter.setString(this.location);
		}
		else
		if(definition == DataSetLocation.userNameDefinition)
		{
			setter.setString(this.userName);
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
		// Values are stored as read. The constructor's rules on a null type or null non-local
		// location are not applied again here.
		if(definition == DataSetLocation.typeDefinition)
		{
			this.type = getter.getString();
		}
		else
		if(definition == DataSetLocation.locationDefinition)
		{
			this.location = getter.getString();
		}
		else
		if(definition == DataSetLocation.userNameDefinition)
		{
			this.userName = getter.getString();
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}
	
	/**
	 * Get the type.
	 * @return The type.
	 */
	public final String getType()
	{
		return(this.type);
	}
	
	/**
	 * Get the location.
	 * @return The location.
	 * Note: For local resources, this value may be null.
	 */
	public final String getLocation()
	{
		return(this.location);
	}
	
	/**
	 * Get the user name.
	 * The user name is a readable name that can be associated with
	 * the dataset.
	 * @return The user name. May be null.
	 */
	public final String getUserName()
	{
		return(this.userName);
	}
	
	/**
	 * Set the user name.
	 * The user name is a readable name that can be associated with
	 * the dataset.
	 * @param userName The user name. May be null.
	 */
	public final void setUserName(
		String userName)
	{
		this.userName = userName;
	}
	
	/**
	 * Indicate if this location is a local one.
	 * @return true if this location is local.
	 */
	public final boolean isLocal()
	{
		return(Strings.equalsIgnoreCase(this.type,DataSetLocation.LOCAL));
	}
	
	/**
	 * Indicate if this location is an EOS one.
	 * @return true if this location is EOS.
	 */
	public final boolean isEOS()
	{
		return(Strings.equalsIgnoreCase(this.type,DataSetLocation.EOS));
	}
	
	/**
	 * Indicate if this location is an IOS one.
	 * @return true if this location is IOS.
	 */
	public final boolean isIOS()
	{
		return(Strings.equalsIgnoreCase(this.type,DataSetLocation.IOS));
	}
	
	/**
	 * Indicate if this location is a WMS one.
	 * @return true if this location is WMS.
	 */
	public final boolean isWMS()
	{
		return(Strings.equalsIgnoreCase(this.type,DataSetLocation.WMS));
	}
	
	/**
	 * Indicate whether this DataSetLocation represents the same location as another.
	 * The types are compared according to Strings.equalsIgnoreCase().
	 * The locations are equal if both are null or if they match ignoring case.
	 * @param dsl The dataset location to compare with.
	 * @return true if the data set locations are the same.
	 */
	public final boolean same(
		DataSetLocation dsl)
	{
		// Types are compared ignoring case. A null dsl is not handled and fails on this call.
		if(!Strings.equalsIgnoreCase(this.type,dsl.getType()))
		{
			return(false);
		}
		
		// Two null locations count as the same. Null on only one side does not.
		if(this.location == null)
		{
			if(dsl.getLocation() == null)
			{
				return(true);
			}
			
			return(false);
		}
		
		return(Strings.equalsIgnoreCase(this.location,dsl.getLocation()));
	}
	
	/**
	 * Create a copy of this DataSetLocation.
	 * @return The copy.
	 */
	public final DataSetLocation copy()
	{
		// The copy goes back through the constructor. It throws IllegalArgumentException if the
		// type is null, or if the location is null and the type is not exactly LOCAL.
		return(new DataSetLocation(this.type,this.location,this.userName));
	}
	
	/**
	 * Return a description of this object as a string.<br>
	 * See {@link Object#toString()}.
	 */
	@Override
	public final String toString()
	{
		return(
			"[DataSetLocation:type='"
			+this.type
			+"',location='"
			+this.location
			+"',username='"
			+this.userName
			+"']");
	}

}
