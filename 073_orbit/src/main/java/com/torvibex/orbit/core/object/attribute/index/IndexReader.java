/*
 * Wraps a random-access input and supplies static decoders for the big-endian index encoding: 2-,
 * 4- and 8-byte integers, type-tagged strings and typed attribute values. Each decoder has a
 * stream form that reads straight from an ItemInput. Strings and values also have a buffered form
 * that first pulls exactly the needed bytes from the RandomItemInput with buffer(n) and decodes
 * from that buffer. Bad type tags and negative lengths raise a RuntimeException.
 */
package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

public final class IndexReader
{
    private RandomItemInput input;

    public IndexReader(RandomItemInput con)
    { this.input = con; }

    /**
     * Closes the wrapped input only when closeBase is set, and logs a close error instead of
     * passing it on. The reference is dropped in every case, so getInput returns null afterwards
     * and the reader cannot be reused.
     */
    public final void close(boolean closeBase)
    {
        if(closeBase && input!=null)
        {
            try {  input.close(); } catch (Exception e)
            { Message.printError("IndexReader",e,"Error while closing file"); }
        }

        input = null;
    }

    final RandomItemInput getInput()
    { return input; }

    static int readShort(ItemInput in)
            throws Exception
    { return EndianReader.BIG.readInputShort(in); }

    static int readInt(ItemInput in)
            throws Exception
    { return EndianReader.BIG.readInputInt(in); }

    static long readLong(ItemInput in) throws Exception
    { return EndianReader.BIG.readInputLong(in); }

    /**
     * A leading type byte selects the encoding: 0 means null and nothing more is read, 1 means one
     * byte per char, and 2 means one big-endian short per char. Types 1 and 2 are followed by a
     * 4-byte length counted in chars, so type 2 with length 3 consumes 1+4+6 = 11 bytes.
     */
    static String readString(ItemInput in) throws Exception
    {
        String out = null;

        // Read char type
        int type = EndianReader.BIG.readInputByte(in);
        if(type==0) return null;

        // Read ascii string (byte characters)
        if(type==1)
        {
            // Read string length
            int length = readLength(in);

            // Read string data
            StringBuilder buf = new StringBuilder();
            for(int f=0;f<length;f++)
                buf.append((char)EndianReader.BIG.readInputByte(in));

            // Create string
            out = buf.toString();
        }
        // Read utf-16 string (short characters)
        else if(type==2)
        {
            // Read string length
            int length = readLength(in);

            // Read string data
            StringBuilder buf = new StringBuilder();
            for(int f=0;f<length;f++)
                buf.append((char)EndianReader.BIG.readInputShort(in));

            // Create string
            out = buf.toString();
        }
        else
            throw new RuntimeException("IndexReader : Invalid string type "+type);

        // Return string
        return out;
    }

    /**
     * Rejects negative lengths so they cannot reach the loops or an array allocation.
     */
    private static int readLength(ItemInput in) throws Exception
    {
        int length = EndianReader.BIG.readInputInt(in);
        if(length<0)
            throw new RuntimeException("IndexReader : Invalid string length "+length);
        return length;
    }

    private static String readByteString(ItemInput in,int length) throws Exception
    {
        // Create char buffer
        char[] buf = new char[length];

        // Read string data
        for(int f=0;f<buf.length;f++)
            buf[f] = (char)EndianReader.BIG.readInputByte(in);

        // Create string
        return Strings.createStringFromChars(buf,0,buf.length);
    }

    private static String readShortString(ItemInput in,int length) throws Exception
    {
        // Create char buffer
        char[] buf = new char[length];

        // Read string data
        for(int f=0;f<buf.length;f++)
            buf[f] = (char)EndianReader.BIG.readInputShort(in);

        // Create string
        return Strings.createStringFromChars(buf,0,buf.length);
    }

    /**
     * Uses the same encoding as readString, but reads the type, the length and the body as three
     * separate buffers from the random-access input. The input therefore advances by exactly 1, 4
     * and length*type bytes.
     */
    static String readBufferedString(RandomItemInput con) throws Exception
    {
        // Read string type
        ByteArrayInput sbuf = con.buffer(1);

        // Read char type
        int type = EndianReader.BIG.readInputByte(sbuf);
        if(type==0) return null;

        // Stop if type is invalid
        if(type!=1 && type!=2)
            throw new RuntimeException("IndexReader : Invalid string type "+type);

        // Read string length
        ByteArrayInput lbuf = con.buffer(4);
        int length = EndianReader.BIG.readInputInt(lbuf);
        // The upper bound keeps length*type from overflowing int: for type 2, any length above
        // 1073741823 is rejected.
        if(length<0 || length>Integer.MAX_VALUE/type)
            throw new RuntimeException("IndexReader : Invalid string length "+length);

        // Read string data
        ByteArrayInput data = con.buffer(length*type);
        if(type==1) return readByteString(data,length);
        else        return readShortString(data,length);
    }

    /**
     * Type 8 is a string in readString form. Every other type starts with a presence byte, where 0
     * gives null, followed by the value. Types 1 to 7 map to Boolean (any non-zero byte is true),
     * Byte, Short, Integer, Long, Float and Double, each read big-endian. Any other type throws
     * after the presence byte has been consumed.
     */
    static Object readAttributeValue(ItemInput in,int type) throws Exception
    {
        Object out = null;

        if(type==8)
            out = readString(in);
        else
        {
            // Read attribute against null value
            int hasval = EndianReader.BIG.readInputByte(in);
            if(hasval==0) return null;

            if(type==1) out = (EndianReader.BIG.readInputByte(in)==0) ? Boolean.FALSE : Boolean.TRUE;
            else if(type==2)
                out = new Byte((byte)EndianReader.BIG.readInputByte(in));
            else if(type==3)
                out = new Short((short)EndianReader.BIG.readInputShort(in));
            else if(type==4)
                out = new Integer(EndianReader.BIG.readInputInt(in));
            else if(type==5)
                out = new Long(EndianReader.BIG.readInputLong(in));
            else if(type==6)
                out = new Float(Numbers.intBitsToFloat(EndianReader.BIG.readInputInt(in)));
            else if(type==7)
                out = new Double(Numbers.longBitsToDouble(EndianReader.BIG.readInputLong(in)));
            else throw new RuntimeException("IndexReader : Invalid attribute type "+type);
        }

        return out;
    }

    static Object readBufferedAttributeValue(RandomItemInput con,int type) throws Exception
    {
        Object out = null;

        if(type==8)
            out = readBufferedString(con);
        else
        {
            // Read attribute against null value
            int hasval = EndianReader.BIG.readInputByte(con.buffer(1));
            if(hasval==0) return null;

            // Determine value size
            int size = 1;
            if(type==3) size = 2;
            if(type==4) size = 4;
            if(type==5) size = 8;
            if(type==6) size = 4;
            if(type==7) size = 8;

            ByteArrayInput buffer = con.buffer(size);

            if(type==1) out = (EndianReader.BIG.readInputByte(buffer)==0) ? Boolean.FALSE : Boolean.TRUE;
            else if(type==2) out = new Byte((byte)EndianReader.BIG.readInputByte(buffer));
            else if(type==3) out = new Short((short)EndianReader.BIG.readInputShort(buffer));
            else if(type==4) out = new Integer(EndianReader.BIG.readInputInt(buffer));
            else if(type==5) out = new Long(EndianReader.BIG.readInputLong(buffer));
            else if(type==6) out = new Float(Numbers.intBitsToFloat(EndianReader.BIG.readInputInt(buffer)));
            else if(type==7) out = new Double(Numbers.longBitsToDouble(EndianReader.BIG.readInputLong(buffer)));
            else throw new RuntimeException("IndexReader : Invalid attribute type "+type);
        }

        return out;
    }
}
