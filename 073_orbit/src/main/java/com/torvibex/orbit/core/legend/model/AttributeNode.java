/*
 * Holds one legend entry's reference to an attribute: the attribute-set name, the attribute name
 * and how that attribute is used. The constructor rejects null names and routes the use through
 * setAttributeUse, so the null check on the use applies both at construction and whenever the use
 * is replaced later.
 */
package com.torvibex.orbit.core.legend.model;

public final class AttributeNode {

	private String attributeSetName;

	private String attributeName;

	private AttributeUse attributeUse;

	public AttributeNode(String attributeSetName,
			String attributeName, AttributeUse attributeUse) {
		if (attributeSetName == null) {
			throw new IllegalArgumentException(
					"AttributeNode : Attributeset name is null");
		}
		if (attributeName == null) {
			throw new IllegalArgumentException(
					"AttributeNode : Attribute name is null");
		}

		this.attributeSetName = attributeSetName;
		this.attributeName = attributeName;

		setAttributeUse(attributeUse);
	}

	public final String getAttributeSetName() {
		return attributeSetName;
	}

	public final String getAttributeName() {
		return attributeName;
	}

	public final AttributeUse getAttributeUse() {
		return attributeUse;
	}

	public final void setAttributeUse(AttributeUse attributeUse) {
		if (attributeUse == null) {
			throw new IllegalArgumentException(
					"AttributeNode : Attribute use is null");
		}

		this.attributeUse = attributeUse;
	}

}
