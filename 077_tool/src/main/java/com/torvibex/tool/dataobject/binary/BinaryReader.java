/*
 * Deserializes data objects from a DOBX binary stream: a public read call checks the header,
 * decodes one object or an object list, then checks the footer. Every primitive read goes through
 * the private helpers, which pull big-endian values from the input and add their size to a shared
 * byte counter. Class definitions seen in the stream are gathered in a ClassDefinitionList created
 * per read call, so later objects can refer back to them by number. Objects are built by
 * DataObjectFactory from a DataObjectInitializer, optionally limited to a list of allowed class
 * names.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.PrimitiveTypes;
import com.torvibex.tool.dataobject.util.DataObjectFactory;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Binary reader deserializing data objects from a source input byte stream.
 * The reader decodes the binary input stream and creates output
 * data objects.
 */
public final class BinaryReader {

    /**
     * Replaced by a scrambling wrapper in readHeader when the stream is version 1, so every read
     * after the header goes through the wrapper.
     */
    private ItemInput input;
    /**
     * Set only by readHeader; stays 0 until a header has been read.
     */
    private int version;
    /**
     * Running total of bytes consumed since construction, across all read calls, header and footer
     * included.
     */
    private int byteCount;
    /**
     * When null no class check is done; otherwise each deserialized object's class name must match
     * one entry.
     */
    private ArrayList<String> allowedClasses;

    /**
     * Create a binary reader.
     *
     * @param input input source
     */
    public BinaryReader(ItemInput input) {
        // A null input is rejected here rather than failing later on the first read.
        if (input == null)
            throw new IllegalArgumentException(
                    "BinaryReader : Input stream argument is null");
        this.input = input;
        this.byteCount = 0;
        this.allowedClasses = null;
    }

    /**
     * Return the array list of allowed classes. Null when untouched.
     *
     * @return the array list of allowed classes
     */
    public final ArrayList<String> getAllowedClasses() {
        // Returns the list as stored, not a copy, so changes made by the caller affect later
        // reads.
        return allowedClasses;
    }

    /**
     * Set the array list of allowed classes.
     *
     * @param allowed the array list of allowed classes
     */
    public final void setAllowedClasses(ArrayList<String> allowed) {
        this.allowedClasses = allowed;
    }

    /**
     * Caps the first allocation at 1024 elements, so a large length field does not allocate its
     * whole size before any element has been read.
     */
    private static int initialCapacity(int len) {
        return Math.min(len, 1024);
    }

    /**
     * Doubles the capacity, never beyond the declared length; for len 3000 the array grows 1024,
     * 2048, 3000. The long arithmetic keeps the doubling from overflowing int.
     */
    private static int grownCapacity(int capacity, int len) {
        return (int) Math.min((long) len, Math.max(2L * capacity, 1L));
    }

    /**
     * Returns the byte as an int; the string and class-number decoders build multi-byte lengths
     * from these values.
     */
    private int readByte()
            throws Exception {
        int b= EndianReader.BIG.readInputByte(input);
        byteCount++;
        return b;
    }

    /**
     * Only 0 and 1 are accepted; any other byte means the stream is corrupted.
     */
    private boolean readBoolean()
            throws Exception {
        int i;
        if ((i = readByte()) == 0)
            return false;
        if (i == 1)
            return true;
        throw new RuntimeException("BinaryReader : Corrupted stream : " +
                "illegal boolean value " + i);
    }

    private byte readByteValue()
            throws Exception {
        int b= EndianReader.BIG.readInputByte(input);
        byteCount++;
        return (byte) b;
    }

    private short readShort()
            throws Exception {
        int b= EndianReader.BIG.readInputShort(input);
        byteCount+=2;
        return (short) b;
    }

    private int readInt()
            throws Exception {
        int i= EndianReader.BIG.readInputInt(input);
        byteCount+=4;
        return i;
    }

    private long readLong()
            throws Exception {
        long l= EndianReader.BIG.readInputLong(input);
        byteCount+=8;
        return l;
    }

    private float readFloat()
            throws Exception {
        float f= EndianReader.BIG.readInputFloat(input);
        byteCount+=4;
        return f;
    }

    private double readDouble()
            throws Exception {
        double d= EndianReader.BIG.readInputDouble(input);
        byteCount+=8;
        return d;
    }

    /**
     * Reads the same 16-bit value as readShort and casts it to char.
     */
    private char readChar()
            throws Exception {
        int c= EndianReader.BIG.readInputShort(input);
        byteCount+=2;
        return (char) c;
    }

    private String readString()
            throws Exception {
        String str;
        int type;
        int b;
        int len;
        // The high nibble of the first byte picks the encoding and the low nibble holds the top
        // bits of the length; a high nibble of 0 means a null string whatever the low nibble is.
        if ((type = (b = readByte()) & 0xF0) == 0)
            str = null;
        else {
            boolean ascii = false;
            // Types 0x10 to 0x30 store one byte per character, with 4, 12 or 28 length bits. For
            // example 0x23 followed by 0x05 gives len = (3 << 8) | 5 = 773 single-byte characters.
            if (type == 0x10) {
                len = (b & 0xF);
                ascii = true;
            } else if (type == 0x20) {
                len = (b & 0xF);
                len <<= 8;
                len |= readByte();
                ascii = true;
            } else if (type == 0x30) {
                len = (b & 0xF);
                len <<= 8;
                len |= readByte();
                len <<= 8;
                len |= readByte();
                len <<= 8;
                len |= readByte();
                ascii = true;
            } else if (type == 0x40)
                len = (b & 0xF);
            else if (type == 0x50) {
                len = (b & 0xF);
                len <<= 8;
                len |= readByte();
            } else if (type == 0x60) {
                len = (b & 0xF);
                len <<= 8;
                len |= readByte();
                len <<= 8;
                len |= readByte();
                len <<= 8;
                len |= readByte();
            } else {
                throw new RuntimeException("BinaryReader : Corrupted stream" +
                        " : invalid string type byte " + b);
            }
            // The buffer starts small and grows only as characters are actually read; when the
            // loop ends its length equals len, which is why chars.length is used below.
            char[] chars = new char[initialCapacity(len)];
            if (ascii) {
                for (int i = 0; i < len; i++) {
                    if (i == chars.length)
                        chars = Arrays.copyOf(chars, grownCapacity(chars.length, len));
                    chars[i] = (char) readByte();
                }
            } else {
                for (int i = 0; i < len; i++) {
                    if (i == chars.length)
                        chars = Arrays.copyOf(chars, grownCapacity(chars.length, len));
                    chars[i] = readChar();
                }
            }
            str= Strings.createStringFromChars(chars, 0, chars.length);
        }
        return str;
    }

    private Object readVariant()
            throws Exception {
        Object o;
        int t;
        // A variant is one type tag followed by the value: 0 is null, 1 to 9 are boolean, byte,
        // short, int, long, float, double, char and string. Tag 10 is not accepted here, so
        // variants cannot nest.
        if ((t= readByte())==0)
            o= null;
        else if (t==1) {
            if (readBoolean())
                o= Boolean.TRUE;
            else
                o= Boolean.FALSE;
        }
        else if (t==2)
            o= new Byte(readByteValue());
        else if (t==3)
            o= new Short(readShort());
        else if (t==4)
            o= new Integer(readInt());
        else if (t==5)
            o= new Long(readLong());
        else if (t==6)
            o= new Float(readFloat());
        else if (t==7)
            o= new Double(readDouble());
        else if (t==8)
            o= new Character(readChar());
        else if (t==9)
            o= readString();
        else throw new RuntimeException("BinaryReader : Illegal variant type " +
                    PrimitiveTypes.getDescription(t+""));
        return o;
    }

    private Object readPrimitiveArray(int typeId)
            throws Exception {
        int i;
        Object array;
        int len;
        // A length of -1 stands for a null array; any other negative length is rejected as
        // corruption.
        if ((len = readInt()) < 0) {
            if (len == -1)
                array = null;
            else
                throw new IOException("BinaryReader : Corrupted stream : " +
                        "invalid primitive list size " + len);
        } else {
            // typeId uses the same numbering as the variant tags: 1 boolean through 9 string, and
            // 10 for an array of variants.
            if (typeId == 1) {
                boolean[] a = new boolean[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readBoolean();
                }
                array = a;
            } else if (typeId == 2) {
                byte[] a = new byte[initialCapacity(len)];
                // Bytes are read in blocks up to the current capacity rather than one at a time;
                // for len 3000 that is blocks of 1024, 1024 and 952. The byte count is increased
                // by the size of each block requested.
                int off = 0;
                while (off < len) {
                    if (off == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    input.readBytes(a, off, a.length - off);
                    byteCount += a.length - off;
                    off = a.length;
                }
                array = a;
            } else if (typeId == 3) {
                short[] a = new short[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readShort();
                }
                array = a;
            } else if (typeId == 4) {
                int[] a = new int[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readInt();
                }
                array = a;
            } else if (typeId == 5) {
                long[] a = new long[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readLong();
                }
                array = a;
            } else if (typeId == 6) {
                float[] a = new float[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readFloat();
                }
                array = a;
            } else if (typeId == 7) {
                double[] a = new double[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readDouble();
                }
                array = a;
            } else if (typeId == 8) {
                char[] a = new char[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readChar();
                }
                array = a;
            } else if (typeId == 9) {
                String[] a = new String[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readString();
                }
                array = a;
            } else if (typeId == 10) {
                Object[] a = new Object[initialCapacity(len)];
                for (i = 0; i < len; i++) {
                    if (i == a.length)
                        a = Arrays.copyOf(a, grownCapacity(a.length, len));
                    a[i] = readVariant();
                }
                array = a;
            } else
                throw new IOException("BinaryReader : Illegal primitive type " +
                        PrimitiveTypes.getDescription(typeId + ""));
        }
        return array;
    }

    private I_DataObject readDataObject(ClassDefinitionList clsDefList)
            throws Exception {
        ClassDefinition classDef;
        int t;
        // The leading tag decides where the class definition comes from: 0 means a null object, 1
        // an inline definition, and 2 to 4 a one-, two- or three-byte big-endian number passed to
        // clsDefList.a.
        if ((t = readByte()) == 0)
            classDef = null;
        else if (t == 1) {
            // The inline definition is an id string, then property names each followed by one type
            // byte, ended by a null string.
            String id;
            String className = ClassDefinition.b(id = readString());
            int version = ClassDefinition.c(id);
            ArrayList<PropertyDefinition> properties =
                    new ArrayList<PropertyDefinition>(10);
            String propName;
            int propType;
            while ((propName = readString()) != null) {
                propType = readByte();
                properties.add(
                        new PropertyDefinition(propName, propType));
            }
            PropertyDefinition[] propArray = properties.toArray(
                    new PropertyDefinition[0]);
            classDef = new ClassDefinition(className, version, propArray);
            // Only a warning is printed here; the object's property values are still read below so
            // the stream stays aligned, and null is returned after.
            if (!classDef.c())
                Message.printWarning("BinaryReader", "Data objects of" +
                        " class '" + className + "' are not supported for reading");
            clsDefList.a(classDef);
        } else if (t == 2)
            classDef = clsDefList.a(readByte());
        else if (t == 3) {
            // Two bytes are combined big-endian; bytes 0x01 0x02 give the number 258.
            int id = (readByte() << 8) | readByte();
            classDef = clsDefList.a(id);
        } else if (t == 4) {
            int id = (this.readByte() << 8) | readByte();
            id = (id << 8) | readByte();
            classDef = clsDefList.a(id);
        } else
            throw new IOException("BinaryReader" +
                    " Corrupted stream : illegal object type " + t);
        // When there is no class definition, no property values follow, so nothing more is read
        // for this object.
        if (classDef == null)
            return null;
        ArrayList propDefList = new ArrayList();
        ArrayList propValueList = new ArrayList();
        Object pv;
        String propName;
        // Property values come as name and value pairs until a null name; each name must be in the
        // class definition, since its entry decides how the value is decoded.
        while ((propName = readString()) != null) {
            PropertyDefinition propDef = classDef.a(propName);
            if (propDef == null)
                throw new IOException("BinaryReader : Corrupted stream :" +
                        " unable to find property '" + propName + "' in class" +
                        " definition " + classDef);
            // The branches follow the property definition: when c() is false, d() chooses a single
            // primitive value decoded by the type from b() or a primitive array; when c() is true,
            // d() chooses a nested object or an object array.
            if (!propDef.c()) {
                if (propDef.d()) {
                    switch (propDef.b()) {
                        case 1:
                            pv = readBoolean() ? Boolean.TRUE : Boolean.FALSE;
                            break;
                        case 2:
                            pv = new Byte(readByteValue());
                            break;
                        case 3:
                            pv = new Short(readShort());
                            break;
                        case 4:
                            pv = new Integer(readInt());
                            break;
                        case 5:
                            pv = new Long(readLong());
                            break;
                        case 6:
                            pv = new Float(readFloat());
                            break;
                        case 7:
                            pv = new Double(readDouble());
                            break;
                        case 8:
                            pv = new Character(readChar());
                            break;
                        case 9:
                            pv = readString();
                            break;
                        case 10:
                            pv = readVariant();
                            break;
                        default:
                            throw new IOException("BinaryReader" +
                                    " : Illegal primitive type " +
                                    PrimitiveTypes.getDescription(propDef.b() + ""));
                    }
                } else
                    pv = readPrimitiveArray(propDef.b());
            }
            else {
                if (propDef.d())
                    pv = readDataObject(clsDefList);
                else
                    pv = readDataObjectArray(clsDefList);
            }
            // Definitions and values are appended in step, so both lists match by index when
            // passed to the initializer.
            propDefList.add(propDef);
            propValueList.add(propValueList.size(), pv);
        }
        // Returns null only after all of this object's values have been consumed, so reading
        // continues correctly with the next item.
        if (!classDef.c())
            return null;
        // The class check runs after the values are read, and each nested object is checked on its
        // own in its own call; a disallowed class aborts the whole read with an exception.
        if (allowedClasses != null) {
            boolean found = false;
            for (String allowed : allowedClasses)
                if (Strings.equals(allowed, classDef.a()))
                    found = true;
            if (!found)
                throw new RuntimeException("BinaryReader : Class '" +
                        classDef.a() + "' not allowed for deserialization");
        }
        // The factory builds the object from the class name; the initializer hands it the
        // definitions and values gathered above, and initializer.a() is checked afterwards only to
        // warn.
        DataObjectInitializer initializer =
                new DataObjectInitializer(classDef, propDefList, propValueList);
        I_DataObject object =
                DataObjectFactory.create(classDef.a(), initializer);
        if (!initializer.a())
            Message.printWarning("BinaryReader",
                    "Object from class '" + classDef.a() +
                            "' has not called its data-object-initializer");
        return object;
    }

    private I_DataObject[] readDataObjectArray(ClassDefinitionList clsDefList)
            throws Exception {
        // Tag 5 means a null list and tag 6 a list with an int length; any other tag is
        // corruption.
        int t = readByte();
        I_DataObject[] array;
        if (t == 5)
            array = null;
        else if (t == 6) {
            int len = readInt();
            if (len < 0)
                throw new IOException("BinaryReader : Read negative" +
                        " object list length " + len);
            // Every element is read with the same clsDefList, so a class defined inline in one
            // element can be referred to by number in later ones.
            array = new I_DataObject[initialCapacity(len)];
            for (int i = 0; i < len; i++) {
                if (i == array.length)
                    array = Arrays.copyOf(array, grownCapacity(array.length, len));
                array[i] = readDataObject(clsDefList);
            }
        } else
            throw new IOException("BinaryReader : Corrupted stream" +
                    " : illegal object list type " + t);
        return array;
    }

    private int readHeader()
            throws Exception {
        // The magic is compared by character code against the first four bytes of the stream.
        int c1 = Strings.charCodeAt("DOBX", 0);
        int c2 = Strings.charCodeAt("DOBX", 1);
        int c3 = Strings.charCodeAt("DOBX", 2);
        int c4 = Strings.charCodeAt("DOBX", 3);
        if (readByte() != c1 || readByte() != c2 ||
                readByte() != c3 || readByte() != c4)
            throw new IOException("BinaryReader : Invalid DOBX stream header");
        // After the magic come four bytes: version, compression type, one byte that is read and
        // ignored, and check type.
        version = readByte();
        int compType = readByte();
        readByte();
        int checkType = readByte();
        // Only versions 0 and 1 and compression type 0 are accepted.
        if (version < BinaryExchange.VERSION_0 || version > BinaryExchange.VERSION_1)
            throw new IOException("BinaryReader : Reader version 1" +
                    " cannot read a stream of version " + version);
        if (compType != 0)
            throw new IOException("BinaryReader : Reader version 1" +
                    " cannot read a stream with compression type " + compType);
        // The wrapper is set after the eight header bytes, so only the body and the footer are
        // read through it.
        if (version == BinaryExchange.VERSION_1)
            this.input = new ScrambledInput(input, new Scrambler1());
        return checkType;
    }

    private void readFooter()
            throws Exception {
        int c1 = Strings.charCodeAt("DOBX", 0);
        int c2 = Strings.charCodeAt("DOBX", 1);
        int c3 = Strings.charCodeAt("DOBX", 2);
        int c4 = Strings.charCodeAt("DOBX", 3);
        // The footer is the magic in reverse byte order.
        if (readByte() != c4 || readByte() != c3 ||
                readByte() != c2 || readByte() != c1)
            throw new IOException("BinaryReader : Invalid DOBX stream footer");
    }

    /**
     * Read a single data object from the input stream.
     *
     * @return the data object read, or null
     * @throws Exception if an I/O error occurred
     */
    public final I_DataObject readObject()
            throws Exception {
        // Header, body and footer must be read in this order; the header sets the version and may
        // wrap the input before the body is read.
        readHeader();
        // A fresh class definition list per call means class numbers never carry over from an
        // earlier read.
        I_DataObject obj = readDataObject(new ClassDefinitionList());
        readFooter();
        return obj;
    }

    /**
     * Read an array of data objects from the input stream.
     *
     * @return the data object array read, or null
     * @throws Exception if an I/O error occurred
     */
    public final I_DataObject[] readObjects()
            throws Exception {
        readHeader();
        // Same sequence as readObject, except the body is an object list with its own null/list
        // tag.
        I_DataObject[] array = readDataObjectArray(new ClassDefinitionList());
        readFooter();
        return array;
    }

    /**
     * Return the version of the read stream.
     */
    public final int getVersion() {
        return version;
    }

    /**
     * Return the number of read bytes from the start of the stream.
     *
     * @return the number of read bytes from the start of the stream
     */
    public final int getByteCount() {
        return byteCount;
    }

}
