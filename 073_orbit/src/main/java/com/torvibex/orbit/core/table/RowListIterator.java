package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.object.attribute.AttributeSet;

import java.util.ArrayList;

/**
 * This class defines an implementation of {@link AttributeRowIterator} that uses a static list of {@link AttributeSet}.
 *
 */
public final class RowListIterator implements AttributeRowIterator
{
    /**
     * Held by reference, not copied, and getRows hands out this same list.
     */
    private ArrayList<AttributeSet> rows;
    private int index;

    /**
     * Creates a new RowListIterator with the given <code>rows</code>.
     * @param rows
     */
    public RowListIterator(ArrayList<AttributeSet> rows)
    {
        this.rows = rows;
        this.index = 0;
    }

    /**
     * Creates a new empty RowListIterator.
     */
    public RowListIterator()
    {
        this.index = 0;
    }

    /**
     * Returns the attribute sets, or null if no attribute set is set at this iterator.
     *
     * @return
     */
    public final ArrayList<AttributeSet> getRows()
    {
        return rows;
    }


    /**
     * Looks in the backing list to return the next attribute set.
     * Returns null if no other attribute set is found.
     *
     * @return
     */
    public final AttributeSet next() throws Exception
    {
        // size() is read on each call, so rows appended to the list before the end is reached are
        // still returned.
        if(rows==null || index >= rows.size())
            return null;
        else
        {
            AttributeSet as = rows.get(index);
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
     * Reads the given iterator to fill the given list.
     * Each attribute set found is added to the list.
     * @param fromIterator The origin iterator
     * @param toList The list to fill with the attribute sets.
     * @param close Set it to true to close the iterator after its use.
     * @throws Exception
     */
    public static void readRows(AttributeRowIterator fromIterator, ArrayList<AttributeSet> toList,
                                boolean close) throws Exception
    {
        AttributeSet row;

        // Reads until the first null. A null returned mid-stream ends the copy there, and rows
        // keep the source order.
        while((row = fromIterator.next())!=null)
            toList.add(row);

        // Close happens only after the loop completes. If next throws, the source iterator is not
        // closed here.
        if(close)
            fromIterator.close();
    }

    /**
     * Returns a new RowListIterator containing every attribute set found in an existing iterator.
     * @param iterator The origin iterator
     * @param close Set it to true to close the iterator after its use.
     * @return
     * @throws Exception
     */
    public static RowListIterator readRows(AttributeRowIterator iterator, boolean close) throws Exception
    {
        ArrayList<AttributeSet> rows = new ArrayList<AttributeSet>();
        // The returned iterator starts at the first copied row, independent of the source's
        // position.
        readRows(iterator, rows, close);
        return new RowListIterator(rows);
    }
}
