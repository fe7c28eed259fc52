/*
 * Decodes one attribute set entry of an index stream into a holder of id, name and an array of
 * AttributeIndex, then answers lookups by position or by name. Version 3 reads everything in
 * sequence from the supplied ItemInput. Versions 1 and 2 read fixed-size buffers from the reader's
 * random-access input and jump to each attribute through a table of absolute offsets, so they move
 * the reader's position.
 */
package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class AttributeSetIndex
{
    private long           attributeSetId;
    private String         attributeSetName;
    private AttributeIndex[] attributes;

    private AttributeSetIndex(long attributeSetId,String attributeSetName,AttributeIndex[] attributes)
    {
        this.attributeSetId   = attributeSetId;
        this.attributeSetName = attributeSetName;
        this.attributes       = attributes;
    }

    /**
     * Returns a fully populated set or throws, and rejects a negative attribute count before any
     * attribute is read. Both branches keep the attributes in file order, which getAttribute(i)
     * exposes directly.
     */
    static AttributeSetIndex readAttributeSet(int version,IndexReader reader,ItemInput con) throws Exception
    {
        // V3 file format
        if(version==IndexFile.VERSION3)
        {
            // Read attributeset properties
            long   attributeSetId    = IndexReader.readLong(con);
            String attributeSetName  = IndexReader.readString(con);

            Message.print("AttributeSetIndex","Reading attributeset '"+attributeSetName+"' (id:"+attributeSetId+")");

            // Read attribute info
            int attributeCount = IndexReader.readInt(con);
            if(attributeCount<0)
                throw new RuntimeException("AttributeSetIndex : Invalid attribute count "+attributeCount);
            ArrayList<AttributeIndex> attributeList = new ArrayList<AttributeIndex>();
            for(int f=0;f<attributeCount;f++)
                attributeList.add(AttributeIndex.read(version,reader,con));
            AttributeIndex[] attributes = attributeList.toArray(new AttributeIndex[attributeList.size()]);

            // Create attributeset
            return new AttributeSetIndex(attributeSetId,attributeSetName,attributes);
        }
        // V1 and V2 file format
        else
        {
            // Read attributeset properties
            long   attributeSetId    = 0;
            String attributeSetName  = null;

            // Read id
            if(version==IndexFile.VERSION1) attributeSetId = Numbers.intToLong(IndexReader.readShort(reader.getInput().buffer(2)));
            else attributeSetId = IndexReader.readLong(reader.getInput().buffer(8));

            // Read name
            attributeSetName = IndexReader.readBufferedString(reader.getInput());

            // The id is stored as a 2-byte short in version 1, widened to long, and as an 8-byte
            // long in version 2. The name follows as a buffered string, so both reads must happen
            // in this order before the count.
            Message.print("AttributeSetIndex","Reading attributeset '"+attributeSetName+"' (id:"+attributeSetId+")");

            // Read attribute info
            AttributeIndex[] attributes;
            {
                // Read attribute count
                int count = IndexReader.readInt(reader.getInput().buffer(4));
                if(count<0)
                    throw new RuntimeException("AttributeSetIndex : Invalid attribute count "+count);

                // Read offsets
                ArrayList<Long> offs = new ArrayList<Long>();
                // All offsets are read first, because each later seek moves the input away from
                // the offset table. For a count of 3, 24 bytes of offsets are consumed before the
                // first seek.
                for(int f=0;f<count;f++)
                {
                    ByteArrayInput in = reader.getInput().buffer(8);
                    offs.add(Long.valueOf(IndexReader.readLong(in)));
                }

                // Read attributes
                attributes = new AttributeIndex[offs.size()];
                for(int f=0;f<attributes.length;f++)
                {
                    // Each attribute is read after seeking to its absolute offset, so the order of
                    // attribute bodies in the file need not match the table order.
                    reader.getInput().seek(offs.get(f).longValue());
                    attributes[f] = AttributeIndex.read(version,reader,con);
                }
            }

            // Create attributeset
            return new AttributeSetIndex(attributeSetId,attributeSetName,attributes);
        }
    }

    public final long getAttributeSetId()
    { return attributeSetId; }
    public final String getAttributeSetName()
    { return attributeSetName; }

    public final int getAttributeCount()
    { return attributes.length; }

    public final AttributeIndex getAttribute(int i)
    { return attributes[i]; }

    /**
     * A linear, case-insensitive scan returns the first match, and a null name or no match yields
     * null.
     */
    public final AttributeIndex findAttribute(String name)
    {
        for(int f=0;f<attributes.length;f++)
        {
            if(attributes[f].getAttributeName().equalsIgnoreCase(name))
                return attributes[f];
        }

        return null;
    }
}
