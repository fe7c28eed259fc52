package com.torvibex.orbit.core.model.definition.join;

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
 * A join-field is an attribute of an attribute-set that reference a field
 * of a table.
 *
 */
public final class JoinedAttributeDefinition implements I_DataObject {

    /**
     * The short codes and the "9" type strings identify these properties to the data-object layer,
     * and the get and set methods match these instances by identity.
     */
    private static final DataPropertyDefinition attributeSetNameProperty = new DataPropertyDefinition("AttributeSetName",
            "s", "9", false);
    private static final DataPropertyDefinition attributeNameProperty = new DataPropertyDefinition("AttributeName",
            "a", "9", false);
    private static final DataPropertyDefinition columnNameProperty = new DataPropertyDefinition("ColumnName", "c",
            "9", false);

    private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[]{
        attributeSetNameProperty, attributeNameProperty, columnNameProperty
    };
    private String attributeSetName;
    private String attributeName;
    private String columnName;

    /**
     * Constructor.
     *
     * @param attributeSetName Name of the attribute-set of the joined field
     * @param attributeName Name of the attribute to join
     * @param columnName Name of the column of the table that is joined
     */
    public JoinedAttributeDefinition(String attributeSetName, String attributeName, String columnName) {
        // All three names are required when constructing directly. Values set later through
        // setPropertyValue are not checked.
        if (attributeSetName == null) {
            throw new IllegalArgumentException("AttributeDefinition : Attribute set name is null");
        }
        if (attributeName == null) {
            throw new IllegalArgumentException("AttributeDefinition : Attribute name is null");
        }
        if (columnName == null) {
            throw new IllegalArgumentException("AttributeDefinition : Column name is null");
        }
        this.attributeSetName = attributeSetName;
        this.attributeName = attributeName;
        this.columnName = columnName;
    }

    /**
     * Data-object constructor.
     *
     * @param dataObjectInitializer Data-object initializer
     * @return New attribute-definition
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer) {
        // Empty strings only satisfy the constructor's null checks until the initializer sets the
        // real values.
        JoinedAttributeDefinition attributeDefinition = new JoinedAttributeDefinition("", "", "");
        // The initializer's result is returned rather than the local instance.
        return dataObjectInitializer.setPropertyValues(attributeDefinition);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == attributeSetNameProperty) {
            propertyValueSetter.setString(attributeSetName);
        } else if (propertyDefinition == attributeNameProperty) {
            propertyValueSetter.setString(attributeName);
        } else if (propertyDefinition == columnNameProperty) {
            propertyValueSetter.setString(columnName);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propertyDefinition == attributeSetNameProperty) {
            attributeSetName = propertyValueGetter.getString();
        } else if (propertyDefinition == attributeNameProperty) {
            attributeName = propertyValueGetter.getString();
        } else if (propertyDefinition == columnNameProperty) {
            columnName = propertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Returns the name of the attribute-set.
     *
     * @return Returns the attribute-set name
     */
    public final String getAttributeSetName() {
        return attributeSetName;
    }

    /**
     * Returns the name of the attribute.
     *
     * @return Returns the attribute name
     */
    public final String getAttributeName() {
        return attributeName;
    }

    /**
     * Returns the name of the column to join.
     *
     * @return Returns the column name
     */
    public final String getColumnName() {
        return columnName;
    }

    /**
     * Returns true if the "other" field is the same as this.
     *
     * @param other Other field to compare
     * @return Returns true if the other is same
     */
    public final boolean same(JoinedAttributeDefinition other) {
        if (other == this) {
            return true;
        }
        // All three names compare case-insensitively, so fields differing only in case count as
        // the same.
        if (!Strings.equalsIgnoreCase(other.attributeSetName, attributeSetName)) {
            return false;
        }
        if (!Strings.equalsIgnoreCase(other.attributeName, attributeName)) {
            return false;
        }
        if (!Strings.equalsIgnoreCase(other.columnName, columnName)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a copy of this.
     *
     * @return Returns the copy
     */
    public final JoinedAttributeDefinition copy() {
        // The copy goes through the constructor, so it throws if any name was set to null through
        // setPropertyValue.
        return new JoinedAttributeDefinition(attributeSetName, attributeName, columnName);
    }
}
