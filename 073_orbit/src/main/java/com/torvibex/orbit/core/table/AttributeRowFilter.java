package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * The AttributeRowFilter is a simple class used for operations involving a
 * list of attribute rows. The row selection can be parametrized through a
 * filter.
 *
 * A filter is a list of rules applied to rows. A filter rule is made of a
 * column name and a value. A row is selected, updated, suppressed only when
 * it has the given values on these columns.
 *
 */
public final class AttributeRowFilter
    implements I_DataObject
{
	/**
	 * The column name property definition.
	 */
	private static final DataPropertyDefinition columnNameDefinition =
	    new DataPropertyDefinition("ColumnName", "n", "9", true);

	/**
	 * The column value property definition.
	 */
	private static final DataPropertyDefinition columnValueDefinition =
	    new DataPropertyDefinition("ColumnValue", "v", "10", true);

	/**
	 * The list of property definitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions =
	{
		// Filter rule : column name must be equal to...
		// ... column value.
		columnNameDefinition,

		// The column value
		columnValueDefinition,
	};

	/**
	 * The column names. The column names are read only.
	 */
	private String[] columnNames;

	/**
	 * The column values. The column values are read only.
	 */
	private Object[] columnValues;

	/**
	 * Creates a new attribute row filter.
	 *
	 * @param columnNames the names of the filtered columns.
	 * @param columnValues the values of the filtered columns.
	 */
	public AttributeRowFilter(String[] columnNames, Object[] columnValues)
	{
		// check the parameters
		if(columnNames.length == 0) {
			// A filter needs at least one rule. Names and values pair up by index, hence the equal
			// length requirement below.
			throw new IllegalArgumentException(
			    "AttributeRowFilter : An empty list of column names");
		}
		if(columnValues.length != columnNames.length) {
			throw new IllegalArgumentException(
			    "AttributeRowFilter : Different number of names ("
			    + columnNames.length + ") and values (" + columnValues.length
			    + ")");
		}

		// set the values
		this.columnNames = columnNames;
		// The arrays are stored and later returned as they are, so callers must not modify them
		// after handing them over.
		this.columnValues = columnValues;
	}

	/**
	 * Loads a new attribute row filter from an initializer.
	 *
	 * @param initializer the initializer for creating the filter.
	 */
	public AttributeRowFilter(I_DataObjectInitializer initializer)
	    throws Exception
	{
		// initialize with the provided values
		initializer.setPropertyValues(this);
	}

	/**
	 * Gets the property definitions for an attribute row filter. This means
	 * the column names and column values.
	 *
	 * @return the property definitions for this attribut row filter.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// A new list object is built on each call around the shared static definitions.
		return(new DataPropertyDefinitionList(
		    0, propertyDefinitions, null, null));
	}

	/**
	 * Gets the value of a specific property definition of this attribut row
	 * filter. This method throws an exception when providing an unknown
	 * property.
	 *
	 * @param definition the definition of the sought property.
	 * @param setter a property filler so that the property can be retrieved.
	 *
	 * @throws PropertyNotFoundException when provided property is unknown.
	 */
	public final void getPropertyValue(
	    DataPropertyDefinition definition, I_PropertyValueSetter setter)
	    throws PropertyNotFoundException
	{
		// Definitions are matched by identity, so only the static columnNameDefinition and
		// columnValueDefinition instances are recognised. An equal but different instance raises
		// PropertyNotFoundException.
		if(definition == columnNameDefinition) {
			setter.setStrings(columnNames);
		} else if(definition == columnValueDefinition) {
			setter.setVariants(columnValues);

		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Sets the property values of a specified property definition of this
	 * attribut row filter.
	 *
	 * @param definition the definition of the sough property.
	 * @param getter a property filler so that the property can be set.
	 *
	 * @throws PropertyNotFoundException when provided property is unknonw.
	 * @throws InvalidPropertyValueException when provided property value is invalid.
	 */
	public final void setPropertyValue(
	    DataPropertyDefinition definition, I_PropertyValueGetter getter)
	    throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Each property replaces its own array independently; nothing here compares the two
		// lengths.
		if(definition == columnNameDefinition) {
			columnNames = getter.getStrings();
		} else if(definition == columnValueDefinition) {
			columnValues = getter.getVariants();

		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Gets the attribute column names of this filter. The returned column
	 * names are read only.
	 *
	 * @return the column names.
	 */
	public final String[] getColumnNames()
	{
		return(columnNames);
	}

	/**
	 * Gets the attribute column values of this filter. The returned column
	 * values are read only.
	 *
	 * @return the column values.
	 */
	public final Object[] getColumnValues()
	{
		return(columnValues);
	}

	/**
	 * Determines if two attribute filters provide the same set of names and
	 * values. The comparison is case sensitive for the values but insensitive
	 * for the column names.
	 *
	 * @param filter the second attribute filter to compare to this one.
	 * @return true if the two attribute filters are equal, false else.
	 */
	public final boolean same(AttributeRowFilter filter)
	{
		// first compare the references
		if(filter == this) {
			return(true);
		}

		// then compare the size
		if(filter.columnNames.length != columnNames.length) {
			return(false);
		}

		// then compare the attributes
		for(int index = 0; index < columnNames.length; index++) {
			// Rules are compared position by position, so the same pairs in another order make the
			// filters differ. Values use equals, while names ignore case.
			if(!filter.columnValues[index].equals(columnValues[index])) {
				return(false);
			}
		}
		for(int index = 0; index < columnNames.length; index++) {
			if(!filter.columnNames[index].equalsIgnoreCase(columnNames[index]))
			{
				return(false);
			}
		}

		// same columns
		return(true);
	}

	/**
	 * Tests if an attribute row matches the filter. The
	 * property/value information set is managed by the attribute set
	 * definition.
	 *
	 * @param attributeSet the definition of the attribute set.
	 * @param values the attributes values to test.
	 * @return true if the attribute row matches, false else.
	 */
	public final boolean matches(
	    AttributeSetDefinition attributeSet, Object[] values)
	{
		// test each value
		for(int index = 0; index < columnNames.length; index++) {
			// get the index of the corresponding attribute
			int attributeIndex = attributeSet.indexOf(columnNames[index]);
			// A column missing from the attribute set makes the row fail instead of raising an
			// error.
			if(attributeIndex < 0) {
				return(false);
			}

			// resulting value
			Object value = values[attributeIndex];
			// Values are compared through AttributeValue.compare, not equals as in same(). The
			// values array must follow the attribute set's order, since it is read by the set's
			// index.
			if(AttributeValue.compare(value, columnValues[index]) != 0) {
				return(false);
			}
		}

		// all expressions match
		return(true);
	}

}
