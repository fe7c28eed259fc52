package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Strings;

/**
 * Defines the native point attribute types in binary format :
 */
public class PointAttributeType {

    /**
     * Codes start at 1. parseTypeName returns 0 for an unknown name, and getTypeName shows 0 as
     * none.
     */
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_INT1 = 2;
    public static final int TYPE_INT2 = 3;
    public static final int TYPE_INT4 = 4;
    public static final int TYPE_INT8 = 5;
    public static final int TYPE_FLOAT4 = 6;
    public static final int TYPE_FLOAT8 = 7;
    public static final int TYPE_COLOR = 8;

    /**
     * Converts a type name (similar to LAS/LAZ) to a type
     *
     * @param typeName The name to convert
     * @return The attribute type of the name or 0 if the name is unknown
     */
    public static int parseTypeName(String typeName) {
        // Names are compared ignoring case. Signed and unsigned names map to the same type, so
        // signedness is not kept; "int8" is a one-byte type.
        if (Strings.equalsIgnoreCase(typeName, "boolean")) return TYPE_BOOLEAN;
        if (Strings.equalsIgnoreCase(typeName, "int8")) return TYPE_INT1;
        if (Strings.equalsIgnoreCase(typeName, "int16")) return TYPE_INT2;
        if (Strings.equalsIgnoreCase(typeName, "int32")) return TYPE_INT4;
        if (Strings.equalsIgnoreCase(typeName, "int64")) return TYPE_INT8;
        if (Strings.equalsIgnoreCase(typeName, "uint8")) return TYPE_INT1;
        if (Strings.equalsIgnoreCase(typeName, "uint16")) return TYPE_INT2;
        if (Strings.equalsIgnoreCase(typeName, "uint32")) return TYPE_INT4;
        if (Strings.equalsIgnoreCase(typeName, "uint64")) return TYPE_INT8;
        if (Strings.equalsIgnoreCase(typeName, "float32")) return TYPE_FLOAT4;
        if (Strings.equalsIgnoreCase(typeName, "float64")) return TYPE_FLOAT8;
        if (Strings.equalsIgnoreCase(typeName, "byte")) return TYPE_INT1;
        if (Strings.equalsIgnoreCase(typeName, "short")) return TYPE_INT2;
        if (Strings.equalsIgnoreCase(typeName, "int")) return TYPE_INT4;
        if (Strings.equalsIgnoreCase(typeName, "long")) return TYPE_INT8;
        if (Strings.equalsIgnoreCase(typeName, "float")) return TYPE_FLOAT4;
        if (Strings.equalsIgnoreCase(typeName, "double")) return TYPE_FLOAT8;
        if (Strings.equalsIgnoreCase(typeName, "color")) return TYPE_COLOR;
        return 0;
    }

    /**
     * Gets the number of bytes the given value type requires to be stored
     * @param type The type to process
     * @return The number of bytes required, at least 1
     */
    public static int getTypeByteSize(int type) {
        // Boolean and unknown types fall back to 1 byte. PointAttribute.getByteSize instead packs
        // booleans eight per byte and gives 0 for unknown types.
        if (type == TYPE_INT1) return 1;
        if (type == TYPE_INT2) return 2;
        if (type == TYPE_INT4) return 4;
        if (type == TYPE_INT8) return 8;
        if (type == TYPE_FLOAT4) return 4;
        if (type == TYPE_FLOAT8) return 8;
        if (type == TYPE_COLOR) return 3;
        return 1;
    }

}
