/*
 * Adapts an I_QueryResult to AttributeRowIterator. Each next call advances the result and converts
 * the current row's objects with OTable.toAttributeSet, using the stored column and attribute set
 * definitions. It returns null once the result is exhausted.
 */
package com.torvibex.orbit.engine.table;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.table.AttributeRowIterator;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_QueryResult;

final class OQueryResult
    implements AttributeRowIterator
{
private AttributeSetDefinition asd;
private ColumnDefinition[] columns;
private I_QueryResult rs;

OQueryResult(
        AttributeSetDefinition asd,
        ColumnDefinition[] columns,
        I_QueryResult rs)
{
this.asd = asd;
this.columns = columns;
this.rs = rs;
}

@Override
public final AttributeSet next()
    throws Exception
{
if (rs.next())
    return(OTable.toAttributeSet(columns, rs.getObjects(), asd, 0));
return(null);
}

@Override
public final void close()
    throws Exception
{
// Close errors are logged rather than thrown, and rs is then set to null, so a second close does
// nothing.
if (rs != null)
    {
    try {
        rs.close();
        }
    catch (Exception e)
        {
        Message.printError(TT, e, "Error while closing query result");
        }
    }
    
rs = null;
}

private static final String TT = "OQueryResult";
}
