package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.WrappedFilter;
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
 * This filter thins out the objects accepted by the wrapped filter.
 * The objects kept are every Nth object validated by the wrapped filter.
 */
public final class ThinningFilter implements ObjectFilter , WrappedFilter
{
	/**
	 * Definition of the wrapped filter property.
	 */
	private static final DataPropertyDefinition filterDefinition = new DataPropertyDefinition( "Filter" , "f" , ObjectFilter.class.getName() , false );

	/**
	 * Definition of the count property.
	 */
	private static final DataPropertyDefinition thinCountDefinition = new DataPropertyDefinition( "ThinCount" , "c" , "4" , false );

	/**
	 * Property definitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] { filterDefinition , thinCountDefinition };

	/**
	 * Wrapped filter.
	 */
	private ObjectFilter filter;
	/**
	 * Thin count.
	 */
	private int thinCount;

	/**
	 * Counter of selected objects.
	 */
	private int counter;

	/**
	 * Constructor.
	 * @param filter Wrapped filter.
	 * @param thinCount Thin count.
	 */
	public ThinningFilter( final ObjectFilter filter , final int thinCount )
	{
		// Both checks apply only to this constructor; values set through setPropertyValue are not
		// checked.
		if( filter == null )
		{
			throw new IllegalArgumentException( "ThinningFilter : The filter to invert is null" );
		}
		if( thinCount <= 0 )
		{
			throw new IllegalArgumentException( "ThinningFilter : Invalid thin count " + thinCount );
		}
		// Example with thin count 4: of the objects the wrapped filter accepts, the 4th, 8th, 12th
		// and so on are kept.
		this.filter = filter;
		this.thinCount = thinCount;
	}

	/**
	 * Constructor for auto-generated tools.
	 * @param initializer Properties holder.
	 * @exception Exception Error while initializing properties.
	 */
	public ThinningFilter( final I_DataObjectInitializer initializer ) throws Exception
	{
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
		if( propertyDefinition == filterDefinition )
		{
			propertyValueSetter.setObject( filter );
		}
		else if( propertyDefinition == thinCountDefinition )
		{
			propertyValueSetter.setInt( thinCount );
		}
		else
		{
			throw new PropertyNotFoundException( propertyDefinition );
		}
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
		if( propertyDefinition == filterDefinition )
		{
			filter = ( ObjectFilter )propertyValueGetter.getObject();
		}
		else if( propertyDefinition == thinCountDefinition )
		{
			thinCount = propertyValueGetter.getInt();
		}
		else
		{
			throw new PropertyNotFoundException( propertyDefinition );
		}
	}

	// javadoc in the interface
	public final ObjectFilter getFilter()
	{
		return filter;
	}

	/**
	 * Get the thin count.
	 * @return Thin count.
	 */
	public final int getThinCount()
	{
		return thinCount;
	}

	// javadoc in the interface
	public final void initialize( final DataSetGroup dataSetGroup ) throws Exception
	{
		filter.initialize( dataSetGroup );
		// The counter is reset only here. It carries across data sets and models within one run,
		// so the result depends on the order of filterObject calls.
		counter = 0;
	}

	// javadoc in the interface
	public final void close()
	{
		filter.close();
	}

	// javadoc in the interface
	public final Boolean filterDataSet( final DataSet dataSet )
	{
		// Gives no answer at data set or model level, so every object reaches filterObject and
		// advances the counter.
		return null;
	}

	// javadoc in the interface
	public final Boolean filterModel( final DataSet dataSet , final ModelDefinition model )
	{
		return null;
	}

	// javadoc in the interface
	public final Boolean filterObject( final DataSet dataSet , final ModelDefinition model , final SpatialInformationObject object ) throws Exception
	{
		final Boolean validator;
		// Only Boolean.FALSE counts as a rejection; TRUE and null (no answer) both advance the
		// counter.
		if( ( validator = filter.filterObject( dataSet , model , object ) ) == Boolean.FALSE )
		{
			return Boolean.FALSE;
		}
		counter++;
		// The counter is at least 1 here, so a thin count of 1 or less keeps every object that is
		// not rejected.
		if( counter < thinCount )
		{
			return Boolean.FALSE;
		}
		// Resetting after each kept object makes the pattern repeat every thinCount objects.
		counter = 0;
		return Boolean.TRUE;
	}

	// javadoc in the interface
	public final boolean isSpatialObjectUsed( final DataSet dataSet , final ModelDefinition model ) throws Exception
	{
		// The wrapped filter does all the reading, so its needs are passed through unchanged.
		return filter.isSpatialObjectUsed( dataSet , model );
	}

	// javadoc in the interface
	public final void addUsedAttributes( final DataSet dataSet , final ModelDefinition model , final AttributeNameList usedAttributes ) throws Exception
	{
		filter.addUsedAttributes( dataSet , model , usedAttributes );
	}
}
