/*
 * Records dataset access in a database table: for each accessed dataset whose name matches a
 * configured mask, one row is inserted holding the name, the time, the user's group names, user
 * name, login id and a log type. start takes a configuration, shuts down any earlier logging,
 * checks every setting and opens a private connection, and only then publishes the connection,
 * table name and masks under one lock. log calls check that logging is active, then build and run
 * one INSERT per matching name while holding that lock. stop closes the connection and clears all
 * state. Failures while logging are printed and never reach the caller.
 */
package com.torvibex.orbitx.server.data;

import com.torvibex.orbitx.server.config.AccessLogConfiguration;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.Strings;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.pattern.Pattern;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public final class AccessLogger {

	/**
	 * Guards active, connection, tableName and dataSetMasks as one unit, so a log call never sees
	 * a configuration that is only half set up or half torn down.
	 */
	private Object lock = new Object();
	/**
	 * True only between a start that got through every check and the next stop; log also reads it
	 * without the lock as a cheap early exit.
	 */
	private boolean active;
	private DatabaseConnection connection;
	private String tableName;
	private String[] dataSetMasks;

	/**
	 * The null check makes a second call close nothing further; it also runs at the start of every
	 * start call.
	 */
	public final void stop() {
		synchronized (lock) {
			active = false;
			if (connection != null) {
				connection.close();
				connection = null;
			}
			tableName = null;
			dataSetMasks = null;
		}
	}

	public final void start(AccessLogConfiguration conf) throws Exception {
		// Stopping first means a restart with a disabled or incomplete configuration leaves
		// logging off instead of keeping the previous connection.
		stop();

		if (conf == null) {
			return;
		}

		{
			Message.print("AccessLogger", "Starting access log");
			Message.print("AccessLogger", "Log enabled: " + conf.isEnabled());
			Message.print("AccessLogger", "Log datasource is '" + conf.getDataSourceName() + "'");
			Message.print("AccessLogger", "Log tablename is '" + conf.getTableName() + "'");
			Message.print("AccessLogger", "Log dataset masks are '" + conf.getDataSetMasks() + "'");
		}

		// A disabled flag or an empty data source name, table name or mask list each return here
		// and leave logging inactive.
		if (!conf.isEnabled()) {
			return;
		}
		if (conf.getDataSourceName().length() == 0) {
			return;
		}
		if (conf.getTableName().length() == 0) {
			return;
		}
		if (conf.getDataSetMasks().length() == 0) {
			return;
		}

		// The connection is opened before the lock is taken, so log calls are not held up while it
		// opens; a null result leaves logging off.
		DatabaseConnection connection = ConnectionManager.openPrivate(conf.getDataSourceName());
		if (connection == null) {
			return;
		}

		String tableName = conf.getTableName();
		// Strings.split with "," turns the mask setting into the array that matchesDataSetMask
		// walks.
		String[] dataSetMasks = Strings.split(conf.getDataSetMasks(), ",");

		synchronized (lock) {
			active = true;
			this.connection = connection;
			this.tableName = tableName;
			this.dataSetMasks = dataSetMasks;
		}
	}

	/**
	 * Returns true at the first mask that matches. It reads dataSetMasks without locking, so it
	 * relies on being called inside the lock after active was confirmed, as log does.
	 */
	private boolean matchesDataSetMask(String datasetName) {

		for (int i = 0; i < dataSetMasks.length; i++) {
			if (Pattern.matches(datasetName, dataSetMasks[i])) {
				return true;
			}
		}

		return false;
	}

	// Escapes single quotes so the value can be embedded in an SQL string literal
	private static String escape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	public final void log(String[] datasetNames, Login login, String logtype) {
		// Early exits without taking the lock: logging off, or no names to record.
		if (!active) {
			return;
		}
		if (datasetNames.length == 0) {
			return;
		}

		try {
			synchronized (lock) {

				// Checked again inside the lock because stop may have run between the first check
				// and getting the lock, leaving connection null.
				if (!active) {
					return;
				}

				// One timestamp is shared by every row written in this call, so all datasets from
				// one access carry the same time.
				Timestamp ts = new Timestamp(new Date().getTime());
				for (int i = 0; i < datasetNames.length; i++) {

					if (matchesDataSetMask(datasetNames[i])) {
						// Column order is name, time as a JDBC escape such as {ts '2020-01-01
						// 10:00:00.0'}, group names as Arrays.toString gives them (for example
						// "[admin, users]"), user name, login id, log type; values pass through
						// escape, while the table name goes in as configured.
						String sql = "INSERT INTO " + tableName + " VALUES ('" + escape(datasetNames[i]) + "',"
								+ "{ts '"
								+ ts
								+ "'},'"
								+ escape(Arrays.toString(login.getUserGroupNames()))
								+ "','"
								+ escape(login.getUserName())
								+ "','" + escape(login.getLoginId()) + "','" + escape(logtype) + "')";

						Message.printDebug("AccessLogger", "Dataset access log '" + sql + "'");
						connection.execute(sql, true);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, even one on a later row after earlier rows were already inserted, is
			// printed and swallowed here; the rows written before it stay.
			Message.printError("AccessLogger", ex, "Error while logging dataset access");
		}
	}

	/**
	 * Gathers the dataset names in list order and hands them to the array form; the active check
	 * first skips building the array when logging is off.
	 */
	public final void log(ArrayList<EOSDataSet> datasets, Login login, String logtype) {
		if (!active) {
			return;
		}

		String[] datasetNames = new String[datasets.size()];
		for (int i = 0; i < datasetNames.length; i++) {
			datasetNames[i] = datasets.get(i).getDataSetName();
		}
		log(datasetNames, login, logtype);
	}
}
