/*
 * One class of a classification: a single attribute value or a min/max range, the parameter values
 * at its low and high ends, and a label. contains decides whether an attribute value falls in this
 * class. It asks the owning ClassificationUse, through hasTrailingRange, whether a neighbouring
 * range starts at this one's max, so that a shared boundary between adjacent ranges counts for
 * only the later range.
 */
package com.torvibex.orbit.core.legend.model;

import com.torvibex.orbit.core.object.attribute.AttributeValue;

public final class ClassificationUseMapping implements AttributeUse {

	private Object minAttribute;

	private Object maxAttribute;

	private MappingParameterValueList minParameters;

	private MappingParameterValueList maxParameters;

	private String label;

	public ClassificationUseMapping(Object minAttribute,
			Object maxAttribute, MappingParameterValueList minParameters,
			MappingParameterValueList maxParameters, String label) {
		this.minAttribute = minAttribute;
		this.maxAttribute = maxAttribute;
		this.minParameters = minParameters;
		this.maxParameters = maxParameters;
		this.label = label;
	}

	/**
	 * A blank mapping has null attributes and a null label but empty, non-null parameter lists;
	 * ClassificationUse.setMappingCount adds these when padding.
	 */
	public ClassificationUseMapping() {
		this(null, null, new MappingParameterValueList(),
				new MappingParameterValueList(), null);
	}

	public final Object getMinAttribute() {
		return minAttribute;
	}

	public final void setMinAttribute(Object minAttribute) {
		this.minAttribute = minAttribute;
	}

	public final Object getMaxAttribute() {
		return maxAttribute;
	}

	public final void setMaxAttribute(Object maxAttribute) {
		this.maxAttribute = maxAttribute;
	}

	public final MappingParameterValueList getMinParameters() {
		return minParameters;
	}

	public final void setMinParameters(MappingParameterValueList minParameters) {
		this.minParameters = minParameters;
	}

	public final MappingParameterValueList getMaxParameters() {
		return maxParameters;
	}

	public final void setMaxParameters(MappingParameterValueList maxParameters) {
		this.maxParameters = maxParameters;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * True when some other mapping in model has a min attribute equal, by equals, to this
	 * mapping's max attribute; a mapping with no max attribute never has a trailing range.
	 */
	public final boolean hasTrailingRange(ClassificationUse model) {
		if (maxAttribute == null) {
			return false;
		}
		for (int i = 0; i < model.getMappingCount(); ++i) {
			ClassificationUseMapping mapping;
			if ((mapping = model.getMapping(i)) != this
					&& mapping.minAttribute != null) {
				if (mapping.minAttribute.equals(maxAttribute)) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean contains(ClassificationUse model, Object attributeValue) {
		if (attributeValue == null) {
			return false;
		}
		if (maxAttribute == null) {
			// With no max attribute, the mapping matches exactly one value, tested with
			// AttributeValue.compare rather than equals.
			if (AttributeValue.compare(attributeValue, minAttribute) == 0) {
				return true;
			}
			return false;
		} else {
			if (AttributeValue.compare(attributeValue, minAttribute) < 0) {
				return false;
			}
			// Example with ranges [0,10] and [10,20]: for the first range hasTrailingRange is
			// true, so maxComp is -1; the value 10 compares as 0, which fails <= -1, so 10 falls
			// to the second range, whose lower bound check accepts it. With no neighbour, maxComp
			// 0 makes the upper bound inclusive.
			int maxComp = hasTrailingRange(model) ? -1 : 0;
			if (AttributeValue.compare(attributeValue, maxAttribute) <= maxComp) {
				return true;
			}
			return false;
		}
	}

}
