/*
 * Describes an attribute that is split into classes, each class being a ClassificationUseMapping
 * kept in an ordered, growable list. Two flags record whether the mappings carry a max attribute
 * and whether they carry max parameter values. The parameter names list which parameters the
 * mappings set. The mapping methods and setMappingCount edit that list in place.
 */
package com.torvibex.orbit.core.legend.model;

import java.util.ArrayList;

public final class ClassificationUse implements AttributeUse {

	private boolean attributeRanges;

	private boolean parameterRanges;

	private String parameterGroupName;

	private String[] parameterNames;

	private ArrayList<ClassificationUseMapping> mappings;

	public ClassificationUse(boolean attributeRanges,
			boolean parameterRanges, String parameterGroupName,
			String[] parameterNames) {
		this.attributeRanges = attributeRanges;
		this.parameterRanges = parameterRanges;
		this.parameterGroupName = parameterGroupName;
		this.parameterNames = parameterNames;
		mappings = new ArrayList<ClassificationUseMapping>();
	}

	public final boolean hasAttributeRanges() {
		return attributeRanges;
	}

	public final void setAttributeRanges(boolean attributeRanges) {
		this.attributeRanges = attributeRanges;
	}

	public final boolean hasParameterRanges() {
		return parameterRanges;
	}

	public final void setParameterRanges(boolean parameterRanges) {
		this.parameterRanges = parameterRanges;
	}

	public final String getParameterGroupName() {
		return parameterGroupName;
	}

	public final void setParameterGroupName(String parameterGroupName) {
		this.parameterGroupName = parameterGroupName;
	}

	public final String[] getParameterNames() {
		return parameterNames;
	}

	public final void setParameterNames(String[] parameterNames) {
		this.parameterNames = parameterNames;
	}

	public final int getMappingCount() {
		return mappings.size();
	}

	public final ClassificationUseMapping getMapping(int index) {
		return mappings.get(index);
	}

	/**
	 * A null mapping is ignored, so this path never puts null in the list and the count stays
	 * unchanged.
	 */
	public final void addMapping(ClassificationUseMapping mapping) {
		if (mapping != null) {
			mappings.add(mapping);
		}
	}

	/**
	 * Inserts at index and shifts later mappings up by one; a null mapping returns before the
	 * index is checked, so it cannot throw.
	 */
	public final void addMapping(int index, ClassificationUseMapping mapping) {
		if (mapping != null) {
			mappings.add(index, mapping);
		}
	}

	public final void removeMapping(ClassificationUseMapping mapping) {
		if (mapping != null) {
			mappings.remove(mapping);
		}
	}

	public final void removeMapping(int index) {
		mappings.remove(index);
	}

	public final void clearMappings() {
		mappings.clear();
	}

	/**
	 * Trims from the end first, then pads with blank default mappings: count 5 on a list of 3
	 * appends two empty mappings, and count 1 on a list of 3 removes the last two.
	 */
	public final void setMappingCount(int count) {
		while (getMappingCount() > count) {
			removeMapping(getMappingCount() - 1);
		}
		while (getMappingCount() < count) {
			addMapping(new ClassificationUseMapping());
		}
	}

}
