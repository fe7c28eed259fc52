package com.torvibex.tool.table;

import com.torvibex.tool.Strings;

import java.util.Date;

/**
 * Some functions to apply operator on records.
 */
public final class Operator
{

    /** Operator : Return table without modification. */
    public final static int NORMAL = 0;
    /** Operator : Return table without doubles records. */
    public final static int DISTINCT = 1;
    /** Operator : Return the row count. */
    public final static int COUNT = 2;
    /** Operator : Return the minimum value. */
    public final static int MIN = 3;
    /** Operator : Return the maximum value. */
    public final static int MAX = 4;
    /** Operator : Return the sum of the values. */
    public final static int SUM = 5;

    /**
     * Compares two fields using their type.
     * 
     * @param field1 Field1
     * @param field2 Field2
     * @return if > 0 then field1 is greater than field2,
     *         if == 0 then field1 equal field2, else field1 is
     *         smaller than field2.
     */
    public static int compareFields(Object field1, Object field2)
    {
        // A null field sorts before every non-null field, and two nulls compare equal.
        if (field1 == null) {
            if (field2 == null) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (field2 == null) {
                return 1;
            }
        }
        // The type is chosen from field1 alone and field2 is cast to that same class, so both
        // fields must share one class; an Integer against a Long throws ClassCastException.
        if (field1 instanceof Byte) {
            return (((Byte)field1).compareTo((Byte)field2));
        }
        if (field1 instanceof Short) {
            return (((Short)field1).compareTo((Short)field2));
        }
        if (field1 instanceof Integer) {
            return (((Integer)field1).compareTo((Integer)field2));
        }
        if (field1 instanceof Long) {
            return (((Long)field1).compareTo((Long)field2));
        }
        if (field1 instanceof Float) {
            return (((Float)field1).compareTo((Float)field2));
        }
        if (field1 instanceof Double) {
            return (((Double)field1).compareTo((Double)field2));
        }
        if (field1 instanceof String) {
            return (Strings.compareTo((String)field1, (String)field2));
        }
        if (field1 instanceof Date) {
            return (((Date)field1).compareTo((Date)field2));
        }
        // Any other type, such as Boolean, cannot be ordered and throws.
        throw new IllegalArgumentException("Operator : Cannot compare field value '"+field1+"' of type "+field1.getClass().getName());
    }

    /**
     * Returns true if the records have the same values.
     * 
     * @param record1 Record1 values
     * @param record2 Record2 values
     * @return if the records have the same values
     */
    public static boolean sameRecord(Object record1[], Object record2[])
    {
        int i;

        // Records of different lengths throw rather than compare as different.
        if (record1.length != record2.length) {
            throw new RuntimeException("Operator : Record1 length "+record1.length+" differs from record2 length "+record2.length);
        }

        for (i = 0; i < record1.length; i++) {
            if (Operator.compareFields(record1[i], record2[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds record depending on operator.
     * 
     * @param list Current list
     * @param newRecord New record to add
     * @param operator Operator to apply
     */
    public static void addRecord(RecordList list, Object[] newRecord, int operator)
    {
        // Each new record is compared with every kept record, so DISTINCT grows quadratically with
        // the input. The first occurrence wins and input order is preserved.
        if (operator == Operator.DISTINCT) {
            boolean sameRecordFound = false;

            // Look if there is new record in the list
            for (Object[] record : list.asList()) {
                if (Operator.sameRecord(record, newRecord)) {
                    sameRecordFound = true;
                    break;
                }
            }
            if (sameRecordFound == false) {
                list.add(newRecord);
            }
        } else if (operator == Operator.COUNT) {
            // COUNT keeps a single row holding a running Integer and ignores the record's values.
            // The first call seeds 0 and then adds one, so after three records the list holds { 3
            // }.
            Integer count;

            if (list.size() == 0) {
                list.add(new Object[] { 0 });
            }
            count = (Integer)list.get(0)[0];
            count = count + 1;
            list.set(0, new Object[] { count });
        } else if (operator == Operator.MIN) {
            // MIN, MAX and SUM read only column 0 of the new record and keep a one-column result
            // row.
            Object record[];

            if (list.size() == 0) {
                list.add(new Object[] { newRecord[0] });
            } else {
                record = list.get(0);
                if (compareFields(record[0],newRecord[0]) > 0) {
                    list.set(0, new Object[] { newRecord[0] });
                }
            }
        } else if (operator == Operator.MAX) {
            Object record[];

            if (list.size() == 0) {
                list.add(new Object[] { newRecord[0] });
            } else {
                record = list.get(0);
                if (compareFields(record[0],newRecord[0]) < 0) {
                    list.set(0, new Object[] { newRecord[0] });
                }
            }
        } else if (operator == Operator.SUM) {
            Object record[];
            Object value;

            if (list.size() == 0) {
                list.add(new Object[] { newRecord[0] });
            } else {
                record = list.get(0);
                value = record[0];
                // The sum keeps the class of the first value taken, and each new value is cast to
                // that class. Byte and Short sums wrap on overflow, e.g. (byte)(100 + 100) gives
                // -56, and int and long sums wrap the same way. A first value of any other class,
                // such as String, leaves the sum unchanged.
                if (value instanceof Byte) {
                    list.set(0, new Object[] { (byte) (((Byte)value).byteValue() + ((Byte)newRecord[0]).byteValue()) });
                }
                if (value instanceof Short) {
                    list.set(0, new Object[] { (short) (((Short)value).shortValue() + ((Short)newRecord[0]).shortValue()) });
                }
                if (value instanceof Integer) {
                    list.set(0, new Object[] { ((Integer)value).intValue() + ((Integer)newRecord[0]).intValue() });
                }
                if (value instanceof Long) {
                    list.set(0, new Object[] { ((Long)value).longValue() + ((Long)newRecord[0]).longValue() });
                }
                if (value instanceof Float) {
                    list.set(0, new Float[] { ((Float)value).floatValue() + ((Float)newRecord[0]).floatValue() });
                }
                if (value instanceof Double) {
                    list.set(0, new Object[] { ((Double)value).doubleValue() + ((Double)newRecord[0]).doubleValue() });
                }
            }
        } else if (operator == Operator.NORMAL) {

            // Simple copy
            list.add(newRecord);
        } else {
            throw new RuntimeException("Operator : Unknown operator "+operator);
        }
    }

    /**
     * Returns a list resulting of a scan of the list modified according to the operator.
     * @param scanList List to operate
     * @param operator Operator to apply
     * @return Operated list
     */
    public static RecordList getOperatedList(RecordList scanList, int operator)
    {
        // The source list is left unchanged. An empty source gives an empty result, even for
        // COUNT, which then holds no 0 row.
        RecordList operatedList = new RecordList();
        int recordCount = scanList.size();
        for (int i=0;i<recordCount;i++) {
            Operator.addRecord(operatedList,scanList.get(i),operator);
        }
        return operatedList;
    }

    /** this class is static only. */
    private Operator()
    {
    }
}
