/*
 * Holds the column names an index was built on and the map from row key to matching rows.
 * matchesColumns accepts a name list only if it has the same length and each name equals its
 * counterpart at the same position, ignoring case.
 */
package com.torvibex.orbit.engine.table;

import java.util.ArrayList;
import java.util.TreeMap;

/** The index of an attribute table. */
public final class CachedTableIndex
{
private String[] columnNames;
private TreeMap<RowKey, ArrayList<Object[]>> index;

CachedTableIndex(String[] columnNames, TreeMap<RowKey, ArrayList<Object[]>> index)
{
this.columnNames = columnNames;
this.index = index;
}

final boolean matchesColumns(String[] columns)
{
if (columns.length != columnNames.length)
    return(false);

for (int i = 0; i < columns.length; i++)
    if (!columns[i].equalsIgnoreCase(columnNames[i]))
        return(false);

return(true);
}

final TreeMap<RowKey, ArrayList<Object[]>> getIndex()
{
return(index);
}
}
