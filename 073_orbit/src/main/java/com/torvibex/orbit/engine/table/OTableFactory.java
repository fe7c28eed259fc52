/*
 * Lets LocalAttributeTableManager open and close OTable instances: it can open any location that
 * TableManager has a factory for, each open builds a new OTable, and each close releases that
 * instance.
 */
package com.torvibex.orbit.engine.table;

import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.core.table.AttributeTableFactory;
import com.torvibex.tool.table.TableManager;

public final class OTableFactory implements AttributeTableFactory {

    @Override
    public final boolean canOpenTable(String location) throws Exception {
        // A location is accepted whenever TableManager.createFactory returns a factory for it; the
        // table is not opened to check it.
        return (TableManager.createFactory(location) != null);
    }

    @Override
    public final AttributeTable openTable(String tableLocation) throws Exception {
        // Return a new instance of the OTable
        OTable instance = new OTable(tableLocation, false);
        return instance;
    }

    @Override
    public final void closeTable(AttributeTable table) throws Exception {
        // Close the OTable instance
        OTable instance = (OTable)table;
        instance.close();
    }

}
