package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Strings;

/**
 * Defines the available model (format) of point attributes for a point cloud.
 * The available attributes are defined by a set of names and types.The list of
 * available attributes must be defined by implementors according to their business :
 * Owner component, target format (LAS/LAZ, Potree)
 *
 */
public final class PointCloudModel {

    /** The predefined attribute names */
    public static final String ATTRIBUTE_COLOR = "Color";
    public static final String ATTRIBUTE_INTENSITY = "Intensity";
    public static final String ATTRIBUTE_WEIGHT = "Weight";

    private String[] attributeNames;
    private int[] attributeTypes;

    /**
     * Creates a new point cloud model
     *
     * @param attributeNames The list of names of attributes available in the model
     * @param attributeTypes The list of types of attributes available (PointAttributeType.TYPE_xxx)
     */
    public PointCloudModel(String[] attributeNames, int[] attributeTypes) {
        // Both arrays are kept by reference and must have the same length and order: index i names
        // and types the same attribute. Their lengths are not compared, and the count comes from
        // the names array.
        if (attributeNames == null) throw new RuntimeException("PointCloudModel : The attribute names are null");
        if (attributeTypes == null) throw new RuntimeException("PointCloudModel : The attribute names are null");
        this.attributeNames = attributeNames;
        this.attributeTypes = attributeTypes;
    }

    /**
     * Gets the count of attributes in the model
     * @return The number of attributes, may be zero but not less
     */
    public final int getAttributeCount() { return this.attributeNames.length; }

    /**
     * Gets the name of the attribute at the given index
     *
     * @param index The attribute index
     * @return The attribute name
     */
    public final String getAttributeName(int index) { return this.attributeNames[index]; }

    /**
     * Gets the type of the attribute at the given index
     *
     * @param index The attribute index
     * @return The attribute type
     */
    public final int getAttributeType(int index) { return this.attributeTypes[index]; }

    /**
     * Finds the index of an attribute in the model. If the attribute cannot be
     * found -1 is returned.
     *
     * @param name The name of the attribute to find
     * @return The attribute index or -1 if not found
     */
    public final int findAttributeIndex(String name) {
        // Case-insensitive, the first match wins, and -1 means not found.
        for (int i = 0; i < this.attributeNames.length; i++) {
            if (Strings.equalsIgnoreCase(this.attributeNames[i], name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the index of an attribute in the model. If the attribute cannot be
     * found, an exception is thrown.
     *
     * @param name The name of the attribute to find
     * @return The attribute index
     */
    public final int getAttributeIndex(String name) {
        int index;
        // Same lookup as findAttributeIndex, but a missing name throws a RuntimeException instead
        // of returning -1.
        if ((index = this.findAttributeIndex(name)) < 0) {
            throw new RuntimeException("PointCloudModel : Attribute '" + name + "' not found");
        }
        return index;
    }
}
