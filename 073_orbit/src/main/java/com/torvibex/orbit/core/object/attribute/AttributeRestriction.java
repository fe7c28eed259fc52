package com.torvibex.orbit.core.object.attribute;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * An AttributeRestriction filters spatial information objects according to
 * attribute values. If a list of attribute sets is specified in the
 * restriction, all sets in the list must match a provided set of attributes.
 * Further attribute sets which are not in the list have no effect on filtering.
 */

public final class AttributeRestriction extends ObjectRestriction {

	/**
	 * Getters and setters match these definitions by identity (==), so a caller must pass these
	 * exact instances; an equal but separate definition raises PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition(
			"ModelId", "m", "5", false);
	private static final DataPropertyDefinition restrictionDefinition = new DataPropertyDefinition(
			"Restriction", "r", AttributeRestrictionItem.class.getName(), true);
	private static final DataPropertyDefinition[] propertyDefinitions = {
			modelIdDefinition, restrictionDefinition };

	private long modelId;
	private ArrayList<AttributeRestrictionItem> restrictions;

	/**
	 * Create a restriction for the specified model
	 * 
	 * @param modelId
	 *            Filter objects of the specified model
	 */

	public AttributeRestriction(long modelId) {
		// Starts with an empty, non-null list, so a fresh restriction has no items and checkObject
		// accepts every object.
		this.modelId = modelId;
		this.restrictions = new ArrayList<AttributeRestrictionItem>();
	}

	/**
	 * Factory method for initializing the object attributes from data source
	 * 
	 * @param init
	 *            Data object initializer
	 * @return The new data object with proper default values.
	 */

	public static I_DataObject newDataObject(I_DataObjectInitializer init) {
		// Model id 0 is only a placeholder until the initializer sets the stored properties.
		return init.setPropertyValues(new AttributeRestriction(0));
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
		// Identity comparison against the static definitions; any other definition is reported as
		// not found.
		if (objectDefinition == modelIdDefinition)
			setter.setLong(modelId);
		else if (objectDefinition == restrictionDefinition)
			setter.setObjects(restrictions.toArray());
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
		// Replaces the whole item list with the stored one rather than merging into the current
		// items.
		if (objectDefinition == modelIdDefinition)
			modelId = getter.getLong();
		else if (objectDefinition == restrictionDefinition)
			restrictions = Types.getTypedList(getter.getObjects(),
					new AttributeRestrictionItem[] {});
		else
			throw new PropertyNotFoundException(objectDefinition);
	}

	/**
	 * Get the id of the model which is applicable to for this constraint
	 * 
	 * @return Model id
	 */

	public final long getModelId() {
		return modelId;
	}

	/**
	 * Set the model id the restriction is applicable to
	 * 
	 * @param modelId
	 *            Model id
	 */

	public final void setModelId(long modelId) {
		this.modelId = modelId;
	}

	/**
	 * Add an attribute restriction to the restriction. All restriction items
	 * are AND'ed together, i.e. they must match all with a single attribute set
	 * 
	 * @param restriction
	 *            Restriction item to add, ignored if null
	 */

	public final void add(AttributeRestrictionItem restriction) {
		// Null items are dropped here, so the list never holds null through this method.
		if (restriction != null)
			restrictions.add(restriction);
	}

	/**
	 * Remove the restriction with the specified index from the restriction
	 * list. The index must be smaller than the restriction count.
	 * 
	 * @param index
	 *            Index of the restriction to remove
	 */

	public final void remove(int index) {
		// Removes by position (int overload); an index outside 0..count-1 throws
		// IndexOutOfBoundsException.
		restrictions.remove(index);
	}

	/**
	 * Remove all restrictions
	 */

	public final void removeAll() {
		restrictions.clear();
	}

	/**
	 * Returns the number of attribute restrictions
	 * 
	 * @return Attribute restriction count
	 */

	public final int getRestrictionCount() {
		return restrictions.size();
	}

	/**
	 * Returns the restriction at the specified index (0 .. restrictionCount-1)
	 * 
	 * @param index
	 *            Index of the restriction
	 * @return Restriction item
	 */

	public final AttributeRestrictionItem getRestriction(int index) {
		return restrictions.get(index);
	}

	/**
	 * Returns the attribute set name of the restriction at the specified index
	 * (0 .. restrictionCount-1)
	 * 
	 * @param index
	 *            Index of the restriction
	 * @return Name of the attribute set
	 */

	public final String getAttributeSetName(int index) {
		return getRestriction(index).getAttributeSetName();
	}

	/**
	 * Returns the attribute name of the restriction at the specified index (0
	 * .. restrictionCount-1)
	 * 
	 * @param index
	 *            Index of the restriction
	 * @return Name of the attribute
	 */

	public final String getAttributeName(int index) {
		return getRestriction(index).getAttributeName();
	}

	/**
	 * Returns the operator of the restriction at the specified index (0 ..
	 * restrictionCount-1)
	 * 
	 * @param index
	 *            Index of the restriction
	 * @return Name of the operator
	 */

	public final String getOperator(int index) {
		return getRestriction(index).getOperator();
	}

	/**
	 * Returns the allowed values of the restriction at the specified index
	 * (0..restrictionCount-1)
	 * 
	 * @param index
	 *            Index of the restriction
	 * @return Array of allowed values
	 */

	public final Object[] getAllowedValues(int index) {
		return getRestriction(index).getAllowedValues();
	}

	/**
	 * Add all used attributes to the attribute name list
	 * 
	 * @param list
	 *            List of attribute names
	 */

	public final void addUsedAttributes(AttributeNameList list) {
		for (int i = 0; i < getRestrictionCount(); i++)
			getRestriction(i).addUsedAttributes(list);
	}

	/**
	 * Returns the set of all attribute set definitions used by this restriction
	 * 
	 * @param modelDefinition
	 *            Model which is used for lookup operations
	 * @return Array of used attribute set definitions
	 */

	private AttributeSetDefinition[] getAttributeSetDefinitions(
			ModelDefinition modelDefinition) {
		// Collects each referenced set definition once, even when several items name the same set.
		// Each set is then searched once, and matchesObject applies all items for that set
		// together.
		ArrayList<AttributeSetDefinition> usedDefinitions = new ArrayList<AttributeSetDefinition>();
		for (int i = 0; i < getRestrictionCount(); i++) {
			AttributeRestrictionItem restriction = getRestriction(i);
			String attributeSetName = restriction.getAttributeSetName();
			AttributeSetDefinition setDefinition = modelDefinition
					.findAttributeSet(attributeSetName);
			// An item naming a set unknown to the model is an error, not a non-match. checkObject,
			// checkAttributeSets and getModelObjects all throw here rather than reject the object.
			if (setDefinition == null)
				throw new RuntimeException("AttributeRestriction : "
						+ "Attribute set '" + attributeSetName
						+ "' not found in model "
						+ modelDefinition);
			if (!usedDefinitions.contains(setDefinition))
				usedDefinitions.add(setDefinition);
		}
		return usedDefinitions.toArray(new AttributeSetDefinition[] {});
	}

	/**
	 * Returns true if an attributeset provided for a object matches the
	 * restriction
	 * 
	 * @param object
	 *            Object to which the attribute set belongs to
	 * @param attributeSet
	 *            Attribute set to inspect
	 * @param setDefinition
	 *            Definition of the attribute set
	 * @return Matching the attributes
	 */

	private boolean matchesObject(SpatialInformationObject object,
			AttributeSet attributeSet, AttributeSetDefinition setDefinition) {
		// Only items naming this set are checked, and all must pass against this one attribute set
		// instance (AND). If no item names the set, the result is true.
		for (int j = 0; j < getRestrictionCount(); j++) {
			AttributeRestrictionItem restriction = getRestriction(j);
			String resName = restriction.getAttributeSetName();
			if (setDefinition.hasName(resName)) {
				String attrName = restriction.getAttributeName();
				int attrField = setDefinition.indexOf(attrName);
				// object is null when called from checkAttributeSets, where only attribute sets
				// are known.
				Object value = attributeSet.getObjectAt(object, setDefinition,
						setDefinition.get(attrField), attrField, null);
				String operType = AttributeValue.checkOperatorName(restriction
						.getOperator());
				// The first failing item ends the check; later items are not evaluated.
				if (!AttributeValue.checkOperator(value, operType, restriction
						.getAllowedValues()))
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if all provided attribute sets match to the restriction
	 * 
	 * @param dataSet
	 *            Data set to which the model belongs to
	 * @param modelDefinition
	 *            Model definition to which the object belongs to
	 * @param object
	 *            Object to inspect
	 * @param setDefinitions
	 *            Definitions of the relevant attribute sets
	 * @return Matching of all attributes
	 * @throws Exception
	 */

	private boolean matchesAllDefinitions(DataSet dataSet,
			ModelDefinition modelDefinition, SpatialInformationObject object,
			AttributeSetDefinition[] setDefinitions) throws Exception {
		// Each required set definition needs at least one attribute set of the object to satisfy
		// all of its items. An object with no attribute set of a required definition is rejected.
		// With no definitions the result is true.
		for (int i = 0; i < setDefinitions.length; i++) {
			AttributeSetDefinition definition = setDefinitions[i];
			AttributeSet[] attributeSets = object.getAttributeSets(dataSet,
					modelDefinition, definition);
			boolean foundMatch = false;
			// Items are not spread across instances. For example, with items A and B on one set,
			// one instance must pass both; A passing on the first instance and B on the second is
			// no match.
			for (int j = 0; j < attributeSets.length; j++)
				if (matchesObject(object, attributeSets[j], definition)) {
					foundMatch = true;
					break;
				}
			if (!foundMatch)
				return false;
		}
		return true;
	}

	/**
	 * Check if the object matches all the requirements of the object
	 * restriction.
	 * 
	 * @param dataSet
	 *            Data set to which the model belongs to
	 * @param modelDefinition
	 *            Model definition of the model to which the object belongs to
	 * @param object
	 *            Object to inspect
	 * @return True if the object matches the restrictions properties
	 * @throws Exception
	 */

	public final boolean checkObject(DataSet dataSet,
			ModelDefinition modelDefinition, SpatialInformationObject object)
			throws Exception {
		// Set names are resolved against the model on every call, so each call can throw for an
		// unknown set name.
		AttributeSetDefinition[] setDefinitions = getAttributeSetDefinitions(modelDefinition);
		return matchesAllDefinitions(dataSet, modelDefinition, object,
				setDefinitions);
	}

	/**
	 * Utility method for calling checkObject with null checks
	 * 
	 * @param restriction
	 *            The restriction may be null, then every object is accepted
	 * @param dataSet
	 *            Data set to which the model belongs to
	 * @param modelDefinition
	 *            Model definition of the model to which the object belongs to
	 * @param object
	 *            Object to inspect
	 * @return True if the parameters don't collide with the restriction
	 * @throws Exception
	 */

	public static boolean accepts(AttributeRestriction restriction,
			DataSet dataSet, ModelDefinition modelDefinition,
			SpatialInformationObject object) throws Exception {
		// Short-circuits, so a null restriction never touches the other arguments.
		return restriction == null
				|| restriction.checkObject(dataSet, modelDefinition, object);
	}

	/**
	 * Helper method for testing if an object does not pass a restriction and
	 * hence must be rejected
	 * 
	 * @param restriction
	 *            The restriction may be null, then no object is rejected
	 * @param dataSet
	 *            Data set to which the model belongs to
	 * @param modelDefinition
	 *            Model definition of the model to which the object belongs to
	 * @param object
	 *            Object to inspect
	 * @return True if the object does not pass the restriction
	 * @throws Exception
	 */

	public static boolean rejects(AttributeRestriction restriction,
			DataSet dataSet, ModelDefinition modelDefinition,
			SpatialInformationObject object) throws Exception {
		return !accepts(restriction, dataSet, modelDefinition, object);
	}

	/**
	 * Tests if the requirements of the restriction are fulfilled when all
	 * attribute sets of an object are known
	 * 
	 * @param modelDefinition
	 *            Model definition of the model to which the object belongs to
	 * @param attributeSets
	 *            Attribute sets of an object to inspect
	 * @return True if an object with the provided attributes sets would match
	 *         the restriction
	 */

	public final boolean checkAttributeSets(ModelDefinition modelDefinition,
			AttributeSet[] attributeSets) {
		AttributeSetDefinition[] setDefinitions = getAttributeSetDefinitions(modelDefinition);
		// found[i] records whether definition i was satisfied. The result is true only if every
		// entry is set, which mirrors matchesAllDefinitions.
		boolean[] found = new boolean[setDefinitions.length];
		for (int i = 0; i < setDefinitions.length; i++) {
			AttributeSetDefinition definition = setDefinitions[i];
			for (int j = 0; j < attributeSets.length; j++) {
				// The provided array may mix sets of several definitions, so only sets whose
				// definition id equals this definition's id are tested.
				boolean setMatches = attributeSets[j].getSetDefinitionId() == definition
						.getId();
				if (setMatches
						&& matchesObject(null, attributeSets[j], definition)) {
					found[i] = true;
					break;
				}
			}
		}
		// An empty restriction yields no definitions and so returns true.
		for (int i = 0; i < setDefinitions.length; i++)
			if (!found[i])
				return false;
		return true;
	}

	/**
	 * The search for possible objects is performed by a slow sequential scan.
	 * 
	 * @param dataSet
	 *            Data set the model belongs to
	 * @param model
	 *            Model for testing the objects
	 * @return Objects of the model which match this restriction
	 * @throws Exception
	 */

	public final SpatialInformationObject[] getModelObjects(DataSet dataSet,
			Model model) throws Exception {
		ModelDefinition modelDefinition = model.getDefinition();
		// Resolved once before the scan instead of once per object.
		AttributeSetDefinition[] setDefinitions = getAttributeSetDefinitions(modelDefinition);
		// The capacity of 100 is only a sizing hint; the list grows as needed.
		ArrayList<SpatialInformationObject> matchingObjects = new ArrayList<SpatialInformationObject>(
				100);
		// Visits every object of the model, so cost grows with object count times the attribute
		// sets checked.
		for (int i = 0, objectCount = model.getObjectCount(); i < objectCount; i++) {
			SpatialInformationObject object = model.getObject(i);
			boolean match = matchesAllDefinitions(dataSet, modelDefinition,
					object, setDefinitions);
			if (match)
				matchingObjects.add(object);
		}
		return matchingObjects.toArray(new SpatialInformationObject[] {});
	}

	/**
	 * The search for possible objects is performed by a slow sequential scan.
	 * 
	 * @param dataSet
	 *            Data set the model belongs to
	 * @param model
	 *            Model for testing the objects
	 * @param dataSetName
	 *            Name of the data set which must be included in the references
	 * @return Objects of the model which match this restriction
	 * @throws Exception
	 */

	public final ObjectReference[] findObjects(DataSet dataSet, Model model,
			String dataSetName) throws Exception {
		SpatialInformationObject[] matchingObjects = getModelObjects(dataSet,
				model);
		// References keep the order in which getModelObjects returned the matches.
		ObjectReference[] objectReferences = new ObjectReference[matchingObjects.length];
		for (int i = 0; i < objectReferences.length; i++)
			objectReferences[i] = new ObjectReference(dataSetName, model
					.getId(), matchingObjects[i].getObjectId());
		return objectReferences;
	}

	/**
	 * Checks if all operators are of the equal-kind
	 * 
	 * @return All operators are equal
	 */

	public final boolean hasEqualOperators() {
		// Vacuously true when there are no items.
		for (AttributeRestrictionItem item : restrictions)
			if (!item.hasEqualOperator())
				return false;
		return true;
	}

	/**
	 * Checks if all of the restrictions accept the value
	 * 
	 * @param value
	 *            Value to check
	 * @return All restrictions accept the value
	 */

	public final boolean acceptsValue(Object value) {
		// Tests the bare value against every item, whatever set or attribute it names; true when
		// there are no items.
		for (AttributeRestrictionItem item : restrictions)
			if (!item.acceptsValue(value))
				return false;
		return true;
	}

	/**
	 * Print restriction information
	 */

	public final void printInfo() {
		Message.print("AttributeRestriction", getRestrictionCount()
				+ " attribute restrictions :");
		for (int i = 0; i < getRestrictionCount(); i++) {
			AttributeRestrictionItem restriction = getRestriction(i);
			Object[] allowedValues = restriction.getAllowedValues();
			Message.print("AttributeRestriction", "Attribute '"
					+ restriction.getAttributeSetName() + ":"
					+ restriction.getAttributeName() + "' has "
					+ allowedValues.length + " allowed values for operator '"
					+ restriction.getOperator() + "' :");
			for (int j = 0; j < allowedValues.length; j++) {
				Object value = allowedValues[j];
				// A null value prints as NULL without quotes, which keeps it apart from the string
				// "null", shown quoted.
				if (value == null)
					Message.print("AttributeRestriction", "Value " + j
							+ ": NULL");
				else
					Message.print("AttributeRestriction", "Value " + j
							+ ": '" + value + "' (" + Strings.getClassName(value)
							+ ")");
			}
		}
	}

}
