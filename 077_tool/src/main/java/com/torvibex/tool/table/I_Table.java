package com.torvibex.tool.table;

/**
 * General operations applicable to a table.
 */
public interface I_Table
{
    /**
     * Gets the table name.
     *
     * @return table name
     */
    String getTableName();

    /**
     * Gets column definitions of this table.
     *
     * @return column definitions
     */
    ColumnDefinition[] getColumnDefinitions()
            throws Exception;

    /**
     * Gets a column definition from column name.
     *
     * @param columnName Column name
     * @return column definition
     */
    ColumnDefinition getColumnDefinition(String columnName)
            throws Exception;

    /**
     * Queries a table.
     * The query returns a row list. As the operation
     * might be very slow this operation can be stopped
     * before the end asking all the table rows. The
     * parameter maxRowsToExtract is the maximum number of
     * row to extract. If -1 then all available rows
     * are extracted.
     * 
     * @param maxRowsToExtract Maximum number of rows to extract.
     * @param columnFilter Column filter
     * @param rowFilter Row filter
     * @param sortedColumns Columns used to sort the table
     * @return Query result
     */
    I_QueryResult query(
        int maxRowsToExtract,
        ColumnFilter columnFilter,
        RowFilter rowFilter,
        int[] sortedColumns) throws Exception;

    /**
     * Adds a record in the database.
     * 
     * @param record Record values
     */
    void insert(Object[] record)
        throws Exception;

    /**
     * Prepares massive insert.
     *
     * @return Preparation object
     */
    Object prepareInsert()
            throws Exception;

    /**
     * Inserts a record prepared.
     * @param preparation Preparation object
     * @param record Record values
     */
    void insertPrepared(Object preparation, Object[] record)
            throws Exception;

    /**
     * Closes the insertion prepared. If it's a database
     * then prepared statement is closed.
     *
     * @param preparation Preparation object
     */
    void closeInsertPreparation(Object preparation)
            throws Exception;

    /**
     * Adds a record in the table and return
     * the values inserted in columns. A filter
     * can be specified with a table name. If a  primary
     * key is returned by the driver and if its table name is equal
     * to the filter then the value will be returned in the result.
     * 
     * @param record Record values
     * @param primaryKeysTableFilter Table name filter
     * @return generate primary key values
     */
    Object[] insert2(String[] columnsToUpdate, Object[] record, String[] primaryKeysTableFilter)
            throws Exception;

    /**
     * Prepares massive insert and return
     * the values inserted in columns.
     * @param primaryKeysTableFilter Table name filter
     * @return Preparation Insertion prepared
     */
    Object prepareInsert2(String[] columnsToUpdate, String[] primaryKeysTableFilter)
            throws Exception;

    /**
     * Adds a record in the table.
     * A filter can be specified with a table name. If a
     * a primary key is returned by the driver and if its table name is equal
     * to the filter then the value will be returned in the result.
     *
     * @param preparation Insertion prepared
     * @param record Record values
     * @return generate primary key values
     */
    Object[] insertPrepared2(Object preparation, Object[] record)
            throws Exception;

    /**
     * Closes the insertion prepared. If it's a database then prepared statement is closed.
     * @param preparation Preparation object
     */
    void closeInsertPreparation2(Object preparation)
            throws Exception;

    /**
     * Updates field values accepted by a filter.
     * 
     * @param values Fields to update
     * @param columnsToUpdate Columns
     * @param rowFilter Row filter
     */
    void update(String[] columnsToUpdate, Object[] values, RowFilter rowFilter)
            throws Exception;

    /**
     * Deletes rows accepted by a filter.
     * 
     * @param rowFilter Row filter
     */
    void remove(RowFilter rowFilter)
            throws Exception;

    /**
     * Removes all the records in the table.
     */
    void removeAll()
            throws Exception;

    /**
     * Creates an index on this table.
     *
     * @param indexName    Index name
     * @param columnsNames Columns names
     * @return if success or not
     */
    boolean createIndex(String indexName, String[] columnsNames)
            throws Exception;

    /**
     * Drops an index on this table.
     *
     * @param indexName Index name
     * @return if success or not
     */
    boolean dropIndex(String indexName)
            throws Exception;

    /** Closes the table. */
    void close()
            throws Exception;

    /**
     * Creates columns in this table.
     *
     * @param columnDefs Column definitions
     */
    void insertColumns(ColumnDefinition[] columnDefs)
            throws Exception;
}
