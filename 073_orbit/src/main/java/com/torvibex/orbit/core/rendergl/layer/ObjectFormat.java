package com.torvibex.orbit.core.rendergl.layer;

/**
 * Generic camera format descriptor
 */
public final class ObjectFormat
{
    /** Object type, single point */
    public static final int TYPE_POINT              = 0x01;

    /** Object type, triangle */
    public static final int TYPE_TRIANGLE           = 0x02;

    /** Attribute is position X & Y (float) */
    public static final int ATTR_POS_XY             = 0x0100;

    /** Attribute is position Z (float) */
    public static final int ATTR_POS_Z              = 0x0200;

    /** Attribute is position normal XYZ (float) */
    public static final int ATTR_POS_NORMAL         = 0x0400;

    /** Attribute texture coordinates X & Y (float) */
    public static final int ATTR_POS_TEXTURE        = 0x0800;

    /** Attribute is color RGBA (integer) */
    public static final int ATTR_COLOR_RGBA         = 0x1000;

    /** Attribute intensity (float) */
    public static final int ATTR_INTENSITY          = 0x2000;

    /** Attribute origin time (float) */
    public static final int ATTR_TIME               = 0x4000;

    /** Attribute object index (integer) */
    public static final int ATTR_OBJECT_INDEX       = 0x8000;

    /** Attribute is symbol index (integer) */
    public static final int ATTR_SYMBOL_INDEX       = 0x10000;

    /** Private constructor (not allowed) */
    private ObjectFormat() {
    }


    /** Return true if object type matches request type */
    public static boolean isObjectType(int format, int requestType) {
        // object type is always stored as 8 first bits
        if((format & 0x000000FF) == requestType)
            return true;
        // Compares the whole low byte, so type codes are exact values (0x01, 0x02), not flags to
        // combine.
        return false;
    }
    
    /** Return true if format has a specific attribute */
    public static boolean hasAttribute(int format, int attribute) {
        // True only when every bit of attribute is set; an attribute of 0 always matches.
        if((format & attribute) == attribute)
            return true;
        return false;
    }


    /** Return size in bytes of a vertex in camera buffer */
    public static int getVertexSize(int format) {
        // Sizes add up per vertex: for example, ATTR_POS_XY + ATTR_POS_Z gives 8 + 4 = 12 bytes.
        // Every attribute size is a multiple of 4.
        int size = 0;

        // object coordinate
        if(hasAttribute(format, ATTR_POS_XY))
            size += 8;
        if(hasAttribute(format, ATTR_POS_Z))
            size += 4;
        if(hasAttribute(format, ATTR_POS_NORMAL))
            size += 12;

        // texturing coordinates
        if(hasAttribute(format, ATTR_POS_TEXTURE))
            size += 8;

        // color data
        if(hasAttribute(format, ATTR_COLOR_RGBA))
            size += 4;
        if(hasAttribute(format, ATTR_INTENSITY))
            size += 4;

        // time
        if(hasAttribute(format, ATTR_TIME))
            size += 4;

        // structure index
        if(hasAttribute(format, ATTR_OBJECT_INDEX))
            size += 4;

        // symbology index
        if(hasAttribute(format, ATTR_SYMBOL_INDEX))
            size += 4;

        return size;
    }

    
    /** Return number of vertex associated with this object */
    public static int getVertexCount(int format) {
        if(isObjectType(format, TYPE_POINT))
            return 1;

        if(isObjectType(format, TYPE_TRIANGLE))
            return 3;

        // An unknown type gives 0 vertices, so its object size is 0.
        return 0;
    }
    

    /** Return size in bytes of a camera object buffer */
    public static int getObjectSize(int format) {
        // A triangle with XY and Z takes 3 * 12 = 36 bytes.
        return getVertexCount(format)*getVertexSize(format);
    }    
    

    /** Return size in uint32 of a camera object buffer */
    public static int getObjectSize4(int format) {
        // Divides by 4, which is exact since every vertex size is a multiple of 4; 36 bytes gives
        // 9.
        return getObjectSize(format) >> 2;
    }
    

    /**
     * Convert (R.G.B.A) color from Java-2D ARGB integer into GLfloat4 RGBA.
     * <p/>
     * The caller is responsible for avoiding bad endianess problems.
     * </p>
     */
    public static int argbToRgbaGL(int argb) {
        // Keeps alpha in the top byte and swaps red and blue: 0x80FF2010 becomes 0x801020FF.
        // Stored little-endian, the bytes read R, G, B, A.
        return (argb>>>24<<24) +
               ((argb&0xFF)<<16) +
               (((argb>>8)&0xFF)<<8) +
               ((argb>>16) & 0xFF);
    }
}
