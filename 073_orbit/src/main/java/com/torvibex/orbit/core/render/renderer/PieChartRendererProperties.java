package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.render.style.PieChartProperties;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/** This class manage the properties defining a pie chart renderer.
 */
public final class PieChartRendererProperties implements RendererProperties
{
	/** This definition describes the pie chart properties
	 */
	private static final DataPropertyDefinition pieChartPropertiesDefinition;

	/** This object lists the property definitions in this class.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions;

	//
	// Attributes
	//
	private PieChartProperties pieChartProperties;
	
	//
	// Constructor
	//

	/** Default constructor
	 */
	public PieChartRendererProperties ()
	{
		return;
	}

	/**
	 * Built once per class. getPropertyValue and setPropertyValue compare definitions by
	 * reference, so they only match this exact instance.
	 */
	static
	{
		// The value type is declared by the PieChartProperties class name, which must stay in line
		// with the casts in setPropertyValue.
		pieChartPropertiesDefinition = new DataPropertyDefinition ("PieChartProperties", "p", PieChartProperties.class.getName (), false);
		propertyDefinitions = new DataPropertyDefinition[]{
			pieChartPropertiesDefinition,
		};
	}

	/** Function used to create new pie chart renderer properties
	 *
	 * @param anInitializer Object used to initialize this component
	 * @return Returns a new instance of this object.
	 */
	public static I_DataObject newDataObject (I_DataObjectInitializer anInitializer)
	{
		// The initializer fills the property values on a freshly created instance.
		return anInitializer.setPropertyValues (new PieChartRendererProperties ());
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.RendererProperties#getPropertyDefinitions()
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions ()
	{
		// A new list is made on each call, but it wraps the shared static array, which must not be
		// modified.
		return new DataPropertyDefinitionList (0, propertyDefinitions, null, null);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.RendererProperties#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueSetter)
	 */
	public final void getPropertyValue (DataPropertyDefinition aPropertyDefinition, I_PropertyValueSetter aDestinationValue) throws PropertyNotFoundException
	{
		// Only the identical definition instance matches; an equal-looking definition from
		// elsewhere throws PropertyNotFoundException.
		if(aPropertyDefinition == pieChartPropertiesDefinition)
		{
			// The value may be null if the properties were never set.
			aDestinationValue.setObject (pieChartProperties);
		}
		else
		{
			throw new PropertyNotFoundException (aPropertyDefinition);
		}

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.RendererProperties#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueGetter)
	 */
	public final void setPropertyValue (DataPropertyDefinition aPropertyDefinition, I_PropertyValueGetter aSourceValue) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(aPropertyDefinition == pieChartPropertiesDefinition)
		{
			// A value that is not a PieChartProperties throws ClassCastException rather than
			// InvalidPropertyValueException. Null is stored as is.
			pieChartProperties = (PieChartProperties)aSourceValue.getObject ();
		}
		else
		{
			throw new PropertyNotFoundException (aPropertyDefinition);
		}

		return;
	}
	//
	// Getters and Setters
	//

	/** This function returns the pie chart properties
	 * @return Returns the pie chart properties.
	 */
	public final PieChartProperties getPieChartProperties ()
	{
		return pieChartProperties;
	}

	/** This functions sets the pie chart properties
	 * @param aPieChartProperties Pie chart properties to set.
	 */
	public final void setPieChartProperties (PieChartProperties aPieChartProperties)
	{
		pieChartProperties = aPieChartProperties;

		return;
	}

}
