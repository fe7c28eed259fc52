/*
 * Walks a fixed number of encoded attribute values on a shared input, yielding each value and
 * discarding the int id list that comes before it. The remaining count, not the input, decides
 * when iteration ends.
 */
package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.tool.itemio.ItemInput;

public final class AttributeValueIterator
{
    private int value_type = 0;
    private int remaining  = 0;
    private ItemInput input      = null;

    AttributeValueIterator(int value_type,ItemInput input,int remaining)
    {
        this.value_type = value_type;
        this.remaining  = remaining;
        this.input      = input;
    }

    public final void close()
    {
    }

    public final boolean hasNext()
    {
        if(remaining>0) return true;
        return false;
    }

    public final Object next() throws Exception
    {
        // Returns null after the last value instead of throwing.
        if(remaining<=0) return null;

        remaining--;

        // Skip id values
        int count = IndexReader.readInt(input);
        for(int f=0;f<count;f++)
            IndexReader.readInt(input);

        return IndexReader.readAttributeValue(input,value_type);
    }
}
