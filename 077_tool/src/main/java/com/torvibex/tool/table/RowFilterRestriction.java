package com.torvibex.tool.table;

import com.torvibex.tool.Strings;
import com.torvibex.tool.pattern.Pattern;

/**
 * Stores a list of allowed values on a column.
 * Valid restriction operators are in (default), not_in, <, >, <=, >=.
 */
public final class RowFilterRestriction
{

	/** In operator (values found). */
    public static final String OPERATOR_IN = "in";
	/** Not in operator (values not found). */
    public static final String OPERATOR_NOT_IN = "not_in";
	/** SMALLER. The value must be lower than all the allowed values. */
    public static final String OPERATOR_SMALLER = "<";
	/** SMALLER_OR_EQUAL. The value must be lower than all the allowed values or be one of them. */
    public static final String OPERATOR_SMALLER_OR_EQUAL = "<=";
	/** LARGER. The value must be larger than all the allowed values. */
    public static final String OPERATOR_LARGER = ">";
	/** LARGER_OR_EQUAL. The value must be larger than all the allowed values or be one of them. */
    public static final String OPERATOR_LARGER_OR_EQUAL = ">=";
	/**
	 * After any constructor the allowed values are non-null and non-empty, and the operator is a
	 * canonical name.
	 */
	private String columnName;
    private String operator;
    private Object[] allowedValues;

    /**
     * Creates a restriction on a column.
     * The operator must be one of 'in','not_in','<','>','<=','>='.
     * 
     * @param columnName Column name
     * @param operator Restriction operator
     * @param allowedValues Allowed values
     */
    public RowFilterRestriction(String columnName, String operator, Object[] allowedValues)
    {
        if (columnName == null) {
            throw new IllegalArgumentException(
                    "RowFilterRestriction : Column name is null");
        }

        // The column name is checked first, then the operator, which throws on an unknown name
        // before the values are looked at. The stored operator is always a canonical constant.
        this.operator = checkOperatorName(operator);
        if (allowedValues == null) {
            throw new IllegalArgumentException(
                    "RowFilterRestriction : Allowed values is null on column '" +
                    columnName + "'");
        }
        if (allowedValues.length == 0) {
            throw new IllegalArgumentException(
                    "RowFilterRestriction : Cannot restrict to an empty list of allowed values on column '" +
                    columnName + "'");
        }

        this.columnName = columnName;
        this.allowedValues = allowedValues;
    }

    /**
     * Creates a restriction on a column.
     * 
     * @param columnName Column name
     * @param allowedValues Allowed values
     */
    public RowFilterRestriction(String columnName, Object[] allowedValues)
    {
        if (columnName == null) {
            throw new IllegalArgumentException(
                    "RowFilterRestriction : Column name is null");
        }
        if (allowedValues == null) {
            throw new IllegalArgumentException(
                    "RowFilterRestriction : Allowed values is null on column '" +
                    columnName + "'");
        }
        if (allowedValues.length == 0) {
            throw new IllegalArgumentException(
                    "RowFilterRestriction : Cannot restrict to an empty list of allowed values on column '" +
                    columnName + "'");
        }

        this.columnName = columnName;
        this.operator = OPERATOR_IN;
        this.allowedValues = allowedValues;
    }

    /**
     * Creates a restriction on a column.
     * 
     * @param columnName Column name
     * @param allowedValue Allowed value
     */
    public RowFilterRestriction(String columnName, Object allowedValue)
    {
        // A single null value becomes { null }, which is non-empty and therefore accepted.
        this(columnName, new Object[] { allowedValue });
    }

    /**
     * Duplicates the restriction.
     * 
     * @param restriction Restriction
     */
    public RowFilterRestriction(RowFilterRestriction restriction)
    {
        this.columnName = restriction.columnName;
        this.operator = restriction.operator;
        // The clone is shallow: the array is new, but its elements are shared with the source.
        this.allowedValues = restriction.allowedValues.clone();
    }

    /**
     * Gets the column name.
     * 
     * @return Column name
     */
    public final String getColumnName()
    {
        return columnName;
    }

    /**
     * Gets the allowed values.
     * 
     * @return Allowed values
     */
    public final Object[] getAllowedValues()
    {
        // This is the internal array, so edits to it change the restriction.
        return allowedValues;
    }

    /**
     * Gets the operator.
     * 
     * @return Operator
     */
    public final String getOperator()
    {
        return operator;
    }

    /**
     * Checks if the restriction can be applied to an object.
     * 
     * @param object Object to check
     * @return If the value is allowed
     */
    public final boolean checkRestriction(Object object)
    {
        return checkOperator(object, operator, allowedValues);
    }

    /**
     * Returns true if the object satisfies a list of constraints.
     * 
     * @param object Object to check
     * @param operator Operator to apply
     * @param allowedValues Allowed values
     * @return If object is allowed
     */
    public static boolean checkOperator(Object object, String operator,
                                        Object[] allowedValues)
    {
        // Constructors always set an operator, so a null operator can only arrive through direct
        // static calls.
        if (operator == null) {
            return false;
        }

        if (Strings.equalsIgnoreCase(operator, OPERATOR_IN)) {
            return checkOperatorIn(object, allowedValues);
        } else if (Strings.equalsIgnoreCase(operator, OPERATOR_NOT_IN)) {
            return checkOperatorNotIn(object, allowedValues);
        } else if (Strings.equalsIgnoreCase(operator, OPERATOR_SMALLER)) {
            return (checkOperatorLess(object, allowedValues));
        } else if (Strings.equalsIgnoreCase(operator, OPERATOR_LARGER)) {
            return (checkOperatorLarger(object, allowedValues));
        } else if (Strings.equalsIgnoreCase(operator, OPERATOR_SMALLER_OR_EQUAL)) {
            return (checkOperatorLessOrEqual(object, allowedValues));
        } else if (Strings.equalsIgnoreCase(operator, OPERATOR_LARGER_OR_EQUAL)) {
            return (checkOperatorLargerOrEqual(object, allowedValues));
        } else {
            return false;
        }
    }

    /**
     * Returns true if the object is in a list of allowed values.
     * 
     * @param object Object to check
     * @param allowedValues Allowed values
     * @return If object is allowed
     */
    public static boolean checkOperatorIn(Object object, Object[] allowedValues)
    {
        int j;
        Object allowedValue;

        for (j = 0; j < allowedValues.length; j++) {
            allowedValue = allowedValues[j];
            // A String allowed value goes through Pattern.matches with the checked object cast to
            // String, so a non-String object here throws ClassCastException.
            if (allowedValue == null) {
                if (object == null) {
                    return true;
                }
            } else if (allowedValue instanceof String) {
                if (Pattern.matches((String)object, (String)allowedValue)) {
                    return true;
                }
            } else if (object != null && allowedValue.getClass() == object.getClass()) {
        		// The 2 values have the same class, so use .equals()
                if (allowedValue.equals(object)) {
                    return true;
                }
            } else {
                // Values of different classes match on their text. Integer 5 matches Long 5
                // because both print "5", but Double 3.0 does not match Integer 3 ("3.0" vs "3").
                if (object != null && allowedValue.toString().equals(object.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the object not is in a list of allowed values.
     * 
     * @param object Object to check
     * @param allowedValues Allowed values
     * @return If object is allowed
     */
    public static boolean checkOperatorNotIn(Object object, Object[] allowedValues)
    {
        boolean rc;

        if (checkOperatorIn(object, allowedValues)) {
            rc = false;
        } else {
            rc = true;
        }
        return rc;
    }

    /**
     * Returns true if the object is strictly smaller than all the elements of a list of allowed values.
     * 
     * @param object Object to check
     * @param allowedValues Allowed values
     * @return If object smaller
     */
    public static boolean checkOperatorLess(Object object, Object[] allowedValues)
    {
        int j;

        // Constructors never store an empty list. This guard serves direct static calls, where an
        // empty list rejects every value.
        if (allowedValues.length == 0) {
            return false;
        }
        for (j = 0; j < allowedValues.length; j++) {
            // "Smaller than all" means smaller than the minimum. With { 3, 7 }, 2 passes and 5
            // fails.
            if (compare(object, allowedValues[j]) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the object is strictly larger than all the elements of a list of allowed values.
     * 
     * @param object Object to check
     * @param allowedValues Allowed values
     * @return If object is larger
     */
    public static boolean checkOperatorLarger(Object object, Object[] allowedValues)
    {
        int j;

        if (allowedValues.length == 0) {
            return false;
        }
        for (j = 0; j < allowedValues.length; j++) {
            if (compare(object, allowedValues[j]) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the object is smaller than all the elements of a list of allowed values
     * or is one of them.
     * 
     * @param object Object to check
     * @param allowedValues Allowed values
     * @return If object is smaller or equal
     */
    public static boolean checkOperatorLessOrEqual(Object object,
                                                   Object[] allowedValues)
    {
        // Equality here comes from checkOperatorIn, not compare. Double 3.0 against { Integer 3 }
        // compares equal, so it is not strictly less, and it fails 'in' on text, so it is
        // rejected. With { 3, 7 }, 3 passes through 'in' and 5 fails.
        if (!checkOperatorLess(object, allowedValues) &&
            !checkOperatorIn(object, allowedValues)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the object is larger than all the elements of a list of allowed values
     * or is one of them.
     * 
     * @param object Object to check
     * @param allowedValues Allowed values
     * @return If object is larger or equal
     */
    public static boolean checkOperatorLargerOrEqual(Object object,
                                                     Object[] allowedValues)
    {
        if (!checkOperatorLarger(object, allowedValues) &&
            !checkOperatorIn(object, allowedValues)) {
            return false;
        }
        return true;
    }

    /**
     * Compares two objects. If both objects are integer or two numbers,
     * the values are compared using their integer, long or double value.
     * Otherwise the objects are converted to string and then compared.
     *
     * @param obj1 Object 1
     * @param obj2 Object 2
     * @return if smaller than 0 then obj1 is smaller than obj2
     *  if 0 then obj1 equals obj2 else obj1 is greater than obj2
     */
    public static int compare(Object obj1, Object obj2)
    {
        int i1;
        int i2;
        long l1;
        long l2;
        double d1;
        double d2;
        String string1;
        String string2;

        // A null value is smaller than any non-null value, so null passes '<' against non-null
        // bounds.
        if (obj1 == null) {
            if (obj2 == null) {
                return 0;
            } else {
                return -1;
            }
        } else
        if (obj2 == null) {
            return 1;
        }

        // Integer pairs and Long pairs are compared exactly, without going through double.
        if ((obj1 instanceof Integer) && (obj2 instanceof Integer)) {
            i1 = ((Integer)obj1).intValue();
            i2 = ((Integer)obj2).intValue();
            if (i1 > i2) {
                return 1;
            } else if (i1 < i2) {
                return -1;
            } else {
                return 0;
            }
        } else
        if ((obj1 instanceof Long) && (obj2 instanceof Long)) {
            l1 = ((Long)obj1).longValue();
            l2 = ((Long)obj2).longValue();
            if (l1 > l2) {
                return 1;
            } else if (l1 < l2) {
                return -1;
            } else {
                return 0;
            }
        }

        // Mixed numeric types compare as double; a Long beyond 2^53 may round. NaN is neither
        // greater nor smaller, so it compares equal to any number.
        if (isNumber(obj1) && isNumber(obj2)) {
            d1 = ((Number)obj1).doubleValue();
            d2 = ((Number)obj2).doubleValue();
            if (d1 > d2) {
                return 1;
            } else if (d1 < d2) {
                return -1;
            } else {
                return 0;
            }
        }
        // Any pair that is not two numbers, such as Integer 10 against "9", is compared by text,
        // not numerically.
        string1 = Strings.toString(obj1);
        string2 = Strings.toString(obj2);
        return Strings.compareToIgnoreCase(string1, string2);
    }

    /**
     * Returns true if the value is a Number object.
     * 
     * @param obj Object to test
     * @return If value is a number
     */
    public static boolean isNumber(Object obj)
    {
        return (obj instanceof Number);
    }

    /**
     * Checks if the operator name is valid. If null then return OPERATOR_IN.
     * 
     * @param operator Operator to check
     * @return Normalized operator name
     * @exception IllegalArgumentException Thrown if the operator is not in the list
     */
    public static String checkOperatorName(String operator)
    throws IllegalArgumentException
    {
        // Names match ignoring case and are returned as the canonical constant, e.g. "NOT_IN"
        // becomes "not_in".
        if (operator == null) {
            return OPERATOR_IN;
        }
        if (Strings.equalsIgnoreCase(operator,OPERATOR_IN)) {
            return OPERATOR_IN;
        } else if (Strings.equalsIgnoreCase(operator,OPERATOR_NOT_IN)) {
            return OPERATOR_NOT_IN;
        } else if (Strings.equalsIgnoreCase(operator,OPERATOR_SMALLER)) {
            return OPERATOR_SMALLER;
        } else if (Strings.equalsIgnoreCase(operator,OPERATOR_LARGER)) {
            return OPERATOR_LARGER;
        } else if (Strings.equalsIgnoreCase(operator,OPERATOR_SMALLER_OR_EQUAL)) {
            return OPERATOR_SMALLER_OR_EQUAL;
        } else if (Strings.equalsIgnoreCase(operator,OPERATOR_LARGER_OR_EQUAL)) {
            return OPERATOR_LARGER_OR_EQUAL;
        } else {
            throw new IllegalArgumentException(
                    "RowFilterRestriction : Invalid operator '"+operator+"'");
        }
    }

    /**
     * Gets info on the restriction.
     *
     * @return info on the restriction
     */
    @Override
    public final String toString()
    {
        StringBuffer stringBuffer;
        int i;
        int n;

        // The operator is left out of this text.
        stringBuffer = new StringBuffer("[RowFilterRestriction:");
        stringBuffer.append("field='");
        stringBuffer.append(columnName);
        stringBuffer.append("',values=(");
        n = allowedValues.length;
        for (i=0;i<n;i++) {
            if (i > 0) {
                stringBuffer.append(',');
            }
            stringBuffer.append(allowedValues[i]);
        }
        stringBuffer.append(")]");

        return stringBuffer.toString();
    }
}
