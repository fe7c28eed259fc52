package com.torvibex.tool.connection;

/**
 * Description of a database column: the name, the SQL type (as an integer), the SQL type name (as a string), 
 * the length and the number of decimal digits. <br>
 * Caution: the usage of these fields depends on the database management system.
 * @see java.sql.Types for the integer values of the SQL types.<br>
 */
public final class Column {
	private String name;
	private int sqlType;
	private String sqlTypeName;
	private int size;
	private int decimalDigits;
	private boolean autoIncrement;
    /**
     * Create a column description with no size
     * @param name The name of the column
     * @param sqlType The SQL type as an integer
     * @param sqlTypeName The SQL type as a string
     */
    public Column(String name, int sqlType, String sqlTypeName) {
    	// -1 marks size and decimal digits as unknown, so callers of getSize and getDecimalDigits
    	// must treat a negative value as no size given. autoIncrement defaults to false.
    	this(name,sqlType,sqlTypeName,-1,-1,false);
    }
    /**
     * Create a column description with a size
     * @param name The name of the column
     * @param sqlType The SQL type as an integer
     * @param sqlTypeName The SQL type as a string
     * @param size The size of the column
     * @param decimalDigits The number of decimal digits for floating point numbers
     * @param autoIncrement Flag indicating if the column is automatically incrementing or not
     */
    public Column(String name, int sqlType, String sqlTypeName, int size, int decimalDigits, boolean autoIncrement) {
		this.name = name;
		this.sqlType = sqlType;
		this.sqlTypeName = sqlTypeName;
        this.size = size;
        this.decimalDigits = decimalDigits;
        this.autoIncrement = autoIncrement;
    }
    /**
     * Get the column name
     * @return The column name
     */
    public final String getName() { return name; }
    /**
     * Get the SQL type of the column
     * @return The integer SQL type of the column
     */
    public final int getSQLType() { return sqlType; }
    /**
     * Get the SQL type name of the column
     * @return The string SQL type of the column
     */
    public final String getSQLTypeName() { return sqlTypeName; }
    /**
     * Get the length of the column
     * @return The length of the column (usefull with string column)
     */
    public final int getSize() { return size; }
    /**
     * Get the number of decimal digits of the column
     * @return The number of decimal digits of the column (usefull with floating-point numeric column)
     */
    public final int getDecimalDigits() { return decimalDigits; }
    /**
     * Get the flag indicating if the column is automatically incrementing or not
     * @return The flag indicating if the column is automatically incrementing or not
     */
    public final boolean isAutoIncrement() { return autoIncrement; }
    /**
     * This method while print all the information available on this column as a string
     */
    @Override
    public final String toString() {
    	return "[Column:name='"+name+"',sql-type="+sqlType+",sql-type-name='"+sqlTypeName+"',size="+size+",decimalDigits="+decimalDigits+",autoIncrement="+autoIncrement+"]";
    }
    /**
     * Method that determine if this column is a logical (i.e. accepts only TRUE or FALSE values)
     * @return true if it is a logical type
     */
    public final boolean isLogical() {
        // The type groups in the is... methods do not overlap, so a column matches at most one of
        // them. Types such as ARRAY, OTHER or JAVA_OBJECT match none.
        switch (sqlType) {
    	case java.sql.Types.BIT: 
    	case java.sql.Types.BOOLEAN:
            return true;
    	}
    	return false;
    }
    /**
     * Method that determine if this column stores integer numbers (i.e. integer, short, tinyint)
     * @return true if it is a integer numeric type
     */
    public final boolean isNumericInteger() {
    	switch (sqlType) {
    	case java.sql.Types.TINYINT: 
    	case java.sql.Types.SMALLINT: 
    	case java.sql.Types.INTEGER: 
    	case java.sql.Types.BIGINT: 
    	// ROWID is grouped with the integer types.
    	case java.sql.Types.ROWID:
    		return true;
    	}
    	return false;
    }
    /**
     * Method that determine if this column stores floating point numbers (i.e. float, double, ...)
     * @return true if it is a floating point numeric type
     */
    public final boolean isNumericFloating() {
    	switch (sqlType) {
    	// NUMERIC and DECIMAL count as floating even with zero decimal digits. decimalDigits is
    	// not consulted, so NUMERIC(10,0) still reports floating.
    	case java.sql.Types.NUMERIC: 
    	case java.sql.Types.DECIMAL: 
    	case java.sql.Types.DOUBLE: 
    	case java.sql.Types.FLOAT: 
    	case java.sql.Types.REAL:
    		return true;
    	}
    	return false;
    }
    /**
     * Method that determine if this column stores binary data
     * @return true if it is a binary type
     */
    public final boolean isBinary() {
    	switch (sqlType) {
    	case java.sql.Types.BINARY: 
    	case java.sql.Types.VARBINARY: 
    	case java.sql.Types.LONGVARBINARY: 
    	case java.sql.Types.BLOB:
    		return true;
    	}
    	return false;
    }
    /**
     * Method that determine if this column is a character type
     * @return true if it is a character type
     */
    public final boolean isCharacter() {
    	switch (sqlType) {
    	case java.sql.Types.CHAR: 
    	case java.sql.Types.VARCHAR: 
    	case java.sql.Types.LONGVARCHAR: 
    	case java.sql.Types.NCHAR: 
    	case java.sql.Types.NVARCHAR: 
    	case java.sql.Types.LONGNVARCHAR: 
    	case java.sql.Types.CLOB: 
    	case java.sql.Types.NCLOB: 
			
    	// SQLXML and DATALINK are also reported as character types.
    	case java.sql.Types.SQLXML:
    	case java.sql.Types.DATALINK:
    		return true;
    	}
    	return false;
    }
    /**
     * Method that determine if this column is a date/time type
     * @return true if it is a date/time type
     */
    public final boolean isDateTime() {
    	// Only these three types match; TIME_WITH_TIMEZONE and TIMESTAMP_WITH_TIMEZONE report
    	// false.
    	switch (sqlType) {
    	case java.sql.Types.DATE: 
    	case java.sql.Types.TIME: 
    	case java.sql.Types.TIMESTAMP:
    		return true;
    	}
    	return false;
    }
    /**
     * Find the index of a column in an array of columns
     * @param columns The columns array
     * @param name The name of the wanted colunm
     * @return The index in the array, -1 if not found
     */
    public static int indexOf(Column[] columns, String name) {
        for (int i=0;i<columns.length;i++) {
            // Names match ignoring case and the first match wins, so with 'ID' and 'id' in one
            // array the earlier one is returned. A null name never matches; a null entry in the
            // array throws NullPointerException.
            if (columns[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Find a column in an array of columns
     * @param columns The columns array
     * @param name The name of the wanted colunm
     * @return The column from the array, null if not found
     */
    public static Column find(Column[] columns, String name) {
        int i = indexOf(columns,name);
        if (i < 0) return null;
        return columns[i];
    }
    /**
     * Find a column in an array of columns, raise an error if the column is not found
     * @param columns The columns array
     * @param name The name of the wanted colunm
     * @return The column from the array
     */
    public static Column get(Column[] columns, String name) {
        int i = indexOf(columns,name);
        // Unlike find, a missing column raises an unchecked RuntimeException rather than returning
        // null.
        if (i < 0) throw new RuntimeException("Column : Column '"+name+"' not found");
        return columns[i];
    }
}
