package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;

/**
 * Utility class to fetch attribute values from cloud points. The mapping from
 * target to source attributes is cached for as long as the source attribute
 * list stays the same.
 */
final class AttributeFetcher {

    // ========================================================
    // Member variables.

    /**
     * Target attributes.
     */
    private PointAttribute[] attributes;

    /**
     * Source attributes.
     */
    private PointAttribute[] boundAttributes;

    /**
     * Maps from target attributes to source attributes.
     */
    private int[] indexMap;

    // ========================================================
    // Creation.

    /**
     * Constructor based on attribute list. The points from which values are
     * fetched may have an arbitrary attribute list that is not necessarily
     * the same as this list.
     * @param attributes Target attribute list.
     */
    AttributeFetcher(PointAttribute[] attributes) {
        // The array is kept by reference. indexMap holds one slot per target attribute, in the
        // same order as attributes.
        this.attributes = attributes;
        this.boundAttributes = null;
        this.indexMap = new int[this.attributes.length];
        // -1 means "no source attribute". The map is rebuilt on the first fetch anyway, because
        // boundAttributes starts as null.
        for (int i = 0; i < this.attributes.length; i++) {
            this.indexMap[i] = (-1);
        }
    }

    // ========================================================
    // Methods.

    /**
     * Fetch an attribute value from a point. The attributes of this class make
     * up the target list, the attribute list of the point is the source list.
     * If the point has no attribute with the target name, the default value
     * of the target attribute is returned.
     * @param point Original point from which attribute values are fetched.
     * @param targetAttributeIndex Target attribute index.
     * @return Fetched value.
     */
    final AttributeValue fetchValue(
            CloudPoint point, int targetAttributeIndex)
    {
        // The default value.
        final PointAttribute attribute = this.attributes[targetAttributeIndex];
        AttributeValue value = attribute.getDefaultValue();

        // Recompute the attribute index list.
        final PointAttribute[] sourceAttributes = point.getAttributes();
        // This compares arrays by identity, not by content. Points that share one attribute array
        // reuse the map, while an equal but distinct array forces a rebuild.
        if (this.boundAttributes == null || sourceAttributes != this.boundAttributes) {
            this.boundAttributes = sourceAttributes;
            for (int i = 0; i < this.attributes.length; i++) {
                this.indexMap[i] = PointAttribute.indexOfName(
                        this.boundAttributes, this.attributes[i].getName());
            }
        }

        // Take the value from the matching source attribute, if any.
        final int sourceAttributeIndex = this.indexMap[targetAttributeIndex];
        // A negative index means no source attribute has the target name, so the target's default
        // value is returned.
        if (sourceAttributeIndex >= 0) {

            // Prevent errors.
            final PointAttribute sourceAttribute = this.boundAttributes[sourceAttributeIndex];
            // When the names match but the types differ, this fails rather than return a value of
            // the wrong type.
            if (sourceAttribute.getType() != attribute.getType()) {
                throw new RuntimeException("AttributeFetcher : Source attribute "
                        + sourceAttribute + " type does not match target attribute " + attribute);
            }

            // Read the value.
            value = point.getAttributeValue(sourceAttributeIndex);
        }

        // The value.
        return value;
    }
}
