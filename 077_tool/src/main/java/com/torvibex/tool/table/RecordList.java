package com.torvibex.tool.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * List of records that can be modified in place and sorted on columns.
 */
public final class RecordList
implements Comparator<Object[]>
{
    private ArrayList<Object[]> records=new ArrayList<Object[]>();
    /**
     * sort() sets these fields and compare() reads them, so sorts on the same instance must not
     * overlap.
     */
    private int sortColumn;
    private boolean ascending;

    public RecordList()
    {
    }

    /** Clear the list */
    public final void clear()
    {
        records.clear();
    }

    /**
     * Adds a record.
     * 
     * @param record Record values
     */
    public final void add(Object[] record)
    {
        records.add(record);
    }

    /**
     * Removes a record.
     * 
     * @param record Record values
     */
    public final void remove(Object[] record)
    {
        records.remove(record);
    }

    /**
     * Gets the number of records.
     *
     * @return Record number
     */
    public final int size()
    {
        return (records.size());
    }

    /**
     * Gets a record.
     * 
     * @param row Record index
     * @return Record values
     */
    public final Object[] get(int row)
    {
        return (records.get(row));
    }

    /**
     * Sets a record value.
     * 
     * @param row Record index
     * @param record Record definition
     */
    public final void set(int row, Object[] record)
    {
        records.set(row, record);
    }

    /**
     * Returns records as a list.
     * 
     * @return List of records
     */
    public final ArrayList<Object[]> asList()
    {
        // This is the live backing list, so changes made through it change this RecordList.
        return records;
    }

    /* ------------------------------------------------------------ */
    /* Sort */
    /* ------------------------------------------------------------ */

    /** Compares two records for sort operations. */
    @Override
    public final int compare(Object[] o1,
                             Object[] o2)
    {
        int intResult;

        intResult = Operator.compareFields(o1[sortColumn], o2[sortColumn]);
        if (ascending) {
            return intResult;
        }
        return -intResult;
    }

    /**
     * Sorts record values on fields.
     * The field indexes start at one (1..n),
     * otherwise if negative (starting at -1)
     * then the field is sorted with a descendent sort.
     * 
     * @param columnsToSort Columns to sort
     */
    public final void sort(int[] columnsToSort)
    {
        int i;

        // Stable sorts from the last key to the first one
        for (i = 0; i < columnsToSort.length; i++) {
            // Keys are applied from last to first, and each pass relies on a stable sort, so the
            // first key ends up primary. For { 2, -1 }, column 0 is sorted descending first, then
            // column 1 ascending. A 0 entry gives index -1 and fails.
            sortColumn = Math.abs(columnsToSort[columnsToSort.length - 1 - i]) - 1;
            ascending = columnsToSort[columnsToSort.length - 1 - i] > 0;

            Collections.sort(records, this);
        }
    }
}
