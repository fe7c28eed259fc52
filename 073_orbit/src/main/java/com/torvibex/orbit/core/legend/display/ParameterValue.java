package com.torvibex.orbit.core.legend.display;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * ParameterValue class has the responsibility to store a couple parameter name / parameter value
 *
 */
public final class ParameterValue
	implements I_DataObject
{
    /** Property holding the couple as "name:value" **/
    private static final DataPropertyDefinition parameterValueDefinition = new DataPropertyDefinition("ParameterValue", "p", "9", false);
	private static final DataPropertyDefinition[] propertyDefinitions    =
	{
        parameterValueDefinition
    };

	/**
	 * Both fields can be null, as newDataObject creates the object with nulls before the
	 * initializer runs.
	 */
	private String parameterName;
	private String parameterValue;

	/**
	 * Constructs a ParameterValue by parameters
	 *
	 * @param name the name of the parameter
	 * @param value the value of the parameter
	 */
	public ParameterValue(String name, String value)
	{
		parameterName   = name;
		parameterValue  = value;
	}

	/**
	 * Set the properties to the parameter value
	 *
	 * @param init the initializer for the data object
	 * @return the wrapped object
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer init)
	{
		return init.setPropertyValues(new ParameterValue(null, null));
	}

	/**
	 * Retrieves all the properties definitions
	 *
	 * @return all the properties definitions
	 */
	@Override public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, parameterValueDefinition, null);
	}

	/**
	 * Retrieves the value of a property represented by the specified definition in the
	 * specified I_PropertyValueSetter API
	 *
	 * @param definition the definition of the property to retrieve
	 * @param propertyValueSetter the receiver of the property
	 * @throws PropertyNotFoundException
	 */
	@Override public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter)
			throws PropertyNotFoundException
	{

        if (definition == parameterValueDefinition)
        {
            // Written as "name:value", for example ("width", "2.5") gives "width:2.5". A null
            // field is written as the text "null".
            propertyValueSetter.setString(parameterName + ":" + parameterValue);
        }
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Sets the value of a property represented by the specified definition from the
	 * specified I_PropertyValueGetter API
	 *
	 * @param definition the definition of the property to modify
	 * @param propertyValueGetter the source of the property
	 * @throws PropertyNotFoundException
	 * @throws InvalidPropertyValueException
	 */
	@Override public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter)
			throws PropertyNotFoundException, InvalidPropertyValueException
	{
        if (definition == parameterValueDefinition) 
		{
            String pv = propertyValueGetter.getString();
            // The split is at the first colon, so a value may contain colons: "color:rgb:1" reads
            // as name "color", value "rgb:1". A name holding ':' would not read back the same.
            int sep = pv.indexOf(':');

            if (sep < 0)
            {
                // This throws IllegalArgumentException rather than the declared
                // InvalidPropertyValueException.
                throw new IllegalArgumentException("ParameterValue : Missing ':' character in '"+pv+"'");
            }

            parameterName   = pv.substring(0, sep);
            parameterValue  = pv.substring(sep+1);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Retrieves the name of the parameter
	 *
	 * @return the name of the parameter
	 */
	public final String getParameterName()
	{
		return parameterName;
	}

	/**
	 * Set the parameter name
	 *
	 * @param name the new parameter name
	 */
	public final void setParameterName(String name)
	{
		parameterName = name;
	}

	/**
	 * Retrieves the value of the parameter
	 *
	 * @return the value of the parameter
	 */
	public final String getParameterValue()
	{
		return parameterValue;
	}

	/**
	 * Set the parameter value
	 *
	 * @param value the new parameter value
	 */
	public final void setParameterValue(String value)
	{
		parameterValue = value;
	}


	/**
	 * Copies the current item in a new item
	 *
	 * @return a new item with parameter name and value
	 */
	public final ParameterValue copy()
	{
		// Both fields are immutable strings, so the copy shares nothing mutable.
		return new ParameterValue(parameterName, parameterValue);
	}
}
