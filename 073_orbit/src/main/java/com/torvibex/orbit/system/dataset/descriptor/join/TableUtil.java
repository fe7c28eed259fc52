/*
 * Helpers for moving table data into model attributes. Two methods forward type conversion to the
 * sql package's TableUtil, and two return the date formats from AttributeContentTypes. The
 * remaining two rewrite a database record into attribute values by column type and build a row
 * filter from joined fields and their values.
 */
package com.torvibex.orbit.system.dataset.descriptor.join;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.RowFilter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The TableUtil class contains help functions to deal with sql and tables.
 *
 */
public final class TableUtil
{ 
    /**
     * Private constructor to prevent class creation.
     */
    private TableUtil()
    {}
    
    /**
     * Delegates to the same-named class in the tool sql package; no logic is added here.
     */
    public static int toOrbitAttributeType(final int sqlType)
    {
        return com.torvibex.orbit.tool.sql.TableUtil.
            toOrbitAttributeType(sqlType);
    }
    
    public static int toOrbitAttributeType(final ColumnDefinition def)
    {
        return com.torvibex.orbit.tool.sql.TableUtil.
            toOrbitAttributeType(def);
    }
      
    public static SimpleDateFormat getDateFormat()
    {
        return AttributeContentTypes.getDateFormat();
    }
  
    public static SimpleDateFormat getDateTimeFormat()
    {
        return AttributeContentTypes.getDateTimeFormat();
    }
    
    /**
     * Returns a new array the length of jdbcRecord; colDef must have at least as many entries,
     * with entry i describing value i.
     */
    public static Object[] toOrbitRecord(
        final Object[] jdbcRecord,
        final ColumnDefinition[] colDef)
    {
        final Object[] orbitRecord =
            new Object[jdbcRecord.length];
        
        for (int i = 0; i < orbitRecord.length; i++)
        {
            Object jdbcValue = jdbcRecord[i];
            
            // Column type 9 values are cast to Date and formatted with the date format, while
            // nulls stay null.
            if (colDef[i].getType() == 9)
            {
                if (jdbcValue != null)
                {
                    jdbcValue = getDateFormat().
                        format((Date) jdbcValue);
                }
            }
            else if (colDef[i].getType() == 10)
            {
                if (jdbcValue != null)
                {
                    final Date orbitDate =
                        (Date) jdbcValue;
                    
                    // A java.sql.Date is written as a date only, and any other Date uses the
                    // date-time format.
                    if (orbitDate instanceof java.sql.Date)
                    {
                        jdbcValue = getDateFormat().format(orbitDate);
                    }
                    else
                    {
                        final String dateString =
                            getDateTimeFormat().format(orbitDate);
        
                        // The suffix " 00:00:00" is 9 characters long, so a midnight timestamp is
                        // cut back to its date part while other times keep the full string.
                        if (dateString.endsWith(" 00:00:00"))
                        {
                            jdbcValue = dateString.substring(
                                0, dateString.length() - 9);
                        }
                        else
                        {
                            jdbcValue = dateString;
                        }
                    }
                }
            }
            else if (colDef[i].getType() == 1)
            {
                // Type 1 values become their toString text; every other column type is passed
                // through unchanged.
                if (jdbcValue != null)
                {
                    jdbcValue = jdbcValue.toString();
                }
            }
            
            orbitRecord[i] = jdbcValue;
        }
        
        return orbitRecord;
    }
    
    public static RowFilter createFilter(
        final JoinedAttributeDefinition[] fields, final Object[] values)
    {
        // Adds one restriction per field, pairing field i with values[i], so values needs at least
        // fields.length entries; an empty fields array gives a filter with no restrictions.
        final RowFilter rowFilter = new RowFilter();
    
        for (int i = 0; i < fields.length; i++)
        {
            final String columnName =
                fields[i].getColumnName();
            
            // Each restriction is given a one-element array holding only this field's value.
            final Object[] joinedValues = { values[i] };
            
            Message.print("TableUtil", "Column '"
                + columnName + "' has value '"
                + values[i] + "'");
            
            rowFilter.addRestriction(
                columnName,
                joinedValues);
        }
    
        return rowFilter;
    }
}
