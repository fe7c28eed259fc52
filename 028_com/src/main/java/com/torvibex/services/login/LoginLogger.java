/*
 * Records login, logout and expiry events as rows in a database table, but only when fully
 * configured. applyConfiguration first switches logging off and closes any earlier connection
 * under the shared lock. It then reads Enabled, DataSourceName and TableName and opens a private
 * connection. Only when every step succeeds does it publish enabled, connection and tableName
 * together under that same lock. logLogin, logLogout and logExpire all go through writeLogEntry,
 * which builds one INSERT statement per event and runs it while holding the lock, so a write and a
 * reconfiguration never overlap.
 */
package com.torvibex.services.login;

import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

/**
 * This class is the login logger.
 */
final class LoginLogger {
    //the lock
    private Object lock = new Object();

    //true if the logging is enabled
    private boolean enabled;
    //the database connection
    private DatabaseConnection connection;
    //the table name in the database
    private String tableName;

    /*
     * Configure the login logger
     *
     * @param config The configuration or null
     * @exception Exception This exception occurs on error
     */
    final void applyConfiguration(DataKey config) throws Exception {
        //close the logging
        synchronized (lock) {
            // The old state is reset before the new configuration is read. A null, incomplete or
            // failing configuration therefore leaves logging off instead of keeping the previous
            // connection.
            enabled = false;
            if (connection != null) {
                connection.close();
                connection = null;
            }
            tableName = null;
        }
        //Load the configuration
        if (config == null) {
            return;
        }
        // Only the text "true", in any letter case, enables logging. A missing Enabled child falls
        // back to "false".
        boolean enabled = (config.getChildValue("Enabled", "false")).equalsIgnoreCase("true");
        String datasourceName = config.getChildValue("DataSourceName", "");
        String tableName = config.getChildValue("TableName", "");

        Message.print("LoginLogger", "Starting login log");

        Message.print("LoginLogger", "Log enabled: " + enabled);
        Message.print("LoginLogger", "Log datasource is '" + datasourceName + "'");
        Message.print("LoginLogger", "Log tablename is '" + tableName + "'");

        //Only log when properly configured
        if (!enabled) {
            return;
        }
        // An empty datasource or table name counts as not configured, and the method returns
        // without error with logging still off.
        if (datasourceName.length() == 0) {
            return;
        }
        if (tableName.length() == 0) {
            return;
        }

        //Open the private database connection
        DatabaseConnection connection;
        // A null from openPrivate also leaves logging silently disabled.
        if ((connection = ConnectionManager.openPrivate(datasourceName)) == null) {
            return;
        }

        //Apply the changes
        synchronized (lock) {
            // The three fields are published together under the lock. writeLogEntry therefore
            // never sees enabled set to true while the connection or table name is still null.
            this.enabled = true;
            this.connection = connection;
            this.tableName = tableName;
        }
    }

    /*
     * Quote a value for use inside a SQL string literal
     *
     * @param value The value (may be null)
     * @return The value with single quotes doubled
     */
    private static String escape(Object value) {
        // String.valueOf turns null into the text "null", so a missing value is stored as that
        // word and not as SQL NULL. Example: O'Neil becomes O''Neil, which is how a single quote
        // is written inside an SQL string literal.
        return String.valueOf(value).replace("'", "''");
    }

    /*
     * Write a log entry
     *
     * @param login The login
     * @param type The log type (login, logout, ...)
     */
    private void writeLogEntry(Login login, String type) {
        //Quick bail out
        if (!enabled) {
            return;
        }

        // The unlocked check above is only a fast path. enabled is tested again inside the lock
        // because applyConfiguration may have closed the connection in between.
        try {
            synchronized (lock) {
                if (!enabled) {
                    return;
                }

                //Get the current time
                Timestamp timestamp = new Timestamp(new Date().getTime());

                //Build the log entry
                StringBuffer b = new StringBuffer();
                // Values are positional: login id, timestamp, type, group list, user name, then
                // the client's LocalHostAddress, LocalHostName and LocalUserName properties. The
                // table's columns must follow this order. The timestamp uses the JDBC {ts '...'}
                // escape with the yyyy-mm-dd hh:mm:ss.fffffffff text from Timestamp.toString.
                b.append("INSERT INTO ");
                b.append(tableName);
                b.append(" VALUES ('");
                b.append(escape(login.getLoginId()));
                b.append("',{ts '");
                b.append(timestamp);
                b.append("'},'");
                b.append(escape(type));
                b.append("','");
                // The groups are stored as one text value in the Arrays.toString form. Example:
                // [admins, users].
                b.append(escape(Arrays.toString(login.getUserGroupNames())));
                b.append("','");
                b.append(escape(login.getUserName()));
                b.append("','");
                b.append(escape(login.getLoginProperty("LocalHostAddress", "")));
                b.append("','");
                b.append(escape(login.getLoginProperty("LocalHostName", "")));
                b.append("','");
                b.append(escape(login.getLoginProperty("LocalUserName", "")));
                b.append("')");

                //Debug
                Message.printDebug("LoginLogger", "Login log '" + b.toString() + "'");

                //Add the entry to the database
                connection.execute(b.toString(), true);
            }
        } catch (Exception e) {
            // Every failure is reported here and swallowed, including one thrown by the login's
            // own accessors. A logging error therefore never reaches the login, logout or expiry
            // that triggered it.
            Message.printError("LoginLogger", e, "Error while stopping the logging logger");
        }
    }

    /*
     * Log a user login
     *
     * @param login The login
     */
    final void logLogin(Login login) {
        // "login", "logout" and "expire" are the literal values written to the type column.
        writeLogEntry(login, "login");
    }

    /*
     * Log a user logout
     *
     * @param login The login
     */
    final void logLogout(Login login) {
        writeLogEntry(login, "logout");
    }

    /*
     * Log an expired login
     *
     * @param login The login
     */
    final void logExpire(Login login) {
        writeLogEntry(login, "expire");
    }
}
