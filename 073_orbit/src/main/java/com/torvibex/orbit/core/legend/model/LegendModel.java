/*
 * A fixed, non-null array of attribute nodes that makes up a legend, with access by index and a
 * lookup by set name and attribute name.
 */
package com.torvibex.orbit.core.legend.model;

public final class LegendModel {

	private AttributeNode[] attributeNodes;

	public LegendModel(AttributeNode[] attributeNodes) {
		if (attributeNodes == null) {
			throw new IllegalArgumentException(
					"LegendModel : Attribute nodes are null");
		}
		this.attributeNodes = attributeNodes;
	}

	public final int getAttributeCount() {
		return attributeNodes.length;
	}

	public final AttributeNode getAttribute(int index) {
		return attributeNodes[index];
	}

	/**
	 * Returns the first node whose set name and attribute name both match, ignoring case, or null
	 * if none does; a null argument matches nothing, because equalsIgnoreCase returns false for
	 * null.
	 */
	public final AttributeNode findAttribute(String attributeSetName,
			String attributeName) {
		AttributeNode node;
		for (int i = 0; i < attributeNodes.length; ++i) {
			node = attributeNodes[i];
			if (node.getAttributeSetName().equalsIgnoreCase(attributeSetName)) {
				if (node.getAttributeName().equalsIgnoreCase(attributeName)) {
					return node;
				}
			}
		}
		return null;
	}

}
