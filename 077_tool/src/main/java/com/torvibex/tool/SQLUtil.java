package com.torvibex.tool;

import com.torvibex.tool.connection.DatabaseConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Static methods on JDBC databases.
 */
public final class SQLUtil {

  /*
   * Names of the tables of the database, of the comma-separated table types ("TABLE,VIEW"; all
   * types when null), in the schemas matching the pattern (all when null).
   */
  public static String[] listTables(Connection connection, String tableTypes, String schemaPattern) throws Exception {
    String[] types = (tableTypes == null) ? null : Strings.split(tableTypes, ",");
    if (types != null) for (int i = 0; i < types.length; i++) types[i] = types[i].trim();
    ArrayList<String> names = new ArrayList<String>();
    try (ResultSet rs = connection.getMetaData().getTables(null, schemaPattern, "%", types)) {
      while (rs.next()) names.add(rs.getString("TABLE_NAME"));
    }
    return names.toArray(new String[0]);
  }

  /* Names of the tables of the database, of the comma-separated table types (all when null). */
  public static String[] listTables(DatabaseConnection databaseConnection, String tableTypes) throws Exception {
    Connection connection = databaseConnection.requestConnection();
    try {
      return listTables(connection, tableTypes, null);
    } finally {
      databaseConnection.releaseConnection(connection, false);
    }
  }

  /* Checks if the database has a table with the name (as given, in upper or in lower case). */
  public static boolean tableExists(Connection connection, String table) throws Exception {
    DatabaseMetaData metaData = connection.getMetaData();
    for (String name : new String[] {table, table.toUpperCase(), table.toLowerCase()}) {
      try (ResultSet rs = metaData.getTables(null, null, name, null)) {
        if (rs.next()) return true;
      }
    }
    return false;
  }

  /* Checks if the database has a table with the name (as given, in upper or in lower case). */
  public static boolean tableExists(DatabaseConnection databaseConnection, String table) throws Exception {
    Connection connection = databaseConnection.requestConnection();
    try {
      return tableExists(connection, table);
    } finally {
      databaseConnection.releaseConnection(connection, false);
    }
  }

  /** Static methods only. */
  private SQLUtil() {}
}
