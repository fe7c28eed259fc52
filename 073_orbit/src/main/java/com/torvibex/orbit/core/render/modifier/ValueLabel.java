package com.torvibex.orbit.core.render.modifier;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/** This class represents one possible value assigned to a modifer in a set of choices, with a label */
public final class ValueLabel implements I_DataObject {
    /** Property definition */
    private static final DataPropertyDefinition valueProperty = new DataPropertyDefinition("Value", "v", "9", false);
    private static final DataPropertyDefinition labelProperty = new DataPropertyDefinition("Label", "l", "9", false);
    private static final DataPropertyDefinition[] definitions = { valueProperty, labelProperty };
    /** The modifier value, as text, depending on the parameter type */
    private String value; //Modifier value, associates the parameter description
    /** The label */
    private String label;

    /** Create a value label object with the specified value */
    public ValueLabel(ParameterDescription parameterDescription, Object value, String label) {
        // setValue returns early only when both the description and the value are null.
        // newDataObject and copy rely on that early return to build an empty instance.
        setValue(parameterDescription, value);
        this.label = label;
    }

    /**
     * The factory interface representing the static function for the creation of a value label.
     * @param projectFactory The current factory
     * @return The new object
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer projectFactory) {
        // The null arguments go through setValue's early return. The value and label are then
        // filled by the initializer through setPropertyValue.
        return projectFactory.setPropertyValues(new ValueLabel(null, null, null));
    }

    @Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    @Override
	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        // Definitions are matched by reference, like in ModifierSet. Any other instance throws
        // PropertyNotFoundException.
        if (dataPropertyDefinition == valueProperty) {
            propertyValueSetter.setString(value);
        } else if (dataPropertyDefinition == labelProperty) {
            propertyValueSetter.setString(label);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    @Override
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == valueProperty) {
            // The text is stored as read, with no type check. Checking happens only in setValue.
            value = propertyValueGetter.getString();
        } else if (dataPropertyDefinition == labelProperty) {
            label = propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /** Get the modifier value */
    public final Object getValue(ParameterDescription parameterDescription) {
        // The value is kept as text and converted on every read, so the result depends on the
        // description passed here.
        return parameterDescription.valueFromString(value);
    }

    /** Set the parameter value */
    public final void setValue(ParameterDescription parameterDescription, Object parameterValue) {
        // Only the null/null pair is accepted. A null value with a description throws
        // IllegalArgumentException. A value with a null description throws NullPointerException at
        // checkTypeCompatibility.
        if (parameterDescription == null && parameterValue == null) {
            return;
        }
        if (parameterValue == null) {
            throw new IllegalArgumentException("ValueLabel : The parameter value cannot be null");
        } else {
            parameterDescription.checkTypeCompatibility(parameterValue);
        }
        // The value is stored in the description's text form, so property storage and copy()
        // handle only strings.
        this.value = parameterDescription.valueToString(parameterValue);
    }

    /** Get the label. Can be null when no label is defined */
    public final String getLabel() {
        return label;
    }

    /** Set the label. null is allowed when a label has to be undefined */
    public final void setLabel(String label) {
        this.label = label;
    }

    /** Return a copy of this value label */
    public final ValueLabel copy() {
        ValueLabel copy = new ValueLabel(null, null, null);
        // The fields are assigned directly, so no type check runs. Strings are immutable, so
        // sharing them keeps the copy independent.
        copy.value = value;
        copy.label = label;
        return copy;
    }

    @Override
	public final String toString() {
        StringBuffer s = new StringBuffer();
        s.append("[ValueLabel:");
        s.append("value=");
        s.append(value);
        s.append(",label='");
        s.append(label);
        s.append("']");
        return s.toString();
    }
}
