/*
 * Describes one pie slice by attribute set name, attribute name, color and label, and exposes
 * these as a data object with four properties. Property reads and writes compare the given
 * definition against the four static definitions by reference; any other definition raises
 * PropertyNotFoundException. The color crosses that interface as text, formatted with
 * Colors.toString and parsed back with Colors.parseColor. newDataObject starts from an all-null
 * slice and lets the initializer fill it, and copy produces a slice with its own Color object.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.tool.Colors;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.Color;

public final class PieChartSlice implements I_DataObject {

    private static final DataPropertyDefinition attributeSetNameProperty =
            new DataPropertyDefinition(
                    "AttributeSetName",
                    "as",
                    "9",
                    false);

    private static final DataPropertyDefinition attributeNameProperty =
            new DataPropertyDefinition(
                    "AttributeName",
                    "a",
                    "9",
                    false);

    private static final DataPropertyDefinition colorProperty =
            new DataPropertyDefinition(
                    "Color",
                    "c",
                    "9",
                    false);

    private static final DataPropertyDefinition labelProperty =
            new DataPropertyDefinition(
                    "Label",
                    "l",
                    "9",
                    false);

    /**
     * The order here is the order the property list exposes, and getPropertyValue and
     * setPropertyValue handle each entry.
     */
    private static final DataPropertyDefinition[] properties = {
            attributeSetNameProperty,
            attributeNameProperty,
            colorProperty,
            labelProperty
    };

    private String attributeSetName;
    private String attributeName;
    private Color color;
    private String label;

    public PieChartSlice(String attributeSetName, String attributeName, Color color, String label) {
        this.attributeSetName = attributeSetName;
        this.attributeName = attributeName;
        this.color = color;
        this.label = label;
    }

    /**
     * Returns whatever the initializer hands back after setting properties on the blank slice,
     * typed only as I_DataObject.
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        PieChartSlice ret = new PieChartSlice(null, null, null, null);
        return initializer.setPropertyValues(ret);
    }

    /**
     * Wraps the shared static array in a new list on each call.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        // This is an identity comparison, so an equal but distinct definition instance does not
        // match.
        if (property == attributeSetNameProperty) {
            valueSetter.setString(attributeSetName);
        } else if (property == attributeNameProperty) {
            valueSetter.setString(attributeName);
        } else if (property == colorProperty) {
            valueSetter.setString(Colors.toString(color));
        } else if (property == labelProperty) {
            valueSetter.setString(label);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == attributeSetNameProperty) {
            attributeSetName = valueGetter.getString();
        } else if (property == attributeNameProperty) {
            attributeName = valueGetter.getString();
        } else if (property == colorProperty) {
            // Color.RED is passed to parseColor as its second argument alongside the incoming
            // text.
            color = Colors.parseColor(valueGetter.getString(), Color.RED);
        } else if (property == labelProperty) {
            label = valueGetter.getString();
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final String getAttributeSetName() {
        return attributeSetName;
    }

    public final void setAttributeSetName(String attributeSetName) {
        this.attributeSetName = attributeSetName;
    }

    public final String getAttributeName() {
        return attributeName;
    }

    public final void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public final Color getColor() {
        return color;
    }

    public final void setColor(Color color) {
        this.color = color;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final PieChartSlice copy() {
        // The color is rebuilt from its packed ARGB value with alpha kept, so the copy gets its
        // own Color object; a null color stays null. The strings are shared, which is harmless
        // because they are immutable.
        return new PieChartSlice(attributeSetName, attributeName, color != null ? new Color(color.getRGB(), true) : null, label);
    }

}
