/*
 * Maps the generic table interface onto a JDBC table. Each operation builds an SQL string around
 * the table name, passes every value as a ? parameter of a PreparedStatement and runs it on a
 * connection borrowed from the shared DatabaseConnection. Column metadata is read once and cached
 * until close or insertColumns clears it. A query hands its connection to the returned result,
 * which keeps it until closed, while updates, deletes and DDL give the connection back at once.
 * Inserts follow the order prepare, insert any number of times, close, and hold one connection for
 * the whole cycle.
 */
package com.torvibex.toolx.datatable.sql;

import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.ColumnFilter;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.table.RowFilterRestriction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A table of a database, reached through a (shared) database connection: queries, inserts, updates
 * and deletes with the values as statement parameters. A query takes the rows that pass all the
 * restrictions of the row filter, sorted on the given column positions (1 for the first returned
 * column).
 */
public final class SQLTable implements I_Table
{
	private final DatabaseConnection connection;
	private final String tableName;
	/**
	 * Filled on first use by getColumns and reset to null by close, so the next read fetches fresh
	 * metadata.
	 */
	private Column[] columns;

	public SQLTable(DatabaseConnection connection, String tableName)
	{
		this.connection = connection;
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Synchronized with close, so filling and clearing the cache never interleave. The first call
	 * asks the connection for the table's columns.
	 */
	private synchronized Column[] getColumns() throws Exception
	{
		if (columns == null)
			columns = connection.getColumns(null, null, tableName, null);
		return columns;
	}

	public ColumnDefinition[] getColumnDefinitions() throws Exception
	{
		Column[] c = getColumns();
		ColumnDefinition[] definitions = new ColumnDefinition[c.length];
		for (int i = 0; i < c.length; i++)
			definitions[i] = new ColumnDefinition(c[i].getName(), getType(c[i].getSQLType()), c[i].isCharacter() ? c[i].getSize() : 0);
		return definitions;
	}

	public ColumnDefinition getColumnDefinition(String columnName) throws Exception
	{
		ColumnDefinition[] definitions = getColumnDefinitions();
		// A negative index means the column is absent and gives null.
		int i = ColumnDefinition.indexOf(definitions, columnName);
		return i < 0 ? null : definitions[i];
	}

	/**
	 * The ColumnDefinition type of a java.sql.Types type (a string for the types it has none for).
	 */
	private static int getType(int sqlType)
	{
		// Several SQL types collapse into one code. For instance FLOAT, DOUBLE, NUMERIC and
		// DECIMAL all give 7, and any type not listed, such as VARCHAR or BLOB, gives 8.
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return 1;
			case Types.TINYINT:
				return 2;
			case Types.SMALLINT:
				return 3;
			case Types.INTEGER:
				return 4;
			case Types.BIGINT:
				return 5;
			case Types.REAL:
				return 6;
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return 7;
			case Types.DATE:
				return 9;
			case Types.TIMESTAMP:
				return 10;
			default:
				return 8;
		}
	}

	/**
	 * The java.sql.Types type of a ColumnDefinition type.
	 */
	private static int getSQLType(int type)
	{
		// Indexed by ColumnDefinition code, so a round trip can change the type. TINYINT becomes 2
		// and maps back to SMALLINT, and NUMERIC becomes 7 and comes back as DOUBLE.
		final int[] sqlTypes = {Types.VARCHAR, Types.BOOLEAN, Types.SMALLINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
			Types.REAL, Types.DOUBLE, Types.VARCHAR, Types.DATE, Types.TIMESTAMP};
		// Codes outside 0 to 10 fall back to VARCHAR instead of throwing.
		return type >= 0 && type < sqlTypes.length ? sqlTypes[type] : Types.VARCHAR;
	}

	/**
	 * The java.sql.Types types of the columns (Types.NULL for a column not found).
	 */
	private int[] getSQLTypes(String[] names) throws Exception
	{
		int[] types = new int[names.length];
		for (int i = 0; i < names.length; i++)
		{
			Column column = Column.find(getColumns(), names[i]);
			// Types.NULL lets setValue call setNull without a known type when a value for that
			// column is null.
			types[i] = column == null ? Types.NULL : column.getSQLType();
		}
		return types;
	}

	private static void setValue(PreparedStatement statement, int index, Object value, int sqlType) throws SQLException
	{
		// Null values need a column type for setNull. A plain java.util.Date is turned into a
		// Timestamp so its time part is kept, while java.sql.Date and Timestamp go through
		// setObject unchanged.
		if (value == null)
			statement.setNull(index, sqlType);
		else if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp))
			statement.setTimestamp(index, new Timestamp(((java.util.Date)value).getTime()));
		else
			statement.setObject(index, value);
	}

	/**
	 * Appends the WHERE clause of a row filter (nothing for no restriction) and adds its values.
	 */
	private static void appendWhere(StringBuilder sql, RowFilter rowFilter, ArrayList<Object> values)
	{
		int count = rowFilter == null ? 0 : rowFilter.getRestrictionCount();
		for (int i = 0; i < count; i++)
		{
			RowFilterRestriction restriction = rowFilter.getRestriction(i);
			String column = restriction.getColumnName();
			String operator = restriction.getOperator();
			Object[] allowed = restriction.getAllowedValues();
			// Each restriction becomes one bracketed group joined by AND, so a row must pass all
			// restrictions; two restrictions give WHERE (a IN (?,?)) AND (b > ?).
			sql.append(i == 0 ? " WHERE (" : " AND (");
			// IN and NOT IN list one placeholder per value. Any other operator repeats the
			// comparison once per value, joined with AND, so operator > with values 1 and 5 gives
			// (col > ? AND col > ?).
			if (operator.equals(RowFilterRestriction.OPERATOR_IN) || operator.equals(RowFilterRestriction.OPERATOR_NOT_IN))
			{
				sql.append(column).append(operator.equals(RowFilterRestriction.OPERATOR_IN) ? " IN (" : " NOT IN (");
				for (int j = 0; j < allowed.length; j++)
					sql.append(j > 0 ? ",?" : "?");
				sql.append(')');
			}
			else
				// The comparisons hold for each of the values
				for (int j = 0; j < allowed.length; j++)
					sql.append(j > 0 ? " AND " : "").append(column).append(' ').append(operator).append(" ?");
			sql.append(')');
			// Values are appended in the same order as their placeholders, after any values
			// already in the list, which lets update put its SET values first.
			for (Object value : allowed)
				values.add(value);
		}
	}

	public I_QueryResult query(int maxRowsToExtract, ColumnFilter columnFilter, RowFilter rowFilter, int[] sortedColumns)
		throws Exception
	{
		String[] names = columnFilter == null ? new String[0] : columnFilter.getColumnNames();
		// No column filter, or one with no names, selects every column.
		StringBuilder sql = new StringBuilder("SELECT ").append(names.length == 0 ? "*" : String.join(",", names));
		sql.append(" FROM ").append(tableName);
		ArrayList<Object> values = new ArrayList<Object>();
		appendWhere(sql, rowFilter, values);
		for (int i = 0; sortedColumns != null && i < sortedColumns.length; i++)
			sql.append(i == 0 ? " ORDER BY " : ",").append(sortedColumns[i]);
		Message.print("SQLTable", sql.toString());
		Connection c = connection.requestConnection();
		try
		{
			PreparedStatement statement = c.prepareStatement(sql.toString());
			// A limit of zero or less leaves the row count unlimited.
			if (maxRowsToExtract > 0)
				statement.setMaxRows(maxRowsToExtract);
			for (int i = 0; i < values.size(); i++)
				setValue(statement, i + 1, values.get(i), Types.NULL);
			// On success the connection is not released here. The QueryResult owns it and gives it
			// back in close, so callers must close every result.
			return new QueryResult(c, statement, statement.executeQuery());
		}
		catch (Exception e)
		{
			// The connection is released here only on failure.
			connection.releaseConnection(c, false);
			throw e;
		}
	}

	/**
	 * Runs an update statement with values; returns the number of rows changed.
	 */
	private int executeUpdate(String sql, Object[] values, int[] sqlTypes) throws Exception
	{
		Message.print("SQLTable", sql);
		Connection c = connection.requestConnection();
		// The statement closes before the finally gives the connection back, on success and on
		// failure alike.
		try (PreparedStatement statement = c.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				setValue(statement, i + 1, values[i], sqlTypes == null || i >= sqlTypes.length ? Types.NULL : sqlTypes[i]);
			return statement.executeUpdate();
		}
		finally
		{
			connection.releaseConnection(c, false);
		}
	}

	public void insert(Object[] record) throws Exception
	{
		insert2(null, record, null);
	}

	public Object prepareInsert() throws Exception
	{
		return prepareInsert2(null, null);
	}

	public void insertPrepared(Object preparation, Object[] record) throws Exception
	{
		insertPrepared2(preparation, record);
	}

	public void closeInsertPreparation(Object preparation) throws Exception
	{
		closeInsertPreparation2(preparation);
	}

	public Object[] insert2(String[] columnsToUpdate, Object[] record, String[] primaryKeysTableFilter) throws Exception
	{
		// Prepare, insert and close run as one cycle. The finally closes the statement and
		// releases the connection even if the insert fails.
		Object preparation = prepareInsert2(columnsToUpdate, primaryKeysTableFilter);
		try
		{
			return insertPrepared2(preparation, record);
		}
		finally
		{
			closeInsertPreparation2(preparation);
		}
	}

	/**
	 * Prepares inserts of the columns (all columns if null); with a table filter, the inserts return
	 * the keys the database generates for those tables.
	 */
	public Object prepareInsert2(String[] columnsToUpdate, String[] primaryKeysTableFilter) throws Exception
	{
		// Null means every column in the table's order, so the record must then hold one value per
		// column in that same order.
		String[] names = columnsToUpdate;
		if (names == null)
		{
			Column[] all = getColumns();
			names = new String[all.length];
			for (int i = 0; i < all.length; i++)
				names[i] = all[i].getName();
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName).append(" (").append(String.join(",", names));
		sql.append(") VALUES (");
		for (int i = 0; i < names.length; i++)
			sql.append(i > 0 ? ",?" : "?");
		sql.append(')');
		Message.print("SQLTable", sql.toString());
		Insert insert = new Insert(getSQLTypes(names), primaryKeysTableFilter);
		insert.connection = connection.requestConnection();
		try
		{
			// Generated keys are requested only when a table filter is given.
			insert.statement = primaryKeysTableFilter == null ? insert.connection.prepareStatement(sql.toString())
				: insert.connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
		}
		catch (Exception e)
		{
			connection.releaseConnection(insert.connection, false);
			throw e;
		}
		return insert;
	}

	public Object[] insertPrepared2(Object preparation, Object[] record) throws Exception
	{
		Insert insert = (Insert)preparation;
		for (int i = 0; i < record.length; i++)
			setValue(insert.statement, i + 1, record[i], i < insert.sqlTypes.length ? insert.sqlTypes[i] : Types.NULL);
		// The same statement is reused for every record of the preparation; each call binds all
		// positions again before running.
		insert.statement.executeUpdate();
		ArrayList<Object> keys = new ArrayList<Object>();
		if (insert.keyTables != null)
			try (ResultSet result = insert.statement.getGeneratedKeys())
			{
				ResultSetMetaData metaData = result.getMetaData();
				// Only the first generated row is read. A key column is kept when its table name
				// matches any filter table ignoring case, so a filter of roads keeps a key
				// reported for ROADS.
				if (result.next())
					for (int i = 1; i <= metaData.getColumnCount(); i++)
						for (String table : insert.keyTables)
							if (table.equalsIgnoreCase(metaData.getTableName(i)))
							{
								keys.add(result.getObject(i));
								break;
							}
			}
		// Without a table filter, or with no matching key, the result is an empty array.
		return keys.toArray();
	}

	public void closeInsertPreparation2(Object preparation) throws Exception
	{
		Insert insert = (Insert)preparation;
		try
		{
			// The connection is released even if closing the statement throws.
			insert.statement.close();
		}
		finally
		{
			connection.releaseConnection(insert.connection, false);
		}
	}

	public void update(String[] columnsToUpdate, Object[] values, RowFilter rowFilter) throws Exception
	{
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		for (int i = 0; i < columnsToUpdate.length; i++)
			sql.append(i > 0 ? "," : "").append(columnsToUpdate[i]).append("=?");
		ArrayList<Object> all = new ArrayList<Object>();
		for (Object value : values)
			all.add(value);
		appendWhere(sql, rowFilter, all);
		// Only the SET columns get their types. The WHERE values appended after them fall beyond
		// sqlTypes and are bound with Types.NULL.
		executeUpdate(sql.toString(), all.toArray(), getSQLTypes(columnsToUpdate));
	}

	public void remove(RowFilter rowFilter) throws Exception
	{
		// With no restrictions no WHERE is added, so a null or empty filter deletes every row, as
		// removeAll does.
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(tableName);
		ArrayList<Object> values = new ArrayList<Object>();
		appendWhere(sql, rowFilter, values);
		executeUpdate(sql.toString(), values.toArray(), null);
	}

	public void removeAll() throws Exception
	{
		executeUpdate("DELETE FROM " + tableName, new Object[0], null);
	}

	public boolean createIndex(String indexName, String[] columnsNames) throws Exception
	{
		try
		{
			executeUpdate("CREATE INDEX " + indexName + " ON " + tableName + " (" + String.join(",", columnsNames) + ")", new Object[0], null);
			return true;
		}
		catch (SQLException e)
		{
			Message.printError("SQLTable", e, "Error while creating index '" + indexName + "' of table '" + tableName + "'");
			return false;
		}
	}

	public boolean dropIndex(String indexName) throws Exception
	{
		try
		{
			executeUpdate("DROP INDEX " + indexName, new Object[0], null);
			return true;
		}
		catch (SQLException e)
		{
			Message.printError("SQLTable", e, "Error while dropping index '" + indexName + "' of table '" + tableName + "'");
			return false;
		}
	}

	/**
	 * Forgets the columns read; the database connection is shared and stays open.
	 */
	public synchronized void close()
	{
		columns = null;
	}

	public void insertColumns(ColumnDefinition[] columnDefs) throws Exception
	{
		for (ColumnDefinition definition : columnDefs)
		{
			// A length of 0 or less becomes 255. The connection supplies the type name for the
			// database.
			String type = connection.getColumnTypeName(getSQLType(definition.getType()), definition.getLength() > 0 ? definition.getLength() : 255);
			executeUpdate("ALTER TABLE " + tableName + " ADD " + definition.getName() + " " + type, new Object[0], null);
		}
		// Clears the cached columns so that the added ones show up on the next read.
		close();
	}

	/**
	 * A prepared insert: its statement, on a connection of its own, the types of its columns, and the
	 * tables whose generated keys it returns (null for none).
	 */
	private static final class Insert
	{
		final int[] sqlTypes;
		final String[] keyTables;
		/**
		 * Set after construction: the connection is borrowed in prepareInsert2 and kept until
		 * closeInsertPreparation2.
		 */
		Connection connection;
		PreparedStatement statement;

		Insert(int[] sqlTypes, String[] keyTables)
		{
			this.sqlTypes = sqlTypes;
			this.keyTables = keyTables;
		}
	}

	/**
	 * The rows of a query; closing it gives its connection back.
	 */
	private final class QueryResult implements I_QueryResult
	{
		private final Connection c;
		private final PreparedStatement statement;
		private final ResultSet result;

		QueryResult(Connection c, PreparedStatement statement, ResultSet result)
		{
			this.c = c;
			this.statement = statement;
			this.result = result;
		}

		public ColumnDefinition[] getColumnDefinitions() throws Exception
		{
			ResultSetMetaData metaData = result.getMetaData();
			ColumnDefinition[] definitions = new ColumnDefinition[metaData.getColumnCount()];
			for (int i = 0; i < definitions.length; i++)
			{
				int type = getType(metaData.getColumnType(i + 1));
				// Only the default string code 8 takes the display size as its length.
				definitions[i] = new ColumnDefinition(metaData.getColumnLabel(i + 1), type, type == 8 ? metaData.getColumnDisplaySize(i + 1) : 0);
			}
			return definitions;
		}

		public boolean next() throws Exception
		{
			return result.next();
		}

		public Object getObject(int column) throws Exception
		{
			return result.getObject(column);
		}

		public Object[] getObjects() throws Exception
		{
			// JDBC columns are numbered from 1, so column i + 1 fills array slot i.
			Object[] values = new Object[result.getMetaData().getColumnCount()];
			for (int i = 0; i < values.length; i++)
				values[i] = result.getObject(i + 1);
			return values;
		}

		public int getInt(int column) throws Exception
		{
			return result.getInt(column);
		}

		public double getDouble(int column) throws Exception
		{
			return result.getDouble(column);
		}

		public void close() throws Exception
		{
			try
			{
				// The connection goes back to the shared connection even if closing the result or
				// the statement fails.
				result.close();
				statement.close();
			}
			finally
			{
				connection.releaseConnection(c, false);
			}
		}
	}
}
