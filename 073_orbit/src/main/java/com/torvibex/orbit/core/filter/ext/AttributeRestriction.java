package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.AttributeSetFilter;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This filter allows to check the value of an attribute.
 */
public final class AttributeRestriction
implements AttributeSetFilter
{
	/**
	 * These definitions are compared by identity (==) in getPropertyValue and setPropertyValue, so
	 * callers must pass these same instances. A definition built elsewhere, even with equal
	 * contents, gets PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition attributeSetNameDefinition;
	private static final DataPropertyDefinition attributeNameDefinition;
	private static final DataPropertyDefinition operatorDefinition;
	private static final DataPropertyDefinition valueDefinition;
	private static final DataPropertyDefinition propertyDefinitions[];

	static
	{
		attributeSetNameDefinition = new DataPropertyDefinition
			("AttributeSetName","s","9",false);
		attributeNameDefinition = new DataPropertyDefinition
			("AttributeName","a","9",false);
		operatorDefinition = new DataPropertyDefinition
			("Operator","o","9",false);
		valueDefinition = new DataPropertyDefinition
			("Value","v","9",true);
		// The order of this array is the order of the properties listed by getPropertyDefinitions.
		propertyDefinitions = new DataPropertyDefinition[]
			{attributeSetNameDefinition,attributeNameDefinition,
				operatorDefinition,valueDefinition};
	}


	/** Name of the checked Attribute Set. */
	private String attributeSetName;

	/** Name of the checked attribute. */
	private String attributeName;

	/** Test operator. */
	private String operator;

	/** List of allowed values. */
	private Object allowedValues[];


	/** Create a new attribute restriction. */
	public AttributeRestriction(String setName, String name,
		String testOperator, Object testAllowedValues[])
	{
		// All four values must be non-null. filter, check and toString use these fields without
		// null checks; toString reads allowedValues.length directly.
		if(setName == null)
			throw new IllegalArgumentException("AttributeRestriction : "+
				"Attributeset name is null");
		if(name == null)
			throw new IllegalArgumentException("AttributeRestriction : "+
				"Attribute name is null");
		if(testOperator == null)
			throw new IllegalArgumentException("AttributeRestriction : "+
				"Operator is null");
		if(testAllowedValues == null)
			throw new IllegalArgumentException("AttributeRestriction : "+
				"Allowed values list is null");

		attributeSetName = setName;
		attributeName = name;
		operator = testOperator;
		// The caller's array is stored as given and getAllowedValues returns that same array, so
		// later changes to it by anyone change what this filter accepts.
		allowedValues = testAllowedValues;
	}

	/** Create a new attribute restriction. */
	public AttributeRestriction(I_DataObjectInitializer initializer)
		throws Exception
	{
		// Fields get values only through setPropertyValue here. The null checks of the other
		// constructor are not applied, so a property left unset stays null.
		initializer.setPropertyValues(this);
	}


	/** Get the list of defined properties. */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// A new list is built on each call around the shared static definitions.
		return new DataPropertyDefinitionList
			(0,propertyDefinitions,null,null);
	}

	/** Get the value of a property. */
	public final void getPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		// Allowed values leave as strings and come back through AttributeFilter.stringsToValues,
		// so the stored values after a set are whatever that conversion produces.
		if(definition == attributeSetNameDefinition)
			setter.setString(attributeSetName);
		else if(definition == attributeNameDefinition)
			setter.setString(attributeName);
		else if(definition == operatorDefinition)
			setter.setString(operator);
		else if(definition == valueDefinition)
			setter.setStrings(AttributeFilter.valuesToStrings(allowedValues));
		else
			throw new PropertyNotFoundException(definition);
	}

	/** Set the value of a property. */
	public final void setPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueGetter getter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if(definition == attributeSetNameDefinition)
			attributeSetName = getter.getString();
		else if(definition == attributeNameDefinition)
			attributeName = getter.getString();
		else if(definition == operatorDefinition)
			operator = getter.getString();
		else if(definition == valueDefinition)
			allowedValues = AttributeFilter.stringsToValues(getter.getStrings());
		else
			throw new PropertyNotFoundException(definition);
	}


	/** Get the name of the attribute set. */
	public final String getAttributeSetName()
		{return attributeSetName;}

	/** Get the name of the checked attribute. */
	public final String getAttributeName()
		{return attributeName;}

	/** Get the test operator. */
	public final String getOperator()
		{return operator;}

	/** Get the list of allowed values. */
	public final Object[] getAllowedValues()
		{return allowedValues;}


	/**
	 * Check if the value of an attribute exists in a list of allowed values.
	 * @param value Attribute value to check.
	 * @param allowedValues List of allowed values.
	 */
	public static boolean in(Object value, Object allowedValues[])
		{return AttributeValue.checkOperatorIn(value,allowedValues);}

	/**
	 * Check if the value of an attribute doesn't exist in a list of allowed
	 * values.
	 * @param value Attribute value to check.
	 * @param allowedValues List of allowed values.
	 */
	public static boolean notIn(Object value, Object allowedValues[])
		{return AttributeValue.checkOperatorNotIn(value,allowedValues);}

	/**
	 * Check if the value of an attribute is less than some allowed values.
	 * @param value Attribute value to check.
	 * @param allowedValues List of allowed values.
	 */
	public static boolean less(Object value, Object allowedValues[])
		{return AttributeValue.checkOperatorLess(value,allowedValues);}

	/**
	 * Check if the value of an attribute is larger than some allowed values.
	 * @param value Attribute value to check.
	 * @param allowedValues List of allowed values.
	 */
	public static boolean larger(Object value, Object allowedValues[])
		{return AttributeValue.checkOperatorLarger(value,allowedValues);}

	/**
	 * Check if the value of an attribute is less than or equal to some allowed
	 * values.
	 * @param value Attribute value to check.
	 * @param allowedValues List of allowed values.
	 */
	public static boolean lessOrEqual(Object value, Object allowedValues[])
		{return AttributeValue.checkOperatorLessOrEqual(value,allowedValues);}

	/**
	 * Check if the value of an attribute is larger than or equal to some
	 * allowed values.
	 * @param value Attribute value to check.
	 * @param allowedValues List of allowed values.
	 */
	public static boolean largerOrEqual(Object value, Object allowedValues[])
		{return AttributeValue.checkOperatorLargerOrEqual(value,allowedValues);}

	/**
	 * Check the attribute value.
	 * @param value Attribute value to check.
	 * @param operator Test operator.
	 * @param allowedValues List of allowed values.
	 */
	public static boolean check(Object value, String operator,
		Object allowedValues[])
		{return AttributeValue.checkOperator(value,operator,allowedValues);}


	/**
	 * This filter reads exactly one attribute set, so the inner combination has one entry per
	 * object value set.
	 */
	@Override
	public final String[] getAttributeSetNames()
		{return new String[] {attributeSetName};}

	/**
	 * Check if a set of attribute values of some spatial information object
	 * matches the constraints defined by this filter.
	 * @param target Model that is currently processed.
	 * @param attributeSets List of sets of attribute values.
	 */
	@Override
	public final boolean filter(DataSet dataSet, ModelDefinition target,
		SpatialInformationObject object,
		AttributeSetDefinition attributeSetDefinitions[],
		AttributeSet attributeSets[])
	{
		int index,attributeIndex;
		AttributeSetDefinition attributeSetDefinition;
		AttributeSet attributeSet;
		AttributeDefinition attributeDefinition;
		Object value;

		// The set name is matched ignoring case. A set that is not among the given definitions
		// rejects the object instead of raising an error.
		if((index = AttributeSetCombination.indexOf
			(attributeSetDefinitions,attributeSetName)) < 0)
			return false;
		// attributeSets is indexed in parallel with attributeSetDefinitions, so both arrays must
		// have the same order and length.
		attributeSetDefinition = attributeSetDefinitions[index];
		attributeSet = attributeSets[index];
		attributeDefinition = attributeSetDefinition.find(attributeName);
		attributeIndex = attributeSetDefinition.indexOf(attributeName);
		// An attribute name unknown to the set definition rejects the object.
		if(attributeDefinition == null)
			return false;
		// A null value rejects the object whatever the operator. Even a "not in" test fails on an
		// unset attribute.
		if((value = attributeSet.getObjectAt(object,attributeSetDefinition,
			attributeDefinition,attributeIndex,null)) == null)
			return false;
		return AttributeRestriction.check(value,operator,allowedValues);
	}

	/**
	 * Check if the spatial content of the spatial information objects need
	 * to be used by this filter.
	 * @param definition Model definition.
	 */
	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet,
		ModelDefinition definition)
	{
		// Only a meta attribute set can need the spatial content, and only when the attribute
		// names a spatial meta value.
		if(ModelDefinition.isMetaAttributeSet(attributeSetName))
			return ModelDefinition.isSpatialMetaValue(attributeName);
		return false;
	}


	/**
	 * Add all the attributes that are used by this filter.
	 * @param definition Model definition.
	 * @param usedAttributes List where the used attributes must be added.
	 */
	@Override
	public final void addUsedAttributes(DataSet dataSet,
		ModelDefinition definition, AttributeNameList usedAttributes)
	{
		// For a meta set, the model first adds the attributes the meta value is built from. The
		// pair (set, attribute) is then added in every case.
		if(ModelDefinition.isMetaAttributeSet(attributeSetName))
			definition.addUsedAttributesForMetaValue(attributeName,usedAttributes);
		usedAttributes.add(attributeSetName,attributeName);
	}


	@Override
	public final String toString()
	{
		int index;
		StringBuffer buffer;

		buffer = new StringBuffer();
		buffer.append("[AttributeRestriction:");
		buffer.append("setname='");
		buffer.append(attributeSetName);
		buffer.append("',name='");
		buffer.append(attributeName);
		buffer.append("',operator='");
		buffer.append(operator);
		buffer.append("',values='");
		// Values are quoted and joined with "','". For values {1, "a"} this gives values='1','a'.
		for(index=0;index<allowedValues.length;index++)
		{
			if(index > 0)
				buffer.append("','");
			buffer.append(allowedValues[index]);
		}
		buffer.append("']");
		return buffer.toString();
	}
}
