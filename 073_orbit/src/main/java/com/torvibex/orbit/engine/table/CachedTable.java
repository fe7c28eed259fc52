/*
 * Wraps an attribute table and serves reads from an in-memory copy of all its rows, loaded by the
 * first call that needs it. Filtered lookups go through indexes built on demand for each list of
 * filter columns. Each index maps a row key to the rows sharing those column values. Every write
 * drops the cache before it is passed to the wrapped table. A shared system timer also clears the
 * cache once it is older than the expiry time.
 */
package com.torvibex.orbit.engine.table;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.table.AttributeRowFilter;
import com.torvibex.orbit.core.table.AttributeRowIterator;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.core.table.RowArrayIterator;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;
import java.util.TreeMap;

/** Caches the rows of an attribute table in memory and indexes them by column values. */
public final class CachedTable
    implements AttributeTable, Timer.Listener
{
private AttributeTable table;
/**
 * Age in minutes after which timerEvent drops the cache; zero or less keeps it until a write.
 */
private int expireMinutes;
private boolean closed;
/**
 * Guards cached, columns, rows and indexes; loadCache and clearCache are only called while it is
 * held.
 */
private Object lock = new Object();

private boolean cached;
private AttributeDefinition[] columns;
private ArrayList<Object[]> rows;
private ArrayList<CachedTableIndex> indexes;
/**
 * Load time in milliseconds since the epoch, compared with expireMinutes in timerEvent.
 */
private long cachedAt;

public CachedTable(AttributeTable table, int expireMinutes)
    throws Exception
{
this.table = table;
this.expireMinutes = expireMinutes;

cached = false;
indexes = new ArrayList<CachedTableIndex>();

SystemTimer.getTimer5().addListener(this);
}

public final void close()
{
closed = true;
table = null;

cached = false;
columns = null;
rows = null;
indexes.clear();
cachedAt = 0;

SystemTimer.getTimer5().removeListener(this);
}

private void clearCache()
{
cached = false;
columns = null;
rows = null;
indexes.clear();
}

private void loadCache()
    throws Exception
{
// Returns at once while loaded, so only the first read after construction, a write or expiry pays
// for the full scan.
if (cached)
    return;
    
AttributeDefinition[] columns = table.getColumns();
AttributeSetDefinition asd;
AttributeTable table = this.table;
AttributeRowIterator rowIterator;
AttributeSet set;
ArrayList<Object[]> rows;

rows = new ArrayList<Object[]>(1000);
// A definition holding every column makes the scan return complete rows laid out in the order of
// getColumns.
asd = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
for (int i = 0; i < columns.length; i++)
    asd.add(columns[i]);

rowIterator = table.getRows(asd, null, null);
while ((set = rowIterator.next()) != null)
    rows.add(set.getRawObjects());
    
rowIterator.close();

// The fields are assigned only after the scan completes, so an exception leaves cached false and
// the next call retries. Indexes built on older rows are dropped.
this.columns = columns;
this.rows = rows;
this.indexes.clear();
this.cached = true;
this.cachedAt = System.currentTimeMillis();

Message.print(TT, "Cached " + rows.size() + " rows for table '" + this.table.getLocation() + "' (expire " + expireMinutes + " minutes)");
}

private CachedTableIndex findOrCreateIndex(String[] columns)
    throws Exception
{
synchronized (lock)
    {
    loadCache();

    // Names are matched in order ignoring case, so a filter on ("A","B") reuses an index made for
    // ("a","b") but not one made for ("B","A").
    for (CachedTableIndex index : indexes)
        if (index.matchesColumns(columns))
            return(index);

    int[] columnPos = new int[columns.length];
    for (int i = 0; i < columnPos.length; i++)
        columnPos[i] = AttributeDefinition.indexOf(this.columns, columns[i]);

    // The key array is reused for lookups; a copy is stored when a new entry is added
    Object[] keys = new Object[columns.length];
    RowKey rk = new RowKey(keys);
    TreeMap<RowKey, ArrayList<Object[]>> tree = new TreeMap<RowKey, ArrayList<Object[]>>(new RowKeySorter());
    // Rows with equal values in the indexed columns share one entry. For columns ("A","B"), rows
    // (1,2), (1,2) and (1,3) give two entries, the first holding two rows.
    for (Object[] row : rows)
        {
        for (int i = 0; i < columns.length; i++)
            keys[i] = row[columnPos[i]];

        ArrayList<Object[]> indexRows = tree.get(rk);
        if (indexRows == null)
            {
            indexRows = new ArrayList<Object[]>(1);
            tree.put(rk.copy(), indexRows);
            }
            
        indexRows.add(row);
        }

    CachedTableIndex idx = new CachedTableIndex(columns, tree);
    indexes.add(idx);

    Message.print(TT,
        "Created index (" +
        Strings.join(columns, ",") + ") with " + idx.getIndex().size() + " entries for the " + this.rows.size() + " rows of table '" + table.getLocation() + "'"
    );
        
    return(idx);
    }
}

/**
 * Only the id of asd is used; each set wraps the full cached row, whatever columns the caller
 * asked for.
 */
private static AttributeSet[] toAttributeSets(ArrayList<Object[]> rows, AttributeSetDefinition asd)
{
AttributeSet[] out = new AttributeSet[rows.size()];
for (int i = 0; i < out.length; i++)
    out[i] = new AttributeSet(asd.getId(), 0L, rows.get(i));
return(out);
}

private void checkNotClosed()
{
if (closed)
    throw new RuntimeException(TT + " : The table '" + getLocation() + "' has been closed");
}

private void checkEditable()
{
if (!isEditable())
    throw new RuntimeException(TT + " : The table '" + getLocation() + "' is not editable");
}

// --------------------------------------------------------------------
// -- AttributeTable API
// --------------------------------------------------------------------

@Override
public final String getLocation()
{
return(table.getLocation());
}

@Override
public final boolean isEditable()
{
return(table.isEditable());
}

@Override
public final AttributeDefinition[] getColumns()
    throws Exception
{
checkNotClosed();

AttributeDefinition[] columns;
synchronized (lock)
    {
    loadCache();
    columns =  this.columns;
    }

return(columns);
}

@Override
public final AttributeDefinition findColumn(String columnName)
    throws Exception
{
checkNotClosed();

AttributeDefinition[] columns;
int i;
if ((i = AttributeDefinition.indexOf(columns = getColumns(), columnName)) < 0)
    return(null);
    
return(columns[i]);
}

@Override
public final AttributeDefinition getColumn(String columnName)
    throws Exception
{
checkNotClosed();

AttributeDefinition ad;
if ((ad = findColumn(columnName)) == null)
    throw new RuntimeException(TT + " : Unable to find column '" + columnName + "' in table '" + getLocation() + "'");

return(ad);
}

@Override
public final int getRowCount()
    throws Exception
{
checkNotClosed();

synchronized (lock)
    {
    // Returns -1 while nothing is loaded; this call never triggers a load.
    return((cached) ? rows.size() : -1);
    }
}

@Override
public final AttributeRowIterator getRows(AttributeSetDefinition columns, AttributeRowFilter filter, AttributeNameList orderBy)
    throws Exception
{
checkNotClosed();

if (filter == null)
    {
    synchronized (lock)
        {
        loadCache();
        return(new RowArrayIterator(toAttributeSets(rows, columns)));
        }
    }

// The filter's column names pick the index and its values form the lookup key; an absent key
// yields an empty iterator.
CachedTableIndex index = findOrCreateIndex(filter.getColumnNames());
ArrayList<Object[]> rows;
if ((rows = index.getIndex().get(new RowKey(filter.getColumnValues()))) == null)
    return(new RowArrayIterator());

return(new RowArrayIterator(toAttributeSets(rows, columns)));
}

@Override
public final Object[] addRow(String[] columns, Object[] values, String[] rowsAdded)
    throws Exception
{
checkNotClosed();
checkEditable();

Object[] oids;
synchronized (lock)
    {
    // The cache is dropped inside the lock before the wrapped table changes, so no read serves old
    // rows in between and the next read reloads them.
    clearCache();
    oids = table.addRow(columns, values, rowsAdded);
    }

return(oids);
}

@Override
public final void removeRows(AttributeRowFilter filter)
    throws Exception
{
checkNotClosed();
checkEditable();

synchronized (lock)
    {
    clearCache();
    table.removeRows(filter);
    }
}

@Override
public final void updateRows(AttributeRowFilter filter, String[] columns, Object[] values)
    throws Exception
{
checkNotClosed();
checkEditable();

synchronized (lock)
    {
    clearCache();
    table.updateRows(filter, columns, values);
    }
}

// --------------------------------------------------------------------
// -- Timer events
// --------------------------------------------------------------------

public final void timerEvent(Timer timer)
{
if (expireMinutes <= 0)
    return;
    
synchronized (lock)
    {
    // Null rows means nothing is loaded, so there is nothing to expire.
    if (rows == null)
        return;

    int minutes;
    // Minutes are whole, by integer division. A cache loaded 599,999 ms ago counts as 9 minutes
    // and survives a 10-minute expiry; at 600,000 ms it counts as 10 and is cleared.
    if ((minutes = (int)((System.currentTimeMillis() - cachedAt) / 60000L)) < expireMinutes)
        return;

    Message.print(TT, "Cleared cache (" + rows.size() + " rows) of attribute table '" + getLocation() + "' (expire " + expireMinutes + " minutes)");
    clearCache();
    }
}

// --------------------------------------------------------------------
// -- Constants
// --------------------------------------------------------------------

private static final String TT = "CachedTable";
}
