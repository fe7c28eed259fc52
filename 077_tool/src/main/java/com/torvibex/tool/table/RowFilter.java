package com.torvibex.tool.table;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Manages a list of restrictions for rows extraction.
 */
public final class RowFilter
{
    /**
     * All restrictions must pass, so an empty filter accepts every row.
     */
    private ArrayList<RowFilterRestriction> restrictions;

	/** Default constructor; creates an empty RowFilter. */
    public RowFilter()
    {
        restrictions= new ArrayList<RowFilterRestriction>();
    }

    /**
     * Creates a duplicate of a RowFilter.
     * 
     * @param rowFilter RowFilter to duplicate
     */
    public RowFilter(RowFilter rowFilter)
    {
        // Each restriction is duplicated with its allowed-values array cloned, so editing the
        // copy's arrays leaves the source intact. The values themselves are shared.
        restrictions = new ArrayList<RowFilterRestriction>(rowFilter.restrictions.size());
        for (int i=0;i<rowFilter.restrictions.size();i++) {
            restrictions.add(new RowFilterRestriction(rowFilter.restrictions.get(i)));
        }
    }

    /**
     * Creates a RowFilter with one restriction.
     * 
     * @param fieldName Field to restrict
     * @param allowedValues Allowed values
     */
    public RowFilter(String fieldName, Object[] allowedValues)
    {
        this();
        addRestriction(fieldName, allowedValues);
    }

    /**
     * Finds a restriction from a field name. null if restriction not found.
     * 
     * @param fieldName Field name
     * @return RowFilterRestriction
     */
    public final RowFilterRestriction findRestriction(String fieldName)
    {
        int i,n;
        RowFilterRestriction rowFilterRestriction;

        n = getRestrictionCount();
        for (i = 0; i < n; i++) {
            rowFilterRestriction = getRestriction(i);
            // Column names match ignoring case, and the first match wins. Restrictions on the same
            // column can coexist because adding never checks for duplicates.
            if (rowFilterRestriction.getColumnName().equalsIgnoreCase(fieldName)) {
                return getRestriction(i);
            }
        }
        return null;
    }

    /**
     * Returns true if there is a restriction on a field.
     * 
     * @param fieldName Field name
     * @return If this RowFilter restricts on the given field
     */
    public final boolean hasRestriction(String fieldName)
    {
        RowFilterRestriction rowFilterRestriction;

        rowFilterRestriction = findRestriction(fieldName);
        if (rowFilterRestriction != null) {
            return true;
        }
        return false;
    }

    /**
     * Adds a restriction.
     * 
     * @param rowFilterRestriction RowFilterRestriction
     */
    public final void addRestriction(RowFilterRestriction rowFilterRestriction)
    {
        if (rowFilterRestriction == null) {
            throw new IllegalArgumentException("RowFilter : Cannot add a null restriction");
        }
        // Duplicate restrictions on one column are kept, and each must pass.
        restrictions.add(rowFilterRestriction);
    }

    /**
     * Adds a restriction.
     * 
     * @param fieldName Field name
     * @param allowedValues Allowed values
     */
    public final void addRestriction(String fieldName, Object[] allowedValues)
    {
        addRestriction(new RowFilterRestriction(fieldName, allowedValues));
    }

    /**
     * Adds a restriction.
     * 
     * @param fieldName Field name
     * @param allowedValue Allowed value
     */
    public final void addRestriction(String fieldName, Object allowedValue)
    {
        addRestriction(new RowFilterRestriction(fieldName, allowedValue));
    }

    /**
     * Clears a Restriction on a field. If no Restriction on this field,
     * nothing is done.
     * 
     * @param fieldName Field
     */
    public final void clearRestriction(String fieldName)
    {
        RowFilterRestriction rowFilterRestriction;
        
        rowFilterRestriction = findRestriction(fieldName);
        if (rowFilterRestriction != null) {
            // Only the first restriction on this column is removed; later ones on the same column
            // stay.
            restrictions.remove(rowFilterRestriction);
        }
    }

    /** Clears all restrictions. */
    public final void clearRestrictions()
    {
        restrictions.clear();
    }

    /** Gets the restriction count. */
    public final int getRestrictionCount()
    {
        return (restrictions.size());
    }

    /**
     * Returns a restriction.
     * 
     * @param restrictionIndex Index (0..n)
     * @return RowFilterRestriction
     */
    public final RowFilterRestriction getRestriction(int restrictionIndex)
    {
        return (restrictions.get(restrictionIndex));
    }

    /**
     * Checks if the row is allowed by restrictions. The caller must pass
     * field definitions and record values.
     * 
     * @param fields Field definitions
     * @param recordValues Record values
     * @return If values are allowed
     */
    public final boolean accepts(ColumnDefinition[] fields, Object[] recordValues)
    {
        int fieldIndex;
        
        // This runs on every row checked. The arrays print as type and hash, not as their
        // contents.
        Message.print("RowFilter","accepts:"+fields.toString()+", "+recordValues.toString());

        // Test if values match the restrictions
        for (RowFilterRestriction rowFilterRestriction : restrictions) {
            // A restriction on a column missing from the definitions rejects the row instead of
            // being skipped.
            fieldIndex = ColumnDefinition.indexOf(fields,rowFilterRestriction.getColumnName());
            if (fieldIndex < 0) {
                return false;
            }
            // recordValues must be aligned by index with the field definitions.
            if (!rowFilterRestriction.checkRestriction(recordValues[fieldIndex])) {
                return false;
            }
        }

        // Test if all valid restrictions are true
        return true;
    }

    /** Prints informations. */
    public final void printInfo()
    {
        int i;
        int n;
        String columnName;
        Object[] allowedValues;
        StringBuffer sb;

        Message.print("RowFilter","Restrictions :");
        n = getRestrictionCount();
        for (i = 0; i < n; i++) {
            columnName = getRestriction(i).getColumnName();
            allowedValues = getRestriction(i).getAllowedValues();
            sb = new StringBuffer();
            sb.append(" Restriction field : '");
            sb.append(columnName);
            sb.append("' : values [");
            // Only the column and values are printed; the operator is left out.
            for (int j = 0; j < allowedValues.length; j++) {
                if (j > 0) {
                    sb.append(',');
                }
                sb.append(allowedValues[j]);
            }
            sb.append(']');

            Message.print("RowFilter",sb.toString());
        }
    }

    /**
     * Returns also restrictions.
     * 
     * @return Information
     */
    @Override
    public final String toString()
    {
        int i;
        int n;
        int j;
        Object[] values;
        StringBuffer stringBuffer;

        stringBuffer = new StringBuffer("[RowFilter:");
        n = getRestrictionCount();
        for (i = 0; i < n; i++) {
            if (i > 0) {
                stringBuffer.append(',');
            }
            stringBuffer.append("field='");
            stringBuffer.append(getRestriction(i).getColumnName());
            stringBuffer.append("',operator='");
            stringBuffer.append(getRestriction(i).getOperator());
            stringBuffer.append("',values=[");
            values = getRestriction(i).getAllowedValues();
            for (j = 0; j < values.length; j++) {
                if (j > 0) {
                    stringBuffer.append(',');
                }
                stringBuffer.append(values[j]);
            }
        }
        stringBuffer.append(']');
        return stringBuffer.toString();
    }
}
