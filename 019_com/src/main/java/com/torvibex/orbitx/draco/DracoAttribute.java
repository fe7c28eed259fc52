package com.torvibex.orbitx.draco;

import com.torvibex.tool.datakey.DataKey;

import java.util.ArrayList;

/**
 * An attribute of the vertices of a mesh.
 */

public final class DracoAttribute {

    /**
     * These are type codes read from the "Type" entry of the attribute definition; -1 is returned
     * when that entry is missing.
     */
    public static final int TYPE_INVALID   = -1;
    public static final int TYPE_POSITION  = 0;
    public static final int TYPE_NORMAL    = 1;
    public static final int TYPE_COLOR     = 2;
    public static final int TYPE_TEX_COORD = 3;
    public static final int TYPE_GENERIC   = 4;

    /**
     * These are data-type codes read from the "DataType" entry; DT_TYPES_COUNT is the number of
     * codes, 0 through 11.
     */
    public static final int DT_INVALID = 0;
    public static final int DT_INT8    = 1;
    public static final int DT_UINT8   = 2;
    public static final int DT_INT16   = 3;
    public static final int DT_UINT16  = 4;
    public static final int DT_INT32   = 5;
    public static final int DT_UINT32  = 6;
    public static final int DT_INT64   = 7;
    public static final int DT_UINT64  = 8;
    public static final int DT_FLOAT32 = 9;
    public static final int DT_FLOAT64 = 10;
    public static final int DT_BOOL    = 11;
    public static final int DT_TYPES_COUNT = 12;

    /** The index of the attribute in the mesh(geometry). */
    public int index;

    /** The attribute definition. */
    public DataKey config;

    /**
     * Creates an instance of DracoAttribute.
     * @param index The index of the attribute in the mesh(geometry).
     * @param config The configuration of the attribute.
     */

    public DracoAttribute(int index, DataKey config) {
        this.index = index;
        this.config = config;
    }

    /**
     * Return the type of the attribute.
     * @return The type of the attribute.
     */

    public int getType() {
        String text = config.getChildValue("Type", null);
        if (text == null) {
            return TYPE_INVALID;
        }
        // A value that is not a decimal integer throws NumberFormatException instead of giving
        // TYPE_INVALID.
        return Integer.parseInt(text);
    }

    /**
     * Return the attribute data type.
     * @return The attribute data type.
     */

    public int getDataType() {
        String text = config.getChildValue("DataType", null);
        if (text == null) {
            return DT_INVALID;
        }
        return Integer.parseInt(text);
    }

    /**
     * Return the number of components for each value of the attribute.
     * @return The number of components for each value of the attribute.
     */

    public int getComponentCount() {
        String text = config.getChildValue("ComponentCount", null);
        if (text == null) {
            // A missing count reads as 0, which never matches a positive required component count.
            return 0;
        }
        return Integer.parseInt(text);
    }

    /**
     * Return the number of values of the attribute.
     * @return The number of values of the attribute.
     */

    public int getValueCount() {
        String text = config.getChildValue("ValueCount", null);
        if (text == null) {
            return 0;
        }
        return Integer.parseInt(text);
    }

    /**
     * Return the attribute with the indicated type in the list.
     * @param attributeList The attribute list.
     * @param type The attribute type to be found.
     * @return The attribute, or null if not found.
     */

    public static DracoAttribute findByType(ArrayList<DracoAttribute> attributeList, int type) {
        // The first match in list order wins, so a second attribute of the same type is never
        // returned. Searching for TYPE_INVALID matches attributes that have no "Type" entry.
        for (DracoAttribute attribute : attributeList) {
            if (attribute.getType() == type) {
                return attribute;
            }
        }
        return null;
    }

}
