package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Holds distinct attribute values and their occurrence counts as two parallel arrays, under the
 * properties Attribute and InstanceCounts.
 */
public final class GetCountedAttributesResult
	implements DataSetOperationResult
	{
	/**	The attribute property definition.
	*/
	private static final DataPropertyDefinition attributeProperty =
		new DataPropertyDefinition("Attribute","a","10",true);

	/**	The instance counts property definition.
	*/
	private static final DataPropertyDefinition instanceCountsProperty =
		new DataPropertyDefinition("InstanceCounts","c",
			"5",true);

	/**	The property definitions.
	*/
	private static final DataPropertyDefinition[] propertyDefinitions =
		{ GetCountedAttributesResult.attributeProperty,
			GetCountedAttributesResult.instanceCountsProperty };
	
	/**	The attribute values.
	*/
	private Object[] attributes;
	
	/**	The instance counts (associated with attributes).
	*/
	private long[] instanceCounts;
	
	/**	Initializes an instance of <code>GetCountedAttributesResult</code>.
	*	@param	attributes			The array of attribute values.
	*	@param	instanceCounts		The array of instance counts.
	*/
	public GetCountedAttributesResult(Object[] attributes, long[] instanceCounts)
		{
		// Both arrays must have the same length, with element i of instanceCounts counting
		// attributes[i]. Neither is copied, and the getters return these same arrays.
		this.attributes = attributes;
		this.instanceCounts = instanceCounts;
		}
	
	/**	Initializes an instance of <code>GetCountedAttributesResult</code>.
	*	@param	initializer			Contains the property values that specify
	*								the parameters.
	*	@throws	Exception			Thrown if parameter initialization failed.
	*/
	public GetCountedAttributesResult(I_DataObjectInitializer initializer)
		throws Exception
		{
		initializer.setPropertyValues(this);
		}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,
			GetCountedAttributesResult.propertyDefinitions,null,null);
		}
	
	public final void getPropertyValue(DataPropertyDefinition property,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
		{
		// Properties are matched by identity against the static definitions; any other definition
		// instance throws PropertyNotFoundException.
		if(property == GetCountedAttributesResult.attributeProperty)
			{
			setter.setVariants(this.attributes);
			}
		else
		if(property == GetCountedAttributesResult.instanceCountsProperty)
			{
			setter.setLongs(this.instanceCounts);
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
	
	public final void setPropertyValue(DataPropertyDefinition property,
		I_PropertyValueGetter getter) throws PropertyNotFoundException,
			InvalidPropertyValueException
		{
		// Each property is set on its own, so the pairing of values and counts holds only after
		// both have been read.
		if(property == GetCountedAttributesResult.attributeProperty)
			{
			this.attributes = getter.getVariants();
			}
		else
		if(property == GetCountedAttributesResult.instanceCountsProperty)
			{
			this.instanceCounts = getter.getLongs();
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
		
	/**	Gets the array of attributes.
	*	@return				The array of attributes.
	*/
	public final Object[] getAttributes()
		{
		return this.attributes;
		}
	
	/**	Gets the array of instance counts.
	*	@return				The array of instance counts.
	*/
	public final long[] getInstanceCounts()
		{
		return this.instanceCounts;
		}
	
	}
/* end of class GetCountedAttributesResult */
