/*
 * Writes the attribute sets that belong to one attribute set definition, taken from one model or
 * from several models, into a new table with one row per matching set. Each export makes two
 * passes over the objects. The first pass counts matching sets and records the longest String
 * value of each type-8 attribute. The second pass writes the rows, but only after the column
 * definitions have been built, because they must be complete before TableManager.openWriteTable is
 * called. Optional object id and centroid X/Y columns follow the attribute columns, and the
 * shortest overload forwards with both extras off.
 */
package com.torvibex.orbit.system.dataset.descriptor.join;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.TableManager;

/**
 * Class that is used to export table
 *
 */
public final class TableExport
{
    /**
     * Private constructor to prevent class creation.
     */
    private TableExport()
    {}
  
    /**
     * Convenience overload that writes only the attribute columns, with no object id and no
     * centroid columns.
     */
    public static void export(final String tableName, 
        final Model model, final AttributeSetDefinition attributeSetDefinition)
        throws Exception
    {
        export(tableName, model, attributeSetDefinition, false, false);
    }

    /**
     * Builds the columns from the definition, then writes one row for each attribute set on each
     * object of the model whose set definition id equals the definition's id, so an object can
     * contribute zero, one or several rows.
     */
    public static void export(final String tableName, 
        final Model model, final AttributeSetDefinition attributeSetDefinition,
        final boolean addObjectId, final boolean addCentroid)
        throws Exception
    {
        // The table name is only logged here and passed to openWriteTable later; nothing is opened
        // before the columns are known.
        Message.print("TableExport", "Exporting attributes to table '" +
            tableName + "'");
    
        // Counted in the first pass and used only in the closing message.
        int recordCount = 0;
        
        final int asSize = attributeSetDefinition.size();
        // Extra columns are one for the object id, two for the centroid (X and Y), or three for
        // both; for example, a 4-attribute set with both flags gives 7 columns, with the extras at
        // indexes 4, 5 and 6.
        int colCount = asSize;

        if (addObjectId && addCentroid)
        {
            colCount += 3;
        }
        else if (addObjectId)
        {
            colCount += 1;
        }
        else if (addCentroid)
        {
            colCount += 2;
        }

        final ColumnDefinition[] colDefs = new ColumnDefinition[colCount];
        
        // Indexed by attribute position, this holds the longest String seen for each type-8
        // attribute; slots past asSize stay 0 and are never read.
        final int[] maxLengths = new int[colCount];
        
        // The object count is read once and reused by the second pass, which iterates the same
        // indexes.
        final int objectCount = model.getObjectCount();
        
        // First pass: every column needs its final width before the table is opened, so each
        // matching set is scanned before anything is written.
        for (int i = 0; i < objectCount; i++)
        {
            final SpatialInformationObject object = model.getObject(i);
            
            final int setCount = object.getAttributeSetCount();
            
            for (int j = 0; j < setCount; j++)
            {
                final AttributeSet attributeSet =
                    object.getAttributeSetAt(j);
                
                // Only sets built from this definition are counted and measured; any other sets on
                // the same object are ignored.
                if (attributeSet.getSetDefinitionId() !=
                    attributeSetDefinition.getId())
                {
                    continue;
                }
                
                // Each matching set becomes one row in the second pass, so this counts the rows
                // that will be written.
                recordCount++;
                
                for (int c = 0; c < asSize; c++)
                {
                    final AttributeDefinition def =
                        attributeSetDefinition.get(c);
                    
                    // Only type-8 attributes get a measured width; all other types are skipped
                    // without fetching a value.
                    if (def.getType() != 8)
                    {
                        continue;
                    }
                    
                    // Values are fetched by position c in the definition, the same index later
                    // used for maxLengths and the output columns.
                    final Object value = attributeSet.getObjectAt(
                        object, attributeSetDefinition, def, c, null);
                    
                    // Non-String values, including null, leave the recorded width unchanged.
                    if (value instanceof String)
                    {
                        maxLengths[c] = Math.max(
                            ((String) value).length(), maxLengths[c]);
                    }
                }
            }
        }
    
        // Maps each attribute type to a column type in definition order, so column i always
        // describes attribute i.
        for (int i = 0; i < asSize; i++)
        {
            final AttributeDefinition attributeDef =
                attributeSetDefinition.get(i);
            
            int colType;
            
            switch (attributeDef.getType())
            {
                // Attribute types 1 and 2 both become column type 2, while types 3 through 8 keep
                // the same number.
                case 1:
                    colType = 2;
                    break;
                
                case 2:
                    colType = 2;
                    break;  
                
                case 3:
                    colType = 3;
                    break;
                
                case 4:
                    colType = 4;
                    break;
                
                case 5:
                    colType = 5;
                    break;
                
                case 6:
                    colType = 6;
                    break;
                
                case 7:
                    colType = 7;
                    break;
                
                case 8:
                    colType = 8;
                    break;
                
                // Any other type aborts the export with a RuntimeException before openWriteTable
                // is reached, so no table is written.
                default:
                    throw new RuntimeException(
                        "TableExport : Unsupported attribute type " +
                        attributeDef.getType());
            }
            
            // Only column type 8 takes a width argument; every other type is built with the
            // two-argument constructor.
            if (colType == 8)
            {
                // The width is clamped to 1..254: an attribute that never held a String (0) gets
                // 1, a longest value of 300 gets 254, and 17 stays 17.
                int maxLength = maxLengths[i];
                
                // Keep the string column length between 1 and 254
                if (0 >= maxLength)
                {
                    maxLength = 1;
                }
                else if (maxLength > 254)
                {
                    maxLength = 254;
                }
                
                colDefs[i] = new ColumnDefinition(
                    attributeDef.getUserName(), colType, maxLength);
                
                // The log line shows each finished column definition, which helps when checking
                // the widths that were chosen.
                Message.print("TableExport", "Created string column " +
                    colDefs[i]);
            }
            else
            {
                colDefs[i] = new ColumnDefinition(
                    attributeDef.getUserName(), colType);
                
                Message.print("TableExport", "Created column " +
                    colDefs[i]);
            }
        }
    
        // Extra columns go after the attributes in the fixed order ObjectID, X, Y, which must
        // match both the column count above and the value slots filled for each row below.
        if (addObjectId && addCentroid)
        {
            colDefs[asSize + 0] = new ColumnDefinition(
                "ObjectID", 5);
            
            colDefs[asSize + 1] = new ColumnDefinition(
                "X", 7);
    
            colDefs[asSize + 2] = new ColumnDefinition(
                "Y", 7);
        }
        else if (addObjectId)
        {
            colDefs[asSize + 0] = new ColumnDefinition(
                "ObjectID", 5);
        }
        else if (addCentroid)
        {
            colDefs[asSize + 0] = new ColumnDefinition(
                "X", 7);
    
            colDefs[asSize + 1] = new ColumnDefinition(
                "Y", 7);
        }
    
        Message.print(
            "TableExport", "Number of columns :  '" + colDefs.length + "'");
        
        // The table is opened only after all column definitions are built; rows are then inserted
        // in object order and, within an object, in set order.
        final I_Table table = TableManager.openWriteTable(
            tableName, colDefs);
    
        // One buffer is refilled for every row, and each slot is assigned again before each
        // insert, so no value carries over from the previous row.
        final Object[] values = new Object[colDefs.length];
    
        for (int i = 0; i < objectCount; i++)
        {
            final SpatialInformationObject object = model.getObject(i);
            
            final int setCount = object.getAttributeSetCount();
            
            for (int j = 0; j < setCount; j++)
            {
                final AttributeSet attributeSet =
                    object.getAttributeSetAt(j);
            
                // This is the same filter as in the first pass, so the rows written are exactly
                // the sets that were counted.
                if (attributeSet.getSetDefinitionId() !=
                    attributeSetDefinition.getId())
                {
                    continue;
                }
            
                for (int c = 0; c < asSize; c++)
                {
                    final AttributeDefinition def =
                        attributeSetDefinition.get(c);
                
                    // Every attribute value is fetched again here instead of being kept from the
                    // first pass, so nothing is stored between the passes apart from the widths.
                    Object value = attributeSet.getObjectAt(
                        object, attributeSetDefinition, def, c, null);
                
                    // Boolean values are written as Byte 1 for true and 0 for false; all other
                    // values, including null, go in unchanged.
                    if (value instanceof Boolean)
                    {
                        value = new Byte(((Boolean) value).
                            booleanValue() ? (byte) 1 : (byte) 0);
                    }
                
                    values[c] = value;
                }
            
                if (addObjectId && addCentroid)
                {
                    // The object id and centroid come from the object that owns the set, so
                    // several sets on one object repeat the same extra values.
                    values[asSize + 0] = new Long(object.getObjectId());
                    values[asSize + 1] = new Double(
                        object.getSpatialObject().getCentroid().getX());
                    values[asSize + 2] = new Double(
                        object.getSpatialObject().getCentroid().getY());
                }
                else if (addObjectId)
                {
                    values[asSize + 0] = new Long(object.getObjectId());
                }
                else if (addCentroid)
                {
                    values[asSize + 0] = new Double(
                        object.getSpatialObject().getCentroid().getX());
                    values[asSize + 1] = new Double(
                        object.getSpatialObject().getCentroid().getY());
                }
            
                // One insert per matching set, made after both the attribute slots and the extra
                // slots have been filled.
                table.insert(values);
            }
        }
    
        // The table is closed after the last insert of the last object; the message that follows
        // reports the count from the first pass.
        table.close();
    
        Message.print("TableExport", "Finished exporting " + recordCount +
            " records to '" + tableName + "'");
    }
    
    /**
     * Export attribute data of several models into one table. Column
     * widths and the record count are taken from all models.
     * @param tableName name of the table to write.
     * @param models models to export.
     * @param attributeSetDefinition attribute set to export.
     * @param addObjectId true to add an object id column.
     * @param addCentroid true to add centroid X and Y columns.
     */
    public static void export(final String tableName,
        final Model[] models,
        final AttributeSetDefinition attributeSetDefinition,
        final boolean addObjectId, final boolean addCentroid)
        throws Exception
    {
        Message.print("TableExport", "Exporting attributes to table '" +
            tableName + "'");
    
        // Counts every matching set across all models during the first pass, before the size check
        // applied in the second pass.
        int recordCount = 0;
    
        final int asSize = attributeSetDefinition.size();
        // Uses the same column count rule as the single-model export: plus 1 for the object id, 2
        // for the centroid, 3 for both.
        int colCount = asSize;
    
        if (addObjectId && addCentroid)
        {
            colCount += 3;
        }
        else if (addObjectId)
        {
            colCount += 1;
        }
        else if (addCentroid)
        {
            colCount += 2;
        }
    
        final ColumnDefinition[] colDefs = new ColumnDefinition[colCount];
        
        final int[] maxLengths = new int[colCount];
        
        // Column widths are measured on every model, as rows come from every model.
        for (int k = 0; k < models.length; k++)
        {
            final Model mdl = models[k];
            // Each model's object count is read separately, because the models can differ in size.
            final int objectCount = mdl.getObjectCount();
            
            for (int i = 0; i < objectCount; i++)
            {
                final SpatialInformationObject object = mdl.getObject(i);
                
                final int setCount = object.getAttributeSetCount();
                
                for (int j = 0; j < setCount; j++)
                {
                    final AttributeSet attributeSet =
                        object.getAttributeSetAt(j);
                    
                    // Only sets of the requested definition are counted and measured, whichever
                    // model they belong to.
                    if (attributeSet.getSetDefinitionId() !=
                        attributeSetDefinition.getId())
                    {
                        continue;
                    }
                    
                    recordCount++;
                    
                    for (int c = 0; c < asSize; c++)
                    {
                        final AttributeDefinition def =
                            attributeSetDefinition.get(c);
                        
                        // As in the single-model export, only type-8 values are measured for
                        // width.
                        if (def.getType() != 8)
                        {
                            continue;
                        }
                        
                        final Object value = attributeSet.getObjectAt(
                            object, attributeSetDefinition, def, c, null);
                        
                        if (value instanceof String)
                        {
                            maxLengths[c] = Math.max(
                                ((String) value).length(), maxLengths[c]);
                        }
                    }
                }
            }
        }
    
        // Type mapping and width clamping follow the single-model rules: types 1 and 2 become
        // column type 2, types 3 to 8 keep their number, and anything else throws before the table
        // exists.
        for (int i = 0; i < asSize; i++)
        {
            final AttributeDefinition attributeDef =
                attributeSetDefinition.get(i);
            
            int colType;
            
            switch (attributeDef.getType())
            {
                case 1:
                    colType = 2;
                    break;
                
                case 2:
                    colType = 2;
                    break;  
                
                case 3:
                    colType = 3;
                    break;
                
                case 4:
                    colType = 4;
                    break;
                
                case 5:
                    colType = 5;
                    break;
                
                case 6:
                    colType = 6;
                    break;
                
                case 7:
                    colType = 7;
                    break;
                
                case 8:
                    colType = 8;
                    break;
                
                default:
                    throw new RuntimeException(
                        "TableExport : Unsupported attribute type " +
                        attributeDef.getType());
            }
            
            if (colType == 8)
            {
                // The width comes from the longest String across all models; for example, 12 in
                // one model and 40 in another gives 40.
                int maxLength = maxLengths[i];
                
                // Keep the string column length between 1 and 254
                if (0 >= maxLength)
                {
                    maxLength = 1;
                }
                else if (maxLength > 254)
                {
                    maxLength = 254;
                }
                
                colDefs[i] = new ColumnDefinition(
                    attributeDef.getUserName(), colType, maxLength);
                
                Message.print("TableExport", "Created string column " +
                    colDefs[i]);
            }
            else
            {
                colDefs[i] = new ColumnDefinition(
                    attributeDef.getUserName(), colType);
                
                Message.print("TableExport", "Created column " +
                    colDefs[i]);
            }
        }
    
        // The extra column order ObjectID, X, Y must match the value slots filled for each row
        // below.
        if (addObjectId && addCentroid)
        {
            colDefs[asSize + 0] = new ColumnDefinition(
                "ObjectID", 5);
            
            colDefs[asSize + 1] = new ColumnDefinition(
                "X", 7);
    
            colDefs[asSize + 2] = new ColumnDefinition(
                "Y", 7);
        }
        else if (addObjectId)
        {
            colDefs[asSize + 0] = new ColumnDefinition(
                "ObjectID", 5);
        }
        else if (addCentroid)
        {
            colDefs[asSize + 0] = new ColumnDefinition(
                "X", 7);
    
            colDefs[asSize + 1] = new ColumnDefinition(
                "Y", 7);
        }
    
        Message.print(
            "TableExport", "Number of columns :  '" + colDefs.length + "'");
        
        // The table is opened once for all models, so rows from every model land in the same
        // table, model by model in array order.
        final I_Table table = TableManager.openWriteTable(
            tableName, colDefs);
    
        final Object[] values = new Object[colDefs.length];
    
        // Second pass over the models in the same order as the first, writing the rows.
        for (int l = 0; l < models.length; l++)
        {
            final Model m = models[l];
            
            final int objCount = m.getObjectCount();
            
            for (int i = 0; i < objCount; i++)
            {
                final SpatialInformationObject object = m.getObject(i);
            
                final int setCount = object.getAttributeSetCount();
            
                for (int j = 0; j < setCount; j++)
                {
                    final AttributeSet attributeSet =
                        object.getAttributeSetAt(j);
            
                    if (attributeSet.getSetDefinitionId() !=
                        attributeSetDefinition.getId())
                    {
                        continue;
                    }
                    
                    // A matching set whose value count differs from the definition's size is left
                    // out of the table; for example, a set holding 3 values against a 4-attribute
                    // definition writes no row.
                    if (attributeSet.getSize() != 
                        attributeSetDefinition.size())
                    {
                        continue;
                    }
            
                    for (int c = 0; c < asSize; c++)
                    {
                        final AttributeDefinition def =
                            attributeSetDefinition.get(c);
                
                        Object value = attributeSet.getObjectAt(
                            object, attributeSetDefinition, def, c, null);
                
                        // Booleans become Byte 1 or 0, as in the single-model export.
                        if (value instanceof Boolean)
                        {
                            value = new Byte(((Boolean) value).
                                booleanValue() ? (byte) 1 : (byte) 0);
                        }
                
                        values[c] = value;
                    }
            
                    if (addObjectId && addCentroid)
                    {
                        // The extra values are taken from the object that owns the set, in the
                        // same slot order as the extra columns.
                        values[asSize + 0] = new Long(object.getObjectId());
                        values[asSize + 1] = new Double(
                            object.getSpatialObject().getCentroid().getX());
                        values[asSize + 2] = new Double(
                            object.getSpatialObject().getCentroid().getY());
                    }
                    else if (addObjectId)
                    {
                        values[asSize + 0] = new Long(object.getObjectId());
                    }
                    else if (addCentroid)
                    {
                        values[asSize + 0] = new Double(
                            object.getSpatialObject().getCentroid().getX());
                        values[asSize + 1] = new Double(
                            object.getSpatialObject().getCentroid().getY());
                    }
            
                    // Every slot of the shared buffer was reassigned above, so each insert sees
                    // only this set's values.
                    table.insert(values);
                }
            }
        }
    
        // The closing message reports recordCount from the first pass, which includes any sets
        // skipped by the size check.
        table.close();
    
        Message.print("TableExport", "Finished exporting " + recordCount +
            " records to '" + tableName + "'");
    }
}
