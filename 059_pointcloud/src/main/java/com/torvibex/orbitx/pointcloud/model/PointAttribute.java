package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.util.List;

/**
 * Defines a point attribute for point data stored in a point cloud
 */
public final class PointAttribute {

    /**
     * Compared ignoring case by hasName, so names that differ only in case count as the same
     * attribute.
     */
    private String name;
    private String description;
    private int type;
    /**
     * Never null after construction and always of the attribute type, since the constructor fills
     * and checks it.
     */
    private AttributeValue defaultValue;
    /**
     * Min and max start null and change only through the setters, which do not check the value
     * type.
     */
    private AttributeValue minValue;
    private AttributeValue maxValue;
    /**
     * False unless setStandardAttribute is called; copies made by setDescription start false
     * again.
     */
    private boolean standardAttribute;

    /**
     * Creates a new point attribute
     * @param	name		The name of the attribute
     * @param	description	The description of the attribute
     * @param	type		The attribute type, must be defined in PointAttributeType
     * @param	defaultValue	The default attribute value (must be of the proper type), may be null
     */
    public PointAttribute(String name, String description, int type, AttributeValue defaultValue) {
        // A null default is replaced by the type's default value, so the stored default is never
        // null.
        if (defaultValue == null) {
            defaultValue = AttributeValue.createDefault(type);
        }
        // Runs after the replacement, so a default of another type throws here and no attribute is
        // created.
        if (defaultValue.getType() != type) throw new IllegalArgumentException("PointAttribute : Default value "+defaultValue+" does not match attribute type "+type);
        this.name = name;
        this.description = description;
        this.type = type;
        this.defaultValue = defaultValue;
        this.minValue = null;
        this.maxValue = null;
    }

    /**
     * Creates a new point attribute with the default value of its type
     * @param	name		The name of the attribute
     * @param	type		The attribute type, must be defined in PointAttributeType
     * @param	description	The description of the attribute
     */
    public PointAttribute(String name, int type, String description) {
        // The type comes second here, unlike the four-argument constructor; the default value is
        // derived from the type.
        this(name, description, type, null);
    }

    /**
     * Gets the name of the attribute
     * @return The attribute name
     */
    public final String getName() { return this.name; }

    /**
     * Updates the name of the attribute
     * @param name The new name
     */
    public final void setName(String name) { this.name = name; }

    /**
     * Case-insensitive match, and a null name never matches. Every index lookup below relies on
     * this.
     */
    public final boolean hasName(String nameToCheck) {
        if (nameToCheck == null) return false;
        if (Strings.equalsIgnoreCase(nameToCheck, this.name)) return true;
        return false;
    }

    /**
     * Gets the description of the attribute
     * @return The attribute description
     */
    public final String getDescription() { return this.description; }

    /**
     * Gets the type of the attribute which defines the structure of its value
     * @return The attribute type, PointAttributeType.TYPE_xxx
     */
    public final int getType() { return this.type; }

    /**
     * Gets the size of the attribute type in bytes
     * @return The size of one attribute (in bytes)
     */
    public final int getTypeByteSize() { return PointAttribute.getByteSize(this.type, 1); }

    /**
     * Gets the size of the attribute type for the given count in bytes
     * @param  count The count of items to store
     * @return The size of the storage space needed (in bytes)
     */
    public final int getTypeByteSizeForCount(int count) { return PointAttribute.getByteSize(this.type, count); }

    /**
     * Gets the size of the attribute type for the given count in bytes
     * @param  count The count of items to store
     * @return The size of the storage space needed (in bytes)
     */
    public final long getTypeByteSizeForLongCount(long count) { return PointAttribute.getByteSizeForCount(this.type, count); }

    /**
     * Gets the name of the attribute type
     * @return The attribute type name
     */
    public final String getTypeName() { return PointAttribute.getTypeName(this.type); }

    /**
     * Gets the default value of the attribute
     * @return The default attribute value
     */
    public final AttributeValue getDefaultValue() { return this.defaultValue; }

    /**
     * Gets the minimum value that the attribute will have in its current instance
     * @return The minimum attribute value
     */
    public final AttributeValue getMinValue() { return this.minValue; }

    /**
     * Sets the minimum value of the point attribute in the current instance
     * @param	value		The minimum value to set, must be of the same type as the point attribute
     */
    public final void setMinValue(AttributeValue value) { this.minValue = value; }

    /**
     * Gets the maximum value that the attribute will have in its current instance
     * @return The maximum attribute value
     */
    public final AttributeValue getMaxValue() { return this.maxValue; }

    /**
     * Sets the maximum value of the point attribute in the current instance
     * @param	value		The maximum value to set, must be of the same type as the point attribute
     */
    public final void setMaxValue(AttributeValue value) { this.maxValue = value; }

    /**
     * Creates a copy of the attribute with a new description
     * @param	description	The new description
     * @return The new PointAttribute
     */
    public final PointAttribute setDescription(String description) {
        // Returns a new instance and leaves this one unchanged. The copy keeps name, type and
        // default only: min and max are null and the standard flag is false.
        return new PointAttribute(this.name, description, this.type, this.defaultValue);
    }

    /**
     * Indicates if this attribute is a standard or available. See StandardAttributeNames
     * @return true/false : the default is false
     */
    public final boolean isStandardAttribute() { return this.standardAttribute; }

    /**
     * Sets whether this attribute is a standard or available. See StandardAttributeNames
     * @param b true/false : the default is false
     * @return this allowing chaining
     */
    public final PointAttribute setStandardAttribute(boolean b) { this.standardAttribute = b; return this; }

    /**
     * Creates a new array of native values (e.g. byte[], int[], short[], float[], etc.) to store
     * the values of the point attribute for the given count. Their are no ObjectArrays (e.g. Byte[], etc.)
     * created !
     *
     * @param	count	Number of items to store in the array
     * @return The created value array, must be assigned to the proper array type
     */
    public final Object createValueArray(int count) {
        // Booleans take one byte per item here, while getByteSize packs eight of them into a byte.
        if (this.type == PointAttributeType.TYPE_BOOLEAN) return new byte[count];
        if (this.type == PointAttributeType.TYPE_INT1) return new byte[count];
        if (this.type == PointAttributeType.TYPE_INT2) return new short[count];
        if (this.type == PointAttributeType.TYPE_INT4) return new int[count];
        if (this.type == PointAttributeType.TYPE_INT8) return new long[count];
        if (this.type == PointAttributeType.TYPE_FLOAT4) return new float[count];
        if (this.type == PointAttributeType.TYPE_FLOAT8) return new double[count];
        // Colors are held packed in one int per item, while getByteSize counts 3 bytes each.
        if (this.type == PointAttributeType.TYPE_COLOR) return new int[count];
        // Any other type throws, including 0, which parseTypeName returns for an unknown name.
        throw new RuntimeException("PointAttribute : Cannot create value array for attribute type "+this.type);
    }

    /**
     * Gets a string debug representation of the attribute
     * @return The debug representation
     */
    @Override
    public final String toString() {
        return "[PointAttribute:name='"+this.name+"',type="+PointAttribute.getTypeName(this.type)+",default="+this.defaultValue+"]";
    }

    /**
     * Gets the name of the given attribute type
     * @param	type		The type to process
     * @return The name of the given attribute type
     */
    public static String getTypeName(int type) {
        // Zero and negative types read as none; an unknown positive type prints its number, e.g. 9
        // gives "9".
        if (type <= 0) return "none";
        if (type == PointAttributeType.TYPE_BOOLEAN) return "boolean";
        if (type == PointAttributeType.TYPE_INT1) return "int1";
        if (type == PointAttributeType.TYPE_INT2) return "int2";
        if (type == PointAttributeType.TYPE_INT4) return "int4";
        if (type == PointAttributeType.TYPE_INT8) return "int8";
        if (type == PointAttributeType.TYPE_FLOAT4) return "float4";
        if (type == PointAttributeType.TYPE_FLOAT8) return "float8";
        if (type == PointAttributeType.TYPE_COLOR) return "color";
        return ""+type;
    }

    /**
     * Gets the number of bits to store an attribute value
     * @param	type		The point attribute type
     * @return The number of bits
     */
    public static int getBitSize(int type) {
        if (type == PointAttributeType.TYPE_BOOLEAN) return 1;
        if (type == PointAttributeType.TYPE_INT1) return 8;
        if (type == PointAttributeType.TYPE_INT2) return 16;
        if (type == PointAttributeType.TYPE_INT4) return 32;
        if (type == PointAttributeType.TYPE_INT8) return 64;
        if (type == PointAttributeType.TYPE_FLOAT4) return 32;
        if (type == PointAttributeType.TYPE_FLOAT8) return 64;
        // Three 8-bit channels.
        if (type == PointAttributeType.TYPE_COLOR) return 3 * 8;
        // Unknown types have no size; getByteSize also gives 0 for them.
        return 0;
    }

    /**
     * Gets the number of bytes to store the attribute values given the item count
     * @param	type		The point attribute type
     * @param	count		The number of items to store
     * @return The number of bytes the values require
     */
    public static int getByteSize(int type, int count) {
        // Zero or negative counts need no storage.
        if (count <= 0) return 0;
        // Rounds up to whole bytes: 8 booleans take 1 byte, 9 take 2, 16 take 2, 17 take 3.
        if (type == PointAttributeType.TYPE_BOOLEAN) return ((count - 1) >> 3) + 1;
        if (type == PointAttributeType.TYPE_INT1) return count;
        // The shifts multiply by the item width: << 1 is 2 bytes each, << 2 is 4, << 3 is 8. The
        // result is an int.
        if (type == PointAttributeType.TYPE_INT2) return count << 1;
        if (type == PointAttributeType.TYPE_INT4) return count << 2;
        if (type == PointAttributeType.TYPE_INT8) return count << 3;
        if (type == PointAttributeType.TYPE_FLOAT4) return count << 2;
        if (type == PointAttributeType.TYPE_FLOAT8) return count << 3;
        // Example: 10 colors take 30 bytes.
        if (type == PointAttributeType.TYPE_COLOR) return count * 3;
        return 0;
    }

    /**
     * Gets the number of bytes to store the attribute values given the item count
     * @param	type		The point attribute type
     * @param	count		The number of items to store
     * @return The number of bytes the values require
     */
    public static long getByteSizeForCount(int type, long count) {
        // Same sizes as getByteSize, but computed in long arithmetic through Numbers.
        if (Numbers.compareLong(count, 0L) <= 0) return 0L;
        // (count - 1) / 8 + 1 rounds up: 17 booleans give 16 / 8 + 1 = 3 bytes.
        if (type == PointAttributeType.TYPE_BOOLEAN) return Numbers.addLongInt(Numbers.divLongInt(Numbers.subLongInt(count, 1), 8), 1);
        if (type == PointAttributeType.TYPE_INT1) return Numbers.mulLongInt(count, 1);
        if (type == PointAttributeType.TYPE_INT2) return Numbers.mulLongInt(count, 2);
        if (type == PointAttributeType.TYPE_INT4) return Numbers.mulLongInt(count, 4);
        if (type == PointAttributeType.TYPE_INT8) return Numbers.mulLongInt(count, 8);
        if (type == PointAttributeType.TYPE_FLOAT4) return Numbers.mulLongInt(count, 4);
        if (type == PointAttributeType.TYPE_FLOAT8) return Numbers.mulLongInt(count, 8);
        if (type == PointAttributeType.TYPE_COLOR) return Numbers.mulLongInt(count, 3);
        return 0L;
    }

    /**
     * Gets the index of the first point attribute found having the given name or -1 if not found
     * @param   pointAttributes The array of point attributes to check in
     * @param	attributeName		The attribute name
     * @return The index of the first point attribute found having the given name or -1 if not found
     */
    public static int indexOfName(PointAttribute[] pointAttributes, String attributeName) {
        // A null array or name gives -1. The first case-insensitive match wins, so a later
        // attribute with the same name is never returned.
        if (pointAttributes == null) return -1;
        if (attributeName == null) return -1;
        for (int i = 0; i < pointAttributes.length; i++) {
            if (pointAttributes[i].hasName(attributeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the index of the point attribute having the same name as the given one to GET
     * @param   pointAttributes The array of point attributes to check in
     * @param	attribute Any point attribute having the same name as the one to GET
     * @return The index of the attribute found
     */
    public static int indexOf(PointAttribute[] pointAttributes, PointAttribute attribute) {
        // Matches by name only; type and default value are not compared.
        if (pointAttributes == null) return -1;
        if (attribute == null) return -1;
        for (int i = 0; i < pointAttributes.length; i++) {
            if (pointAttributes[i].hasName(attribute.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks if the given array of point attributes contains a PointAttribute with the given name.
     * @param   pointAttributes The array of point attributes to check in
     * @param	attributeName		The attribute name
     * @return true/false
     */
    public static boolean hasAttributeName(PointAttribute[] pointAttributes, String attributeName) {
        if (PointAttribute.indexOfName(pointAttributes, attributeName) >= 0) return true;
        return false;
    }

    /**
     * Checks if the given array of point attributes contains the given PointAttribute assuming
     * they have the same name
     * @param   pointAttributes The array of point attributes to check in
     * @param	attribute Any point attribute having the same name as the one to check
     * @return true/false
     */
    public static boolean hasAttribute(PointAttribute[] pointAttributes, PointAttribute attribute) {
        if (PointAttribute.indexOf(pointAttributes, attribute) >= 0) return true;
        return false;
    }

    /**
     * Gets the index of the first point attribute found having the given name or -1 if not found in the list
     * @param   pointAttributesList The list of point attributes to check in
     * @param	attributeName		The attribute name
     * @return The index of the first point attribute found having the given name or -1 if not found
     */
    public static int listIndexOfName(List<PointAttribute> pointAttributesList, String attributeName) {
        // List form of indexOfName, with the same null and first-match rules.
        if (pointAttributesList == null) return -1;
        if (attributeName == null) return -1;
        for (int i = 0; i < pointAttributesList.size(); i++) {
            if (pointAttributesList.get(i).hasName(attributeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the index of the point attribute having the same name as the given one to GET. The search is done in the given list.
     * @param   pointAttributesList The list of point attributes to check in
     * @param	attribute Any point attribute having the same name as the one to GET
     * @return The index of the attribute found in the list
     */
    public static int listIndexOf(List<PointAttribute> pointAttributesList, PointAttribute attribute) {
        // List form of indexOf; matches by name only.
        if (pointAttributesList == null) return -1;
        if (attribute == null) return -1;
        for (int i = 0; i < pointAttributesList.size(); i++) {
            if (pointAttributesList.get(i).hasName(attribute.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks if the given list of point attributes contains a PointAttribute with the given name.
     * @param   pointAttributesList The list of point attributes to check in
     * @param	attributeName		The attribute name
     * @return true/false
     */
    public static boolean listHasAttributeName(List<PointAttribute> pointAttributesList, String attributeName) {
        if (PointAttribute.listIndexOfName(pointAttributesList, attributeName) >= 0) return true;
        return false;
    }

    /**
     * Checks if the given list of point attributes contains the given PointAttribute assuming
     * they have the same name
     * @param   pointAttributesList The list of point attributes to check in
     * @param	attribute Any point attribute having the same name as the one to check
     * @return true/false
     */
    public static boolean listHasAttribute(List<PointAttribute> pointAttributesList, PointAttribute attribute) {
        if (PointAttribute.listIndexOf(pointAttributesList, attribute) >= 0) return true;
        return false;
    }

}
