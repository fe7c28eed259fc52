package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.object.attribute.AttributeSet;

import java.util.ArrayList;

/**
 * This class defines an implementation of {@link AttributeRowIterator} that uses a static array of {@link AttributeSet}.
 *
 */
public final class RowArrayIterator implements AttributeRowIterator
{
    private AttributeSet[] rows;
    /**
     * Position of the next row to return. It only grows, so once the end is reached the iterator
     * stays exhausted.
     */
    private int index;

    /**
     * Creates a new RowArrayIterator with the given <code>rows</code>.
     * @param rows
     */
    public RowArrayIterator(AttributeSet[] rows)
    {
        this.rows = rows;
        this.index = 0;
    }

    /**
     * Creates a new empty RowArrayIterator.
     */
    public RowArrayIterator()
    {
        this.index = 0;
    }

    /**
     * Returns the attribute sets, or null if no attribute set is set at this iterator.
     * @return
     */
    public final AttributeSet[] getRows()
    {
        return rows;
    }


    /**
     * Looks in the backing array to return the next attribute set.
     * Returns null if no other attribute set is found.
     * @return
     */
    public final AttributeSet next() throws Exception
    {
        // Null marks the end, both past the last element and when built with the empty
        // constructor. A null element inside the array is returned the same way, so loops that
        // stop at null end there.
        if(rows==null || index >= rows.length)
            return null;
        else
        {
            AttributeSet as = rows[index];
            index++;
            return as;
        }
    }

    /**
     * Does nothing at all.
     */
    public final void close() throws Exception
    {
    }


    /**
     * Returns a new RowArrayIterator containing every attribute set found in an existing iterator.
     * @param iterator The origin iterator
     * @param close Set it to true to close the iterator after its use.
     * @return
     * @throws Exception
     */
    public static RowArrayIterator readRows(AttributeRowIterator iterator, boolean close) throws Exception
    {
        ArrayList<AttributeSet> rows = new ArrayList<AttributeSet>();
        RowListIterator.readRows(iterator, rows, close);
        // The whole source is drained into memory first. An empty source gives a zero-length
        // array, not null.
        return new RowArrayIterator(rows.toArray(new AttributeSet[0]));
    }
}
