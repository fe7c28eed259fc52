package com.torvibex.orbit.core.render.modifier.query;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * Factory to build QTable from a DataSet.
 */
public final class TableFactory {

    /**
     * Constructeur.
     */
    private TableFactory() {
    }

    /**
     * Get a Table that represent objects of the DataSet.
     *
     * @param dataSet       dataSet
     * @param modelDef      model definition related to the attributeSetDef and attributeSets
     * @param attributeSetDef   attribute set definition of the requested attributeSets
     * @param requestAttribute  attribute requested : list of attributes of interest
     * @param distribution source distribution
     * @return QTable
     * @throws Exception ...
     */
    public static QTable createAttributeTable(DataSet dataSet, ModelDefinition modelDef, AttributeSetDefinition attributeSetDef, AttributeNameList requestAttribute, SpatialInformationObject distribution) throws Exception {
        // Column i mirrors attribute i of the definition, named by getName and aliased by
        // getUserName; row values must use the same order.
        QColumn[] columns = new QColumn[attributeSetDef.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new QColumn(attributeSetDef.get(i).getName(), attributeSetDef.get(i).getUserName(), attributeSetDef.get(i));
        }
        AttributeSet[] attributeSets = distribution.getMaskedAttributeSets(dataSet, modelDef, attributeSetDef, requestAttribute);
        QTable table = new QTable(attributeSetDef.getName(), columns);
        QRow[] r;
        r = new QRow[attributeSets.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = new QRow(table, attributeSets[i].getObjects(distribution, attributeSetDef));
        }
        table.setRows(r);
        return table;
    }

    /**
     * Get a Table that represent a join of tables.<br>
     *
     * @param name name of the table
     * @param tables list of tables
     * @return joined QTable
     */
    public static QTable joinTables(String name, QTable[] tables) {
        // Nothing to do
        if (tables.length == 0) {
            // An empty list gives null, and a single table is returned as is, without the table
            // name prefix on its columns.
            return null;
        }
        // Only one
        if (tables.length == 1) {
            return tables[0];
        }
        // Columns
        int cc = 0;
        for (int i = 0; i < tables.length; i++) {
            cc += tables[i].getColumnCount();
        }
        QColumn[] columns = new QColumn[cc];
        int ci = 0;
        for (int i = 0; i < tables.length; i++) {
            QTable t;
            String tableName;
            if ((tableName = (t = tables[i]).getName()) == null) {
                // A table without a name is prefixed by its 1-based position, so the second one
                // gives "2.Height".
                tableName = "" + (i + 1);
            }
            for (int j = 0; j < t.getColumnCount(); j++) {
                columns[ci++] = new QColumn(tableName + "." + t.getColumn(j).getName(), tableName + "." + t.getColumn(j).getAlias(), t.getColumn(j).getAttribute());
            }
        }
        // Rows
        int rc = 1;
        for (int i = 0; i < tables.length; i++) {
            // The row count is the product of all row counts, so any empty table yields an empty
            // join.
            rc *= tables[i].getRowCount();
        }
        // Create the mega multiplexed table
        QTable table = new QTable(name, columns);
        // Fill rows
        QRow[] r;
        r = new QRow[rc];
        for (int i = 0; i < r.length; i++) {
            Object[] rows = new Object[cc];
            r[i] = new QRow(table, rows);
            int ri = 0;
            // Row index i is split in mixed radix with the first table varying fastest: with 2 and
            // 3 rows, i=4 takes row 4%2=0 of the first table, then n=2 takes row 2%3=2 of the
            // second.
            int n = i;
            for (int t = 0; t < tables.length; t++) {
                QTable ct;
                int mod;
                Object[] rowColumns = (ct = tables[t]).getRow((n % (mod = ct.getRowCount()))).getValues(); // Selected table
                n = Numbers.divInt(n, mod);
                // Values are placed after the previous tables' values, matching the column order
                // built above.
                for (int col = 0; col < rowColumns.length; col++) {
                    rows[ri + col] = rowColumns[col];
                }
                ri += rowColumns.length;
            }
        }
        table.setRows(r);
        return table;
    }

    /**
     * Filter result on rows when a function return true.<br>
     * The function is used as a filter.
     *
     * @param table    table to use
     * @param function function query filter
     * @return QTable filtered
     */
    public static QTable filterRows(QTable table, QFunction function) {
        if (function == null) {
            return table;
        }
        QTable t = new QTable(table.getName(), table.listColumns());
        // Only filtered rows
        ArrayList rowResultList = new ArrayList(table.getRowCount());
        for (int i = 0; i < table.getRowCount(); i++) {
            QRow row = table.getRow(i);
            Object ret;
            // Only a Boolean true keeps a row; null or any other result drops it. Kept rows share
            // value arrays and columns with the source table.
            if ((ret = function.evaluateRow(row)) instanceof Boolean && ((Boolean) ret).booleanValue()) {
                // Add the row
                rowResultList.add(new QRow(t, row.getValues()));
            }
        }
        t.setRows((QRow[]) rowResultList.toArray(new QRow[0]));
        return t;
    }

    /**
     * Filter result on columns.<br>
     * The functions are used to compute the columns.
     *
     * @param table    table to use
     * @param title    name of the new table
     * @param columns  new columns to filter
     * @param function function list to compute values of the filtered columns
     * @return QTable filtered
     */
    public static QTable filterColumns(QTable table, String title, QColumn[] columns, QFunction[] function) {
        QTable t = new QTable(title, columns);
        QRow[] r;
        r = new QRow[table.getRowCount()];
        // Only filtered rows
        for (int i = 0; i < r.length; i++) {
            // function[j] computes columns[j], so the function array must be at least as long as
            // columns.
            Object[] val = new Object[columns.length];
            r[i] = new QRow(t, val);
            QRow row = table.getRow(i);
            for (int j = 0; j < val.length; j++) {
                // Result of the function
                val[j] = function[j].evaluateRow(row);
            }
        }
        t.setRows(r);
        return t;
    }

    /**
     * Check if the result already contains a row with values strictly equals to the given values.
     *
     * @param rowList     rows of the result
     * @param rowToInsert test row values
     * @return true if the value is already in result set
     */
    private static boolean containsRow(ArrayList<QRow> rowList, Object[] rowToInsert) {
        for (QRow r : rowList) {
            Object[] val;
            boolean allEquals = true;
            // Compares over the stored row's length using equals, with null matching only null;
            // each check scans all kept rows.
            for (int i = 0; i < (val = r.getValues()).length; i++) {
                if (val[i] == null ? rowToInsert[i] != null : !val[i].equals(rowToInsert[i])) {
                    // Not equals
                    allEquals = false;
                    break;
                }
            }
            if (allEquals) {
                // Row already contains
                return true;
            }
        }
        return false;
    }

    /**
     * Execute a process operation on a table (RowCount,...)
     *
     * @param table     result table
     * @param operation operation complete name : RowCount, ...
     * @return result QTable new generated table
     */
    public static QTable processTable(QTable table, String operation) {
        // Operation names are matched ignoring case; an unknown or null operation returns the
        // input table itself.
        if (operation != null) {
            if (operation.equalsIgnoreCase("RowCount")) {
                QColumn column = new QColumn("RowCount", null, null);
                QTable t = new QTable("RowCount(" + table.getName() + ")", new QColumn[]{column});
                QRow[] r;
                r = new QRow[1];
                // One row and one column, holding the row count of the input table.
                r[0] = new QRow(t, new Object[]{new Integer(table.getRowCount())});
                t.setRows(r);
                return t;
            } else if (operation.equalsIgnoreCase("Sum")) {
                QColumn[] cols = table.listColumns();
                QTable t = new QTable("Sum(" + table.getName() + ")", cols);
                // Column add
                double[] val = new double[cols.length];
                for (int i = 0; i < table.getRowCount(); i++) {
                    Object[] rowValues = table.getRow(i).getValues();
                    for (int col = 0; col < val.length; col++) {
                        // Null cells are skipped and other values are summed through their text
                        // form; every column yields a Double in the single result row.
                        if (rowValues[col] != null) {
                            // Add the value
                            val[col] += Numbers.getDouble(rowValues[col].toString(), 0.0);
                        }
                    }
                }
                Object[] rowValues = new Object[val.length];
                for (int col = 0; col < val.length; col++) {
                    // Add the double value
                    rowValues[col] = new Double(val[col]);
                }
                QRow[] r;
                r = new QRow[1];
                r[0] = new QRow(t, rowValues);
                t.setRows(r);
                return t;
            } else if (operation.equalsIgnoreCase("Distinct")) {
                QTable t = new QTable("Distinct(" + table.getName() + ")", table.listColumns());
                ArrayList rowsList = new ArrayList();
                for (int i = 0; i < table.getRowCount(); i++) {
                    Object[] rowValues = table.getRow(i).getValues();
                    // The first occurrence is kept and input order is preserved.
                    if (!containsRow(rowsList, rowValues)) {
                        // Add distinct row if not already in result
                        rowsList.add(new QRow(t, rowValues));
                    }
                }
                t.setRows((QRow[]) rowsList.toArray(new QRow[0]));
                return t;
            } else {
                // unknown operation
                return table;
            }
        } else {
            return table;
        }
    }
}
