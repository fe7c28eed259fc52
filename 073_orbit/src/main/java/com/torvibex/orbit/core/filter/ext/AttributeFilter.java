package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/** <code>AttributeFilter</code> filters objects by checking their attribute values.
  *
  */

// TODO: Support searching for different value types in different models, datasets
// For this, we probably need a simple expression parser

public final class AttributeFilter implements ObjectFilter
{
	// <editor-fold defaultstate="collapsed" desc="Constants">

	public static final String IN="IN";
	public static final String NOT_IN="NOT_IN";
	public static final String LESS="<";
	public static final String LARGER=">";
	public static final String LESS_OR_EQUAL="<=";
	public static final String LARGER_OR_EQUAL=">=";

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Data object implementation">

	private static final DataPropertyDefinition dataSetNameDefinition=new DataPropertyDefinition
		("DataSetName","d","9",false);
	private static final DataPropertyDefinition modelIdDefinition=new DataPropertyDefinition
		("ModelId","m","5",false);
	private static final DataPropertyDefinition attributeSetNameDefinition=new DataPropertyDefinition
		("AttributeSetName","s","9",false);
	private static final DataPropertyDefinition attributeNameDefinition=new DataPropertyDefinition
		("AttributeName","a","9",false);
	private static final DataPropertyDefinition operatorDefinition=new DataPropertyDefinition
		("Operator","o","9",false);
	private static final DataPropertyDefinition valueDefinition=new DataPropertyDefinition
		("Value","v","9",true);

	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
	{
		dataSetNameDefinition,
		modelIdDefinition,
		attributeSetNameDefinition,
		attributeNameDefinition,
		operatorDefinition,
		valueDefinition
	};

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	/**
	 * Converts each value to its typed string form for the Value property; stringsToValues
	 * reverses it. A null array throws NullPointerException.
	 */
	static String[] valuesToStrings(Object[] values)
	{
		String[] result;

		result=new String[values.length];
		for(int i=0; i<values.length; i++) result[i]=AttributeValue.valueToTypedString(values[i]);
		return result;
	}

	/**
	 * The result has one value per string, in the same order.
	 */
	static Object[] stringsToValues(String[] result)
	{
		Object[] values;

		values=new Object[result.length];
		for(int i=0; i<result.length; i++) values[i]=AttributeValue.fromTypedString(result[i]);
		return values;
	}

	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter value)
		throws PropertyNotFoundException
	{
		if(definition==dataSetNameDefinition) value.setString(dataSetName);
		else if(definition==modelIdDefinition) value.setLong(modelId);
		else if(definition==attributeSetNameDefinition) value.setString(attributeSetName);
		else if(definition==attributeNameDefinition) value.setString(attributeName);
		else if(definition==operatorDefinition) value.setString(operator);
		else if(definition==valueDefinition) value.setStrings(valuesToStrings(values));
		else throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter value)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		// The operator passes through checkOperator on this path as well, so the same operator
		// validation applies as in the constructor.
		if(definition==dataSetNameDefinition) dataSetName=value.getString();
		else if(definition==modelIdDefinition) modelId=value.getLong();
		else if(definition==attributeSetNameDefinition) attributeSetName=value.getString();
		else if(definition==attributeNameDefinition) attributeName=value.getString();
		else if(definition==operatorDefinition) operator=checkOperator(value.getString());
		else if(definition==valueDefinition) values=stringsToValues(value.getStrings());
		else throw new PropertyNotFoundException(definition);
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Construction and initialization">

	/** Creates a new filter for the given attribute set and attribute name
	  * which allows all values listed in <code>values</code> to be accepted.
	  * Compatibility between the values for filtering and their type is not
	  * checked.
	  *
	  * @param values List of values to allow.
	  */

	public AttributeFilter(String dataSetName,long modelId,
		String attributeSetName,String attributeName,Object[] values)
	{
		// Defaults to the IN operator.
		this(dataSetName,modelId,attributeSetName,attributeName,IN,values);
	}

	/** Creates a new filter for the given attribute set and attribute name
	  * which allows values matching the values listed in <code>values</code>
	  * according to the operator. Compatibility between the values for filtering
	  * and their type is not checked.
	  *
	  * @param values List of values to allow.
	  */

	public AttributeFilter(String dataSetName,long modelId,String attributeSetName,String attributeName,String operator,Object[] values)
	{
		this.dataSetName=dataSetName;
		this.modelId=modelId;
		this.attributeSetName=attributeSetName;
		this.attributeName=attributeName;
		// The operator is checked before the values, so an invalid operator throws first.
		this.operator=checkOperator(operator);
		// The array is stored without copying, so later changes by the caller affect the filter.
		this.values=values;
		validateValues();
	}

	/** Creates an attribute filter with the given properties.
	  *
	  * @param initializer Data object initializer supplying the property
	  *                    values for this filter object.
	  * @see #getPropertyDefinitions()
	  */

	public AttributeFilter(I_DataObjectInitializer initializer) throws Exception
	{
		// The null, empty and null-element checks of validateValues apply only to the direct
		// constructor, not to this path.
		initializer.setPropertyValues(this);
	}

	public final void initialize(DataSetGroup datasets)
	{
	}

	public final void close()
	{
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Interface methods">

	private String dataSetName;
	/**
	 * An empty dataSetName matches every dataset; modelId must equal the model definition id
	 * exactly.
	 */
	private long modelId;
	private String attributeSetName;
	private String attributeName;
	private String operator;
	private Object values[];

	/** Checks if the supplied allowed values are valid.
	  */

	private void validateValues()
	{
		int count;

		// Ensure allowed values are valid

		if(values==null)
			throw new IllegalArgumentException(
				"AttributeFilter : Allowed values may not be null");

		// The values must be non-null and non-empty with no null element; the message names the
		// index of the first null element.
		count=values.length;
		if(count==0)
			throw new IllegalArgumentException("AttributeFilter : "+
				"Cannot accept an empty list of allowed values");

		for(int i=0; i<count; i++)
		{
			if(values[i]==null)
				throw new IllegalArgumentException("AttributeFilter : "+
					"Allowed value "+i+" is null");
		}
	}

	public final Boolean filterDataSet(DataSet dataSet)
	{
		// An empty name accepts every dataset; otherwise the name must match exactly, including
		// case.
		if((dataSetName.length()>0) && (!dataSet.getDataSetName().equals(dataSetName)))
			return Boolean.FALSE;
		return null;
	}

	public final Boolean filterModel(DataSet dataSet,ModelDefinition modelDefinition)
	{
		// Models with a different id are rejected outright; a matching model still needs the
		// per-object check.
		if(modelDefinition.getId()!=modelId) return Boolean.FALSE;
		return null;
	}

	/** Accepts any object which contains one of the allowed values for the
	  * filtered attribute.
	  */

	public final Boolean filterObject(DataSet dataSet,ModelDefinition modelDefinition,SpatialInformationObject object) throws Exception
	{
		boolean ok;
		Object[] attributeValues;

		attributeValues=object.getNamedAttributeValues(dataSet,modelDefinition,attributeSetName,attributeName);
		// A missing attribute set or attribute rejects the object, and the warning is printed
		// again for every such object.
		if(attributeValues==null)
		{
			Message.printWarning("AttributeFilter","Unable to find attribute(set) '"+
				attributeSetName+":"+attributeName+"' in model "+modelId+
				" of dataset '"+dataSetName+"'");
			return Boolean.FALSE;
		}
		// An attribute may hold several values; the object passes as soon as one is accepted, and
		// an empty array rejects it.
		for(int i=0; i<attributeValues.length; i++)
		{
			ok=AttributeRestriction.check(attributeValues[i],operator,values);
			if(ok) return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/** Returns <code>true</code> if a spatial metavalue is used, otherwise
	  * <code>false</code>
	  */

	public final boolean isSpatialObjectUsed(DataSet dataSet,ModelDefinition modelDefinition)
	{
		// Only a meta attribute set naming a spatial meta value needs the spatial object; ordinary
		// attributes never do.
		if(ModelDefinition.isMetaAttributeSet(attributeSetName))
			return ModelDefinition.isSpatialMetaValue(attributeName);
		return false;
	}

	/** Adds the filtered attributes to the given name list. */

	public final void addUsedAttributes(DataSet dataSet,ModelDefinition definition,AttributeNameList list)
	{
		// Check if the specified dataset will be filtered

		if((dataSetName.length()>0) && (!dataSet.getDataSetName().equals(dataSetName))) return;

		// Check if the specified model in this dataset will be filtered

		if(definition.getId()!=modelId) return;

		// Add this filter's attributes to the list

		if(ModelDefinition.isMetaAttributeSet(attributeSetName))
			definition.addUsedAttributesForMetaValue(attributeName,list);
		// Uses the same dataset and model tests as filterDataSet and filterModel. For a meta
		// attribute set, the definition first adds the attributes the meta value depends on, and
		// the meta name itself is still added.
		list.add(attributeSetName,attributeName);
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Static methods">

	/** Checks if the given name is a valid operator.
	  */

	public static String checkOperator(String operatorName) throws IllegalArgumentException
	{
		// Store the returned name, not the argument, because the stored operator is the result of
		// this check.
		return AttributeValue.checkOperatorName(operatorName);
	}

	/** Checks if the given value matches the allowed values according to
	  * the given operator.
	  *
	  * @param value Attribute value to check
	  * @param operator Compare operator, see constants in this class
	  * @param allowedValues Allowed values for the filtered attribute
	  * @return <code>true</code> if the value is allowed
	  */

	public static boolean check(Object value,String operator,Object[] allowedValues)
	{
		return AttributeValue.checkOperator(value,operator,allowedValues);
	}

	// </editor-fold>
}
