/*
 * Flattens the property definitions of a class and its parent chain into one array, the parent's
 * first, and resolves the value property, falling back to the parent's. Because the parent's array
 * is already flattened, one level of merging covers any depth of inheritance. Both finders scan
 * that array in order and return the first match.
 */
package com.torvibex.tool.dataobject;

import java.util.ArrayList;

/**
 * The property definitions of a data object class: those of the parent class it extends, followed
 * by its own. The value definition, if any, is the property that a DataKey of the object may also
 * give as its own value.
 */
public final class DataPropertyDefinitionList {

	private final DataPropertyDefinition[] definitions;
	private final DataPropertyDefinition valueDefinition;

	/**
	 * Constructor.
	 *
	 * @param typeCode type code of the list (0)
	 * @param definitions the class's own property definitions
	 * @param valueDefinition the value property, or null
	 * @param parent definition list of the parent class, or null
	 */
	public DataPropertyDefinitionList(int typeCode, DataPropertyDefinition[] definitions,
	                                  DataPropertyDefinition valueDefinition,
	                                  DataPropertyDefinitionList parent) {
		ArrayList<DataPropertyDefinition> all = new ArrayList<DataPropertyDefinition>();
		if (parent != null)
			add(all, parent.definitions);
		add(all, definitions);
		this.definitions = all.toArray(new DataPropertyDefinition[0]);
		// An own value definition wins; with none, the parent's is taken, which may itself come
		// from further up.
		this.valueDefinition = valueDefinition != null ? valueDefinition : parent != null ? parent.valueDefinition : null;
	}

	/* A definition that is already listed is not added twice */
	private static void add(ArrayList<DataPropertyDefinition> all, DataPropertyDefinition[] d) {
		if (d == null)
			return;
		// contains uses equals, which DataPropertyDefinition does not override, so only the very
		// same instance is skipped. Two distinct definitions with the same name both stay, and
		// findByName then returns the parent's, which comes first.
		for (DataPropertyDefinition p : d)
			if (p != null && !all.contains(p))
				all.add(p);
	}

	/* All definitions: the parent's first, then the class's own */
	public DataPropertyDefinition[] getDefinitions() {
		return definitions;
	}

	/* The value property, or null */
	public DataPropertyDefinition getValueDefinition() {
		return valueDefinition;
	}

	/* Find a definition by name, or null */
	public DataPropertyDefinition findByName(String name) {
		for (DataPropertyDefinition d : definitions)
			if (d.getName().equals(name))
				return d;
		return null;
	}

	/* Find a definition by short name, or null */
	public DataPropertyDefinition findByShortName(String shortName) {
		for (DataPropertyDefinition d : definitions)
			if (d.getShortName().equals(shortName))
				return d;
		return null;
	}

}
