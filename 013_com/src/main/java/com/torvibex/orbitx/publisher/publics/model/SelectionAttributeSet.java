/*
 * Pairs an attribute-set identifier with its values; the array is kept by reference, not copied.
 */
package com.torvibex.orbitx.publisher.publics.model;

public class SelectionAttributeSet {
    public String attributeSetIdentifier;
    public Object[] values;

    public SelectionAttributeSet(String attributeSetIdentifier,Object[] values) {
        this.attributeSetIdentifier = attributeSetIdentifier;
        this.values = values;
    }
}
