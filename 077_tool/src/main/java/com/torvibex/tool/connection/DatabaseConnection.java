/*
 * Opens JDBC connections to one URL and reuses them through a small pool. requestConnection takes
 * the most recently returned idle connection or opens a new one, and releaseConnection puts it
 * back together with the time it went idle. Every query, insert and statement method follows this
 * take-and-return pairing, and closeIdleConnections, called from the ConnectionCloser thread,
 * closes the connections that have sat idle too long. In static mode one connection is handed out
 * and never pooled. staticConnectionLock guards the static state, and the idle list's own lock
 * guards the pool.
 */
package com.torvibex.tool.connection;

import com.torvibex.tool.message.Message;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A named database connection over JDBC. The JDBC connections are pooled: each query or statement
 * takes one from the pool and gives it back when done, and ConnectionCloser closes those idle for
 * long. After setStaticConnection, one connection serves everything; its users lock on
 * getStaticConnectionLock. The log flags print the SQL.
 */
public final class DatabaseConnection {

	private final String connectionName;
	private final String url;
	private final String user;
	private final String password;
	/**
	 * Guards staticMode and staticConnection; callers sharing the static connection also lock on
	 * it.
	 */
	private final Object staticConnectionLock = new Object();
	/** Idle pooled connections and the times they were given back, locked on the list. */
	private final ArrayList<Connection> idle = new ArrayList<Connection>();
	/**
	 * Parallel to idle: entry i is the time connection i was given back, so both lists always
	 * change together under the idle lock.
	 */
	private final ArrayList<Long> idleSince = new ArrayList<Long>();
	/**
	 * Once set, this flag is never cleared; pooled connections already taken still go back to the
	 * pool when released.
	 */
	private boolean staticMode;
	private Connection staticConnection;

	/**
	 * Constructor.
	 *
	 * @param connectionName name of the connection
	 * @param driverClassName class of the JDBC driver, or null if the URL finds it
	 * @param url JDBC URL
	 * @param user user name, or null
	 * @param password password, or null
	 * @throws Exception if the driver class cannot be loaded
	 */
	public DatabaseConnection(String connectionName, String driverClassName, String url, String user, String password) throws Exception {
		// Loading the class lets the driver register itself with DriverManager; a null or empty
		// name leaves finding the driver to the URL.
		if (driverClassName != null && driverClassName.length() > 0)
			Class.forName(driverClassName);
		this.connectionName = connectionName;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getConnectionName() {
		return connectionName;
	}

	/* Use one connection for everything from now on */
	public void setStaticConnection() {
		synchronized (staticConnectionLock) {
			staticMode = true;
		}
	}

	/* The lock of the static connection's users */
	public Object getStaticConnectionLock() {
		return staticConnectionLock;
	}

	/* Take a JDBC connection; give it back with releaseConnection */
	public Connection requestConnection() throws Exception {
		synchronized (staticConnectionLock) {
			if (staticMode) {
				// A missing or closed static connection is replaced on the next request.
				if (staticConnection == null || staticConnection.isClosed())
					staticConnection = DriverManager.getConnection(url, user, password);
				return staticConnection;
			}
		}
		synchronized (idle) {
			if (!idle.isEmpty()) {
				// Taking from the end reuses the most recently returned connection first, so older
				// ones age out of the pool.
				idleSince.remove(idle.size() - 1);
				return idle.remove(idle.size() - 1);
			}
		}
		// Opened outside both locks, so a slow connect blocks no other caller.
		return DriverManager.getConnection(url, user, password);
	}

	/* Give a connection back; a discarded one is closed */
	public void releaseConnection(Connection connection, boolean discard) throws Exception {
		synchronized (staticConnectionLock) {
			// Checked first so the static connection is never pooled; without discard it simply
			// stays open for the next request.
			if (connection == staticConnection) {
				if (discard) {
					staticConnection = null;
					connection.close();
				}
				return;
			}
		}
		// A connection found closed on return is not pooled, so requestConnection never hands one
		// back out.
		if (discard || connection.isClosed()) {
			connection.close();
			return;
		}
		synchronized (idle) {
			idle.add(connection);
			idleSince.add(Long.valueOf(System.currentTimeMillis()));
		}
	}

	/* Close the pooled connections idle for longer than the time */
	void closeIdleConnections(long maxIdleMillis) {
		long now = System.currentTimeMillis();
		synchronized (idle) {
			for (int i = idle.size() - 1; i >= 0; i--)
				if (now - idleSince.get(i).longValue() > maxIdleMillis) {
					close(idle.remove(i));
					idleSince.remove(i);
				}
		}
	}

	private void close(Connection c) {
		try {
			c.close();
		} catch (SQLException e) {
			Message.printError("DatabaseConnection", e, "Error while closing a connection of '" + connectionName + "'");
		}
	}

	/* Close all connections */
	public void close() {
		// Only idle connections are closed here; connections in use at this moment go into the
		// pool again when released.
		synchronized (idle) {
			for (Connection c : idle)
				close(c);
			idle.clear();
			idleSince.clear();
		}
		synchronized (staticConnectionLock) {
			if (staticConnection != null)
				close(staticConnection);
			staticConnection = null;
		}
	}

	private void log(boolean log, String sql) {
		if (log)
			Message.print("DatabaseConnection", "'" + connectionName + "' : " + sql);
	}

	public ResultSet executeQuery(String sql) throws Exception {
		return executeQuery(sql, false);
	}

	/* Run a query; close the result with closeQuery */
	public ResultSet executeQuery(String sql, boolean log) throws Exception {
		log(log, sql);
		Connection c = requestConnection();
		try {
			// The statement stays open along with the result; closeQuery later finds the
			// connection through it and returns it to the pool.
			return c.createStatement().executeQuery(sql);
		} catch (Exception e) {
			// On failure the connection goes back at once, because no result will carry it to
			// closeQuery.
			releaseConnection(c, false);
			throw e;
		}
	}

	/* Close a query result and give its connection back */
	public void closeQuery(ResultSet result, boolean log) throws Exception {
		// The statement and connection are read before anything is closed, since a closed result
		// set cannot report them.
		Statement statement = result.getStatement();
		Connection c = statement.getConnection();
		result.close();
		statement.close();
		releaseConnection(c, false);
		log(log, "Closed query");
	}

	/* Run a statement; an SQL error is thrown as a RuntimeException */
	public void execute(String sql, boolean log) {
		log(log, sql);
		try {
			Connection c = requestConnection();
			// The statement is closed before the finally block returns the connection.
			try (Statement statement = c.createStatement()) {
				statement.execute(sql);
			} finally {
				releaseConnection(c, false);
			}
		} catch (Exception e) {
			// Every failure, including one while getting the connection, surfaces as an unchecked
			// exception naming the SQL and the connection.
			throw new RuntimeException("DatabaseConnection : Error while executing '" + sql + "' on '" + connectionName + "'", e);
		}
	}

	/* Text of a column value */
	public String getString(ResultSet result, int column) throws Exception {
		return result.getString(column);
	}

	/* The columns of a table (the name as given, or else in upper or lower case) */
	public Column[] getColumns(String catalog, String schemaPattern, String table, String columnPattern) throws Exception {
		Connection c = requestConnection();
		try {
			DatabaseMetaData metaData = c.getMetaData();
			ArrayList<Column> columns = new ArrayList<Column>();
			// The name is tried as given, then in upper case, then in lower case, and the first
			// spelling that has columns wins. Example: table Orders is tried as Orders, ORDERS and
			// orders.
			for (String name : new String[]{table, table.toUpperCase(), table.toLowerCase()}) {
				try (ResultSet rs = metaData.getColumns(catalog, schemaPattern, name, columnPattern)) {
					while (rs.next())
						columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
								rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), "YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT"))));
				}
				if (!columns.isEmpty())
					break;
			}
			return columns.toArray(new Column[0]);
		} finally {
			releaseConnection(c, false);
		}
	}

	/**
	 * Example: schema s, table t and columns a, b give INSERT INTO s.t (a,b) VALUES (?,?); a null
	 * schema leaves out the prefix.
	 */
	private static String getInsert(String table, ArrayList<Column> columns, String schema) {
		StringBuilder b = new StringBuilder("INSERT INTO ");
		if (schema != null)
			b.append(schema).append('.');
		b.append(table).append(" (");
		for (int i = 0; i < columns.size(); i++)
			b.append(i > 0 ? "," : "").append(columns.get(i).getName());
		b.append(") VALUES (");
		for (int i = 0; i < columns.size(); i++)
			b.append(i > 0 ? ",?" : "?");
		return b.append(')').toString();
	}

	/* Prepare an insert of the columns into a table; close it with closePreparedInsert */
	public PreparedStatement openPreparedInsert(String table, ArrayList<Column> columns, String schema) throws Exception {
		Connection c = requestConnection();
		try {
			// The statement is returned still holding the connection, and closePreparedInsert
			// gives that connection back.
			return c.prepareStatement(getInsert(table, columns, schema));
		} catch (Exception e) {
			releaseConnection(c, false);
			throw e;
		}
	}

	/* Insert one row of values, in the order of the columns, with a prepared insert */
	public void executePreparedInsert(PreparedStatement statement, String table, ArrayList<Column> columns,
	                                  ArrayList<Object> values, String schema, boolean log) throws Exception {
		log(log, "Insert into " + table + " " + values);
		for (int i = 0; i < columns.size(); i++) {
			Object v = values.get(i);
			// A null value needs the column's SQL type because setNull cannot infer it; values
			// must hold at least as many entries as columns.
			if (v == null)
				statement.setNull(i + 1, columns.get(i).getSQLType());
			else
				statement.setObject(i + 1, v);
		}
		// The same prepared statement can insert more rows before closePreparedInsert is called.
		statement.executeUpdate();
	}

	/* Close a prepared insert and give its connection back */
	public void closePreparedInsert(PreparedStatement statement, boolean log) throws Exception {
		Connection c = statement.getConnection();
		statement.close();
		releaseConnection(c, false);
		log(log, "Closed insert");
	}

	/* Insert one row of values, in the order of the columns */
	public void executeInsert(String table, ArrayList<Column> columns, ArrayList<Object> values, String schema, boolean log) throws Exception {
		PreparedStatement statement = openPreparedInsert(table, columns, schema);
		try {
			executePreparedInsert(statement, table, columns, values, schema, log);
		} finally {
			// Closed in finally, so a failed insert still returns the connection.
			closePreparedInsert(statement, false);
		}
	}

	/* Set the columns of the rows that the restriction (or null for all) selects to the values; commit ends a transaction that is not auto-committed */
	public void executeUpdate(String table, ArrayList<String> columns, ArrayList<Object> values, String restriction, boolean commit) throws Exception {
		// Example: columns a and b with restriction id=1 give UPDATE t SET a=?,b=? WHERE id=1; the
		// restriction is pasted into the SQL as it is.
		StringBuilder b = new StringBuilder("UPDATE ").append(table).append(" SET ");
		for (int i = 0; i < columns.size(); i++)
			b.append(i > 0 ? "," : "").append(columns.get(i)).append("=?");
		if (restriction != null)
			b.append(" WHERE ").append(restriction);
		// Always logged, unlike the other methods, where a log flag decides.
		log(true, b.toString());
		Connection c = requestConnection();
		try (PreparedStatement statement = c.prepareStatement(b.toString())) {
			// Parameters are bound by the size of values, so it must match the number of columns.
			for (int i = 0; i < values.size(); i++)
				statement.setObject(i + 1, values.get(i));
			statement.executeUpdate();
			// Commits only when asked and auto-commit is off; with auto-commit on, the update is
			// already committed.
			if (commit && !c.getAutoCommit())
				c.commit();
		} finally {
			releaseConnection(c, false);
		}
	}

	/* SQL type name of a java.sql.Types type; size is the length of a character type */
	public String getColumnTypeName(int sqlType, int size) {
		// URLs of the SQL Server and jTDS drivers switch to that dialect's names for booleans,
		// timestamps and binary types.
		boolean sqlServer = url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:jtds:");
		switch (sqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return sqlServer ? "BIT" : "BOOLEAN";
			case Types.TINYINT:
			case Types.SMALLINT:
				return "SMALLINT";
			case Types.INTEGER:
				return "INTEGER";
			case Types.BIGINT:
				return "BIGINT";
			case Types.REAL:
			case Types.FLOAT:
				return "REAL";
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return "DOUBLE PRECISION";
			case Types.CHAR:
				return "CHAR(" + size + ")";
			case Types.DATE:
				return "DATE";
			case Types.TIME:
				return "TIME";
			case Types.TIMESTAMP:
				return sqlServer ? "DATETIME" : "TIMESTAMP";
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return sqlServer ? "VARBINARY(MAX)" : "BLOB";
			default:
				// Any other type, text included, becomes VARCHAR of the size, for example
				// VARCHAR(40) for size 40.
				return "VARCHAR(" + size + ")";
		}
	}

	/* The CREATE TABLE statement; required flags ("true") and primary key columns may be null */
	public String getCreateTable(String table, ArrayList<String> names, ArrayList<String> types,
	                             ArrayList<String> requiredFlags, ArrayList<String> primaryKeys) {
		StringBuilder b = new StringBuilder("CREATE TABLE ").append(table).append(" (");
		for (int i = 0; i < names.size(); i++) {
			b.append(i > 0 ? ", " : "").append(names.get(i)).append(' ').append(types.get(i));
			// When given, requiredFlags is indexed like names, and only "true" in any case adds
			// NOT NULL.
			if (requiredFlags != null && "true".equalsIgnoreCase(requiredFlags.get(i)))
				b.append(" NOT NULL");
		}
		if (primaryKeys != null && !primaryKeys.isEmpty())
			b.append(", PRIMARY KEY (").append(String.join(", ", primaryKeys)).append(')');
		return b.append(')').toString();
	}

	public String toString() {
		return connectionName;
	}

}
