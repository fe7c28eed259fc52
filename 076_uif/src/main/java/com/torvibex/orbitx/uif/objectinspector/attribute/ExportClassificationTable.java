/*
 * Writes the rows of a two-column classification JTable to a table file the user picks, in dbf or
 * txt format. The single static method asks for a target file and then sets the busy cursor. It
 * opens a write table with a "Value" column typed like the classified attribute and an "Amount"
 * column, and copies column 0 and column 1 of every model row into it before closing the table. It
 * returns the file name, or null on a missing attribute, a cancelled selection or any error.
 */
package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.TableManager;

import javax.swing.JTable;

/**
 * This will show and export a classification table.
 */
final class ExportClassificationTable {

    /**
     * Export the selected classification attribute to a table.
     *
     * @param source          Not used
     * @param classification  Classification table
     * @param attributeToAuto The attribute that the classification has been about.
     * @return the written file, or null if nothing was written
     */
    static String exportClassification(String source, JTable classification, AttributeDefinition attributeToAuto) {
        // Without the attribute the type of the Value column is unknown, so nothing is exported.
        if (attributeToAuto == null) {
            return null;
        }

        String tableToBeWritten;
        try {

            // Select the output
            String initialValue = null;
            String[] extensions = new String[]
                    {
                        "dbf", "txt"
                    };
            String[] description = new String[]
                    {
                        "Shape attribute format", "Ascii Text format"
                    };
            // A null result means the selection was cancelled; returning here, before the busy
            // cursor is set, leaves nothing to clear.
            tableToBeWritten = FileSelection.selectWriteFile(null, Components.getParentWindow(classification), initialValue,
                    extensions, description);
            if (tableToBeWritten == null) {
                return null;
            }

            CursorManager.setBusyCursor();

            // List of objects
            int[] objectIDs = new int[classification.getRowCount()];
            for (int i = 0; i < objectIDs.length; i++) {
                objectIDs[i] = i;
            }

            Message.print("ExportClassificationTable", "Exporting classification of " + classification.getRowCount() +
                    " records to '" + tableToBeWritten + "'");

            // Open the table
            ColumnDefinition[] definitions = new ColumnDefinition[2];
            // Column 0 of the classification holds values of the attribute, so the Value column
            // takes the attribute's own type to accept them unchanged.
            definitions[0] = new ColumnDefinition("Value", attributeToAuto.getType());
            definitions[1] = new ColumnDefinition("Amount", 5);
            I_Table table = TableManager.openWriteTable(tableToBeWritten, definitions);

            // Walk through the row
            Object[] values = new Object[2];
            for (int i = 0; i < classification.getRowCount(); i++) {

                // Both values are read from the table model by row index i, column 0 giving the
                // classified value and column 1 the amount.
                Object value = classification.getModel().getValueAt(i, 0);
                Object valueLong = classification.getModel().getValueAt(i, 1);
                // Booleans are written as bytes, so true becomes 1 and false becomes 0.
                if (value instanceof Boolean) {
                    value = (new Byte(((Boolean) value).booleanValue() ? (byte) 1
                            : (byte) 0));
                }
                // The one values array is refilled and handed to insert for every row.
                values[0] = value;
                values[1] = valueLong;

                // Write the row
                table.insert(values);

            }

            // close the table
            table.close();
            Message.print("ExportClassificationTable", "Finished exporting " + classification.getRowCount() +
                    " records to '" + tableToBeWritten + "'");

        } catch (Exception error) {
            // Any failure during selection, opening or writing is logged and turns the result into
            // null, so callers see the same result as for a cancelled export.
            Message.printError("ExportClassificationTable", error, "Error while exporting rows");
            tableToBeWritten = null;
        }

        // Runs after both success and failure, so a busy cursor set above is cleared either way.
        CursorManager.clearBusyCursor();
        return tableToBeWritten;
    }
}
