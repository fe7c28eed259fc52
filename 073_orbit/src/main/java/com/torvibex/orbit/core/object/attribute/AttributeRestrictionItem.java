package com.torvibex.orbit.core.object.attribute;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.pattern.Pattern;

import java.util.Arrays;

/**
 * An AttributeRestrictionItem defines attribute filter conditions which apply
 * to a set of objects. Objects whose attribute values meet the restrictions of
 * the filters will pass the criterion
 */

public final class AttributeRestrictionItem implements I_DataObject {

	/**
	 * hasEqualOperator compares against EQUAL ignoring case.
	 */
	public static final String EQUAL = "IN"; // "Must be equal to one of given values"
	public static final String NOT_EQUAL = "NOT_IN"; // "Must not be equal to any of given values"
	public static final String LESS = "<"; // "Must be less to single given value"
	public static final String LARGER = ">"; // "Must be larger to single given value"
	public static final String LESS_OR_EQUAL = "<="; // "Must be less or equal to single given value"
	public static final String LARGER_OR_EQUAL = ">="; // "Must be larger or equal to single given value"

	/**
	 * Getters and setters match these definitions by identity, so the same static instances must
	 * be passed in.
	 */
	private static final DataPropertyDefinition attributeSetNameDefinition = new DataPropertyDefinition(
			"AttributeSetName", "as", "9", false);
	private static final DataPropertyDefinition attributeNameDefinition = new DataPropertyDefinition(
			"AttributeName", "a", "9", false);
	private static final DataPropertyDefinition operatorDefinition = new DataPropertyDefinition(
			"Operator", "o", "9", false);
	private static final DataPropertyDefinition allowedValueDefinition = new DataPropertyDefinition(
			"AllowedValue", "v", "10", true);
	private static final DataPropertyDefinition patternSearchDefinition = new DataPropertyDefinition(
			"PatternSearch", "p", "1", false);
	private static final DataPropertyDefinition[] propertyDefinitions = {
			attributeSetNameDefinition, attributeNameDefinition,
			operatorDefinition, allowedValueDefinition,
			patternSearchDefinition };

	private String attributeSetName;
	private String attributeName;
	private String operator;
	private Object[] allowedValues;
	private boolean patternSearch;

	/**
	 * Creates an attribute restriction item with the equal operator. Pattern
	 * search is enabled if any string value contains a wildcard.
	 * 
	 * @param attributeSetName
	 * @param attributeName
	 * @param allowedValues
	 */

	public AttributeRestrictionItem(String attributeSetName,
			String attributeName, Object[] allowedValues) {
		// Pattern search is switched on only when some String value contains * or ?; non-string
		// values never enable it.
		this(attributeSetName, attributeName, allowedValues,
				hasWildcards(allowedValues));
	}

	/**
	 * Creates an attribute restriction item with the equal operator
	 * 
	 * @param attributeSetName
	 * @param attributeName
	 * @param allowedValues
	 * @param patternSearch
	 *            True if the allowed values are searched as patterns
	 */

	public AttributeRestrictionItem(String attributeSetName,
			String attributeName, Object[] allowedValues, boolean patternSearch) {
		this(attributeSetName, attributeName, EQUAL, allowedValues,
				patternSearch);
	}

	/**
	 * Creates an attribute restriction item for the given parameters
	 * 
	 * @param attributeSetName
	 * @param attributeName
	 * @param operator
	 * @param allowedValues
	 * @param patternSearch
	 *            True if the allowed values are searched as patterns
	 */

	public AttributeRestrictionItem(String attributeSetName,
			String attributeName, String operator, Object[] allowedValues,
			boolean patternSearch) {
		// Set name, attribute name and value array must be non-null; operator is stored unchecked.
		if (attributeSetName == null)
			throw new IllegalArgumentException(
					"AttributeRestrictionItem : Attributeset name is null");
		if (attributeName == null)
			throw new IllegalArgumentException(
					"AttributeRestrictionItem : Attribute name is null");
		if (allowedValues == null)
			throw new IllegalArgumentException(
					"AttributeRestrictionItem : Allowed values are null");
		this.attributeSetName = attributeSetName;
		this.attributeName = attributeName;
		this.operator = operator;
		this.patternSearch = patternSearch;
		// Copies the values before sorting so the caller's array is not reordered.
		// getAllowedValues therefore returns the values in AttributeComparator order, not in the
		// order given.
		this.allowedValues = new Object[allowedValues.length];
		for (int i = 0; i < allowedValues.length; i++)
			this.allowedValues[i] = allowedValues[i];
		Arrays.sort(this.allowedValues, new AttributeComparator());
	}

	/**
	 * Factory method for initializing the object attributes from data source
	 * 
	 * @param init
	 *            Data object initializer
	 * @return The new data object with proper default values.
	 */

	public static I_DataObject newDataObject(I_DataObjectInitializer init) {
		// Empty strings stand in for the names because the constructor rejects null; the
		// initializer then sets the stored values.
		return init.setPropertyValues(new AttributeRestrictionItem("", "", "",
				new Object[] {}, false));
	}

	/**
	 * Get the attribute property definitions
	 * 
	 * @return Definitions of all attributes
	 */

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null,
				null);
	}

	/**
	 * Brings each object attribute to the setter.
	 * 
	 * @param objectDefinition
	 *            Definition of the object attribute
	 * @param setter
	 *            Setter to use for bringing the value
	 */

	public final void getPropertyValue(
			DataPropertyDefinition objectDefinition, I_PropertyValueSetter setter)
			throws PropertyNotFoundException {
		if (objectDefinition == attributeSetNameDefinition)
			setter.setString(attributeSetName);
		else if (objectDefinition == attributeNameDefinition)
			setter.setString(attributeName);
		else if (objectDefinition == operatorDefinition)
			setter.setString(operator);
		else if (objectDefinition == allowedValueDefinition)
			setter.setVariants(allowedValues);
		else if (objectDefinition == patternSearchDefinition)
			setter.setBoolean(patternSearch);
		else
			throw new PropertyNotFoundException(objectDefinition);
	}

	/**
	 * Initializes each object attribute with the getter values.
	 * 
	 * @param objectDefinition
	 *            Definition of the object attribute
	 * @param getter
	 *            Getter for retrieving the value
	 */

	public final void setPropertyValue(
			DataPropertyDefinition objectDefinition, I_PropertyValueGetter getter)
			throws PropertyNotFoundException, InvalidPropertyValueException {
		// Identity comparison against the static definitions; any other definition is reported as
		// not found.
		if (objectDefinition == attributeSetNameDefinition)
			attributeSetName = getter.getString();
		else if (objectDefinition == attributeNameDefinition)
			attributeName = getter.getString();
		else if (objectDefinition == operatorDefinition)
			operator = getter.getString();
		else if (objectDefinition == allowedValueDefinition)
			allowedValues = getter.getVariants();
		else if (objectDefinition == patternSearchDefinition)
			patternSearch = getter.getBoolean();
		else
			throw new PropertyNotFoundException(objectDefinition);
	}

	/**
	 * Internal method for checking if an object restriction contains wildcards
	 * 
	 * @param allowedValues
	 *            Values to check for wildcards
	 * @return True if at least one string object contains a wildcard * or ?.
	 */

	private static boolean hasWildcards(Object[] allowedValues) {
		// Only String elements are checked; null elements fail instanceof and are skipped.
		for (int i = 0; i < allowedValues.length; i++)
			if (allowedValues[i] instanceof String
					&& Pattern.containsWildcards((String) allowedValues[i],
							"*?"))
				return true;
		return false;
	}

	/**
	 * Return the name of the attribute set which matches this condition
	 * 
	 * Returns the name of the attribute set which attribute values are used for
	 * filtering objects.
	 * 
	 * @return Attribute set name
	 */

	public final String getAttributeSetName() {
		return attributeSetName;
	}

	/**
	 * Name of the attribute to check
	 * 
	 * @return Attribute name
	 */

	public final String getAttributeName() {
		return attributeName;
	}

	/**
	 * Name of the test operator to use
	 * 
	 * @return Operator name (one of the static definitions in this class)
	 */

	public final String getOperator() {
		return operator;
	}

	/**
	 * Checks if this item uses the equal operator
	 * 
	 * @return Equal operator is used
	 */

	public final boolean hasEqualOperator() {
		return Strings
				.equalsIgnoreCase(operator, AttributeRestrictionItem.EQUAL);
	}

	/**
	 * A set of allowed values for the specified attribute
	 * 
	 * Returns the list of attribute values which are used for filtering
	 * objects.
	 * 
	 * @return Array of allowed attribute values
	 */

	public final Object[] getAllowedValues() {
		// Returns the internal array, so changes made by a caller change this item's allowed
		// values.
		return allowedValues;
	}

	/**
	 * Returns true if a pattern search should be performed
	 * 
	 * @return True if pattern search should be performed
	 */

	public final boolean getPatternSearch() {
		return patternSearch;
	}

	/**
	 * Add all attribute names which are used by this object to the provided
	 * list
	 * 
	 * @param attributeNames
	 *            List of attribute names to which all used attributes are
	 *            added
	 */

	public final void addUsedAttributes(AttributeNameList attributeNames) {
		attributeNames.add(attributeSetName, attributeName);
	}

	/**
	 * Checks if a value is accepted by the restriction
	 * 
	 * @param value
	 *            Value to check
	 * @return True if the value passes the operator check against the allowed
	 *         values
	 */

	public final boolean acceptsValue(Object value) {
		// Passes the operator name directly and ignores patternSearch here; the set and attribute
		// names are not involved.
		return AttributeValue.checkOperator(value, operator, allowedValues);
	}

}
