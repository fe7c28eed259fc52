/*
 * Parses one PLY property header line into a type, name, list flag and numeric attribute code,
 * then reads values of that type through a supplied EndianReader. The code drives getByteSize,
 * readAsDouble and readAsObject. The constructor throws on unknown type names, so it only ever
 * sets codes 2, 3, 4, 6 or 7.
 */
package com.torvibex.orbitx.driver.ply;

import com.torvibex.tool.Strings;
import com.torvibex.tool.stream.EndianReader;

import java.io.InputStream;
import java.util.ArrayList;

 class PLYProperty {
    public ArrayList<String> parts;
    // Valid types are:
    // - Integers of 1, 2 or 4 bytes, signed or unsigned
    // - Reals of 4 or 8 bytes
    public String type;
    // The attribute type for the PLY property
    public int attributeType;
    public String name;
    public boolean list;

    public PLYProperty(String line) {
        parts = Strings.splitAsList(line, " ");
        // Format is:
        // property <type> <name>
        // property list <count_type> <value_type> <name>
        // So the type is always parts.get(parts.size() - 2), name is always parts.get(parts.size() - 1)
        this.type = parts.get(parts.size() - 2);
        this.name = parts.get(parts.size() - 1);
        // Example: 'property list uchar int vertex_indices' gives type int, name vertex_indices,
        // list true; 'property float x' gives type float, list false.
        this.list = Strings.equalsIgnoreCase(parts.get(1), "list");
        // Signed and unsigned names of one width share a code, and classic and sized spellings
        // match case-insensitively, e.g. uchar and uint8 both give 2.
        if (Strings.equalsIgnoreCase(type, "char"))
            attributeType = 2;
        else if (Strings.equalsIgnoreCase(type, "uchar"))
            attributeType = 2;
        else if (Strings.equalsIgnoreCase(type, "short"))
            attributeType = 3;
        else if (Strings.equalsIgnoreCase(type, "ushort"))
            attributeType = 3;
        else if (Strings.equalsIgnoreCase(type, "int"))
            attributeType = 4;
        else if (Strings.equalsIgnoreCase(type, "uint"))
            attributeType = 4;
        else if (Strings.equalsIgnoreCase(type, "float"))
            attributeType = 6;
        else if (Strings.equalsIgnoreCase(type, "double"))
            attributeType = 7;
        else if (Strings.equalsIgnoreCase(type, "int8"))
            attributeType = 2;
        else if (Strings.equalsIgnoreCase(type, "uint8"))
            attributeType = 2;
        else if (Strings.equalsIgnoreCase(type, "int16"))
            attributeType = 3;
        else if (Strings.equalsIgnoreCase(type, "uint16"))
            attributeType = 3;
        else if (Strings.equalsIgnoreCase(type, "int32"))
            attributeType = 4;
        else if (Strings.equalsIgnoreCase(type, "uint32"))
            attributeType = 4;
        else if (Strings.equalsIgnoreCase(type, "float32"))
            attributeType = 6;
        else if (Strings.equalsIgnoreCase(type, "float64"))
            attributeType = 7;
        else
            throw new RuntimeException("PLYProperty : Invalid PLY property type '" + type + "'");
    }

    /**
     * Widths per code: 2 is 1 byte, 3 is 2, 4 and 6 are 4, 7 is 8; for list properties this is the
     * value type only.
     */
    public int getByteSize() {
        if (attributeType == 2)
            return 1;
        else if (attributeType == 3)
            return 2;
        else if (attributeType == 4)
            return 4;
        else if (attributeType == 6)
            return 4;
        else if (attributeType == 7)
            return 8;
        else
            throw new RuntimeException("PLYProperty : Invalid PLY property type '" + type + "'");
    }

    /**
     * Returns one value widened to double, as used for the x, y and z coordinates; the reader sets
     * the byte order.
     */
    public double readAsDouble(EndianReader reader,InputStream stream) throws Exception {
        if (attributeType == 2)
            return reader.readStreamByte(stream);
        if (attributeType == 3)
            return reader.readStreamShort(stream);
        if (attributeType == 4)
            return reader.readStreamInt(stream);
        if (attributeType == 6)
            return reader.readStreamFloat(stream);
        if (attributeType == 7)
            return reader.readStreamDouble(stream);
        return 0;
    }

    /**
     * Boxes the value as Byte, Short, Integer, Float or Double to match the attribute type
     * declared from this property.
     */
    public Object readAsObject(EndianReader reader, InputStream stream) throws Exception {
        if (attributeType == 2)
            return new Byte((byte)reader.readStreamByte(stream));
        if (attributeType == 3)
            return new Short((short)reader.readStreamShort(stream));
        if (attributeType == 4)
            return new Integer(reader.readStreamInt(stream));
        if (attributeType == 6)
            return new Float(reader.readStreamFloat(stream));
        if (attributeType == 7)
            return new Double(reader.readStreamDouble(stream));
        return null;
    }

}
