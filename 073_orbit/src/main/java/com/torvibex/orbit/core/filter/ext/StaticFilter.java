package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This filter returns a static value.
 */
public final class StaticFilter implements ObjectFilter
{
	/**
	 * Definition of the value property.
	 */
	private static final DataPropertyDefinition valueDefinition = new DataPropertyDefinition( "Value" , "v" , "1" , false );

	/**
	 * Property definitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] { valueDefinition };

	/**
	 * Value returned by the filter.
	 */
	private boolean value;

	/**
	 * Constructor.
	 * @param value Value to return.
	 */
	public StaticFilter( final boolean value )
	{
		// The same constant answers at data set, model and object level.
		this.value = value;
	}

	/**
	 * Constructor for auto-generated tools.
	 * @param initializer Properties holder.
	 * @exception Exception Error while initializing properties.
	 */
	public StaticFilter( final I_DataObjectInitializer initializer ) throws Exception
	{
		// If the initializer never sets the value, the field keeps Java's default of false.
		initializer.setPropertyValues( this );
	}

	/**
	 * Get definitions of properties of an object.
	 * @return Definition of the properties.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList( 0 , propertyDefinitions , null , null );
	}

	/**
	 * Get the value of a property.
	 * @param propertyDefinition Definition of a property.
	 * @param propertyValueSetter Used to set the value of the property.
	 * @exception PropertyNotFoundException A property definition is not correct.
	 */
	public final void getPropertyValue( final DataPropertyDefinition propertyDefinition , final I_PropertyValueSetter propertyValueSetter ) throws PropertyNotFoundException
	{
		// Matched by reference against the static definition, so an equal copy of it throws.
		if( propertyDefinition == valueDefinition )
		{
			propertyValueSetter.setBoolean( value );
			return;
		}
		throw new PropertyNotFoundException( propertyDefinition );
	}

	/**
	 * Modify the value of a property.
	 * @param propertyDefinition Definition of the property.
	 * @param propertyValueGetter Used to get the value of the property.
	 * @exception PropertyNotFoundException A property is not correct.
	 * @exception InvalidPropertyValueException Invalid property value.
	 */
	public final void setPropertyValue( final DataPropertyDefinition propertyDefinition , final I_PropertyValueGetter propertyValueGetter ) throws PropertyNotFoundException , InvalidPropertyValueException
	{
		if( propertyDefinition == valueDefinition )
		{
			// Takes effect on the next filter call; there is no cached state to refresh.
			value = propertyValueGetter.getBoolean();
			return;
		}
		throw new PropertyNotFoundException( propertyDefinition );
	}

	// javadoc in the interface
	public final void initialize( final DataSetGroup dataSetGroup )
	{
	}

	// javadoc in the interface
	public final void close()
	{
	}

	// javadoc in the interface
	public final Boolean filterDataSet( final DataSet dataSet )
	{
		// Answering at data set level lets callers decide without reaching models or objects.
		if( value )
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	// javadoc in the interface
	public final Boolean filterModel( final DataSet dataSet , final ModelDefinition model )
	{
		if( value )
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	// javadoc in the interface
	public final Boolean filterObject( final DataSet dataSet , final ModelDefinition model , final SpatialInformationObject object )
	{
		if( value )
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	// javadoc in the interface
	public final boolean isSpatialObjectUsed( final DataSet dataSet , final ModelDefinition model )
	{
		// False because no object geometry is ever read.
		return false;
	}

	// javadoc in the interface
	public final void addUsedAttributes( final DataSet dataSet , final ModelDefinition model , final AttributeNameList usedAttributes )
	{
	}
}
