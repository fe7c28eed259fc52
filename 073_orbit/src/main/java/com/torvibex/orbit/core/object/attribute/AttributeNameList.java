/*
 * Keeps an ordered list of pairs of attribute set name and attribute name, held in two parallel
 * lists where index i of each list forms one pair. The add methods skip pairs already present.
 * Lookups match both names either through Strings.equalsIgnoreCase or through the definitions'
 * hasName. As an I_DataObject, the lists are read and written as the SetName and Name string
 * arrays. Methods that take a ModelDefinition filter the list against the model, expand join sets
 * into the attributes they depend on, and build boolean masks for each set.
 */
package com.torvibex.orbit.core.object.attribute;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

public final class AttributeNameList implements I_DataObject {

	// *************************************************************************
	// Data object properties
	// *************************************************************************

	private static final DataPropertyDefinition setNameProperty = new DataPropertyDefinition("SetName", "s", "9", true);
	private static final DataPropertyDefinition nameProperty = new DataPropertyDefinition("Name", "n", "9", true);

	/**
	 * getPropertyValue and setPropertyValue match these definitions by identity, so a caller has
	 * to pass these same instances.
	 */
	private static final DataPropertyDefinition[] properties = { setNameProperty, nameProperty };

	// *************************************************************************
	// Class attributes
	// *************************************************************************

	private ArrayList<String> setNames = new ArrayList<String>();
	/**
	 * Parallel to setNames; size() counts this list, so both lists have to stay the same length.
	 */
	private ArrayList<String> names = new ArrayList<String>();

	// *************************************************************************
	// Instance creation methods
	// *************************************************************************

	public static AttributeNameList create(String setName, String attributeName) {
		AttributeNameList instance = new AttributeNameList();
		instance.add(setName, attributeName);
		return instance;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		AttributeNameList newList = new AttributeNameList();
		// The initializer sets the properties on the empty list, and whatever object it returns is
		// handed back.
		I_DataObject dataObject = initializer.setPropertyValues(newList);
		return dataObject;

	}

	// *************************************************************************
	// Data object implementation
	// *************************************************************************

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// Builds a new definition list on every call from the two static properties.
		return new DataPropertyDefinitionList(0, properties, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)
			throws PropertyNotFoundException {
		// The lists are handed out as new arrays via toArray, so the setter cannot change them.
		if (definition == setNameProperty)
			setter.setStrings(setNames.toArray(new String[0]));
		else if (definition == nameProperty)
			setter.setStrings(names.toArray(new String[0]));
		else
			throw new PropertyNotFoundException(definition);
		return;
	}

	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)
			throws PropertyNotFoundException, InvalidPropertyValueException {
		// Replaces the whole list with what the getter supplies, without the duplicate check that
		// add applies; the pairing with the other list holds only if both properties are set with
		// matching lengths.
		if (definition == setNameProperty)
			setNames = getter.getStringList();
		else if (definition == nameProperty)
			names = getter.getStringList();
		else
			throw new PropertyNotFoundException(definition);
		return;
	}

	// *************************************************************************
	// Property access methods
	// *************************************************************************

	public final int size() {
		return names.size();
	}

	public final String getSetName(int index) {
		return setNames.get(index);
	}

	public final String getName(int index) {
		return names.get(index);
	}

	/**
	 * A linear scan that returns the first index where both names match, or -1.
	 */
	public final int indexOf(String setName, String attributeName) {
		for (int index = 0; index < size(); index++) {
			if (Strings.equalsIgnoreCase(getSetName(index), setName))
				if (Strings.equalsIgnoreCase(getName(index), attributeName))
					return index;
		}
		return -1;
	}

	public final boolean contains(String setName, String attributeName) {
		if (indexOf(setName, attributeName) >= 0)
			return true;
		else
			return false;
	}

	/**
	 * Leaves the matching to hasName on each definition instead of comparing strings.
	 */
	public final int indexOfAttribute(AttributeSetDefinition setDefinition, AttributeDefinition attributeDefinition) {
		for (int index = 0; index < size(); index++)
			if (setDefinition.hasName(getSetName(index)))
				if (attributeDefinition.hasName(getName(index)))
					return index;
		return -1;
	}

	public final boolean containsAttribute(AttributeSetDefinition setDefinition,
			AttributeDefinition attributeDefinition) {
		if (indexOfAttribute(setDefinition, attributeDefinition) >= 0)
			return true;
		else
			return false;
	}

	// *************************************************************************
	// Methods
	// *************************************************************************

	public final void add(String setName, String attributeName) {
		// Appends a pair only when it is not already present, so add never creates a duplicate.
		if (!contains(setName, attributeName)) {
			setNames.add(setName);
			names.add(attributeName);
		}
	}

	public final void addAttribute(AttributeSetDefinition setDefinition, AttributeDefinition attributeDefinition) {
		// The duplicate check here uses the plain names through contains, while indexOfAttribute
		// matches through hasName.
		if (!contains(setDefinition.getName(), attributeDefinition.getName())) {
			setNames.add(setDefinition.getName());
			names.add(attributeDefinition.getName());
		}
	}

	/**
	 * Removing from both lists at the same index keeps the pairs aligned.
	 */
	public final void remove(String setName, String attributeName) {
		int index = indexOf(setName, attributeName);
		if (index >= 0) {
			setNames.remove(index);
			names.remove(index);
		}
	}

	public final void addList(AttributeNameList newList) {
		for (int index = 0; index < newList.size(); index++)
			add(newList.getSetName(index), newList.getName(index));
	}

	/**
	 * Fills new lists, so later adds or removes on either object leave the other unchanged; the
	 * strings themselves are shared.
	 */
	public final AttributeNameList copy() {
		AttributeNameList copiedList = new AttributeNameList();
		copiedList.setNames.addAll(setNames);
		copiedList.names.addAll(names);
		return copiedList;
	}

	/**
	 * Returns a new list that keeps only pairs whose set and attribute exist in the model, stored
	 * under the names the model's definitions report; this list is left unchanged.
	 */
	public final AttributeNameList setSystemNames(ModelDefinition modelDef) {
		AttributeNameList filteredList = new AttributeNameList();
		for (int index = 0; index < this.size(); index++) {
			String setName = getSetName(index);
			String attributeName = getName(index);
			AttributeSetDefinition setDef;
			AttributeDefinition attributeDef;
			if ((setDef = modelDef.findAttributeSet(setName)) != null)
				if ((attributeDef = setDef.find(attributeName)) != null)
					filteredList.add(setDef.getName(), attributeDef.getName());
		}
		return filteredList;
	}

	/**
	 * Adds the set and attribute name of every joined field, and add skips any pair already
	 * present.
	 */
	public final void addJoinDependAttributes(JoinDefinition joinDef) {
		JoinedAttributeDefinition[] joinedAttrs = joinDef.getJoinedFields();
		int attrCount = joinedAttrs.length;
		for (int pos = 0; pos < attrCount; pos++) {
			JoinedAttributeDefinition attr = joinedAttrs[pos];
			add(attr.getAttributeSetName(), attr.getAttributeName());
		}
	}

	/**
	 * When copyFirst is false, this list is modified and returned. Whenever a join adds entries,
	 * the scan restarts from index 0 with the new size, so joins reached through other joins are
	 * expanded too. The loop ends after a full pass that leaves the size unchanged.
	 */
	public final AttributeNameList addJoinBaseAttributes(ModelDefinition modelDef, boolean copyFirst) {
		AttributeNameList workList = copyFirst ? copy() : this;
		int lastSize;
		JoinDefinition joinDef;
		do {
			lastSize = workList.size();
			for (int index = 0; index < lastSize; index++) {
				if ((joinDef = modelDef.findJoinDefinition(workList.getSetName(index))) != null) {
					workList.addJoinDependAttributes(joinDef);
					if (workList.size() != lastSize)
						break;
				}
			}
		} while (workList.size() != lastSize);
		return workList;
	}

	// *************************************************************************
	// Object methods implementation
	// *************************************************************************

	@Override
	public final String toString() {
		// Produces text such as [AttributeNameList:S/A,S/B], with each pair written as set/name.
		StringBuilder builder = new StringBuilder();
		builder.append("[AttributeNameList:");
		for (int index = 0; index < names.size(); index++) {
			if (index > 0)
				builder.append(",");
			builder.append(setNames.get(index));
			builder.append("/");
			builder.append(names.get(index));
		}
		builder.append("]");
		return builder.toString();
	}

	// *************************************************************************
	// Static methods
	// *************************************************************************

	public static boolean[] getAttributeMask(AttributeSetDefinition setDefinition, AttributeNameList attributeNames) {
		// One flag per attribute of the set, true when that pair is in the list; a null list
		// selects every attribute.
		boolean[] mask = new boolean[setDefinition.size()];
		for (int index = 0; index < setDefinition.size(); index++) {
			mask[index] = (attributeNames == null) ? true : attributeNames.containsAttribute(setDefinition,
					setDefinition.get(index));
		}
		return mask;
	}

	/**
	 * One mask per attribute set, in the model's set order.
	 */
	public static boolean[][] getAttributeMasks(ModelDefinition modelDefinition, AttributeNameList attributeNames) {
		ArrayList<boolean[]> masks = new ArrayList<boolean[]>();
		for (int index = 0; index < modelDefinition.getAttributeSetCount(); index++) {
			AttributeSetDefinition setDefinition = modelDefinition.getAttributeSet(index);
			masks.add(getAttributeMask(setDefinition, attributeNames));
		}
		return masks.toArray(new boolean[0][]);
	}
}
