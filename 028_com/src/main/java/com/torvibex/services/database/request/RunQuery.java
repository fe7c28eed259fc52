/*
 * Runs a single read-only SELECT query against a named data source and writes the outcome as XML
 * under a QueryResult element added to the response. runQuery reads DataSourceName, SQLQuery and
 * ReturnMode from the request, rejects text not starting with "select ", and obtains a shared
 * connection through ConnectionManager.openShared. It then runs the query with auto-commit off and
 * read-only on. The full mode writes column metadata plus one Row per record, and the values mode
 * writes all cells as one separated string. Rejections, missing data sources and SQL failures are
 * reported as Error children of QueryResult, while other exceptions propagate to the caller.
 */
package com.torvibex.services.database.request;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.message.Message;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Request to run a SQL query, without modifying it.
 */
final class RunQuery {

	/**
	 * Writes nothing to responseElement except inside the single QueryResult element created
	 * first, so every exit path, error or success, leaves its output there.
	 */
	final void runQuery(Element requestElement, Element responseElement) throws Exception {
		Message.print("RunQuery", "Running a RUN_SQL_QUERY operation");

		Element queryResultElement = null;
		queryResultElement = XMLDocuments.appendElement(responseElement, "QueryResult", null);

		// Missing children read as empty strings, so an absent ReturnMode selects the full mode
		// and an absent DataSourceName is passed to openShared as "".
		String dataSourceName = XMLDocuments.getChildValue(requestElement, "DataSourceName", "");
		String sqlQuery = XMLDocuments.getChildValue(requestElement, "SQLQuery", "");
		String returnMode = XMLDocuments.getChildValue(requestElement, "ReturnMode", "");

		// Only SELECT queries are accepted.

		if (sqlQuery.trim().toLowerCase().startsWith("select ") == false) {
			// The check is a prefix test on the trimmed, lowercased text and needs a space after
			// the keyword. "  Select a from t" passes, but "select*from t" or "SELECT" followed by
			// a newline is rejected.
			Message.print("RunQuery", "No 'SELECT' query : '" + sqlQuery + "'");
			Element errorElement = null;
			errorElement = XMLDocuments.appendElement(queryResultElement, "Error", null);
			XMLDocuments.appendElement(errorElement, "Message", "Only 'SELECT' queries are allowed");
			XMLDocuments.appendElement(errorElement, "DataSourceName", dataSourceName);
			XMLDocuments.appendElement(errorElement, "SQLQuery", sqlQuery);
			return;
		}

		// Open and run the query.

		DatabaseConnection connection = null;
		// A null here means the name is unknown. A SQLException from requestConnection is handled
		// by the outer catch below, which reports that the data source could not be opened.
		if ((connection = ConnectionManager.openShared(dataSourceName)) == null) {
			Message.print("RunQuery", "Datasource not found '" + dataSourceName + "'");
			Element errorElement = null;
			errorElement = XMLDocuments.appendElement(queryResultElement, "Error", null);
			XMLDocuments.appendElement(errorElement, "Message", "Datasource not found");
			XMLDocuments.appendElement(errorElement, "DataSourceName", dataSourceName);
			XMLDocuments.appendElement(errorElement, "SQLQuery", sqlQuery);
			return;
		}

		Message.printDebug("RunQuery", "Running SQL query '" + sqlQuery + "'");

		// 10 = full result, 20 = compact, 30 = values only.
		int rs_mode = 10;
		// Matching ignores case, so "values" gives 30. Any unrecognised text keeps 10, while
		// "Compact" gives 20, which reaches the default branch and adds nothing to QueryResult.
		if (returnMode.equalsIgnoreCase("Compact") == true) {
			rs_mode = 20;
		} else if (returnMode.equalsIgnoreCase("Values") == true) {
			rs_mode = 30;
		}

		try {
			// The query runs in a read-only transaction, so it cannot change the database.
			Connection jdbcConnection = connection.requestConnection();
			try {

				ResultSet resultSet = null;

				// These flags are set before executing, and the rollback at the end discards any
				// effect the statement might have had.
				jdbcConnection.setAutoCommit(false);
				jdbcConnection.setReadOnly(true);
				resultSet = jdbcConnection.createStatement().executeQuery(sqlQuery);
				ResultSetMetaData resultSetMetadata = resultSet.getMetaData();

				int nc = resultSetMetadata.getColumnCount();

				Element metaDataElement = null;
				Element columnListElement = null;

				String nameText = "";
				String labelText = "";
				String typeText = "";
				String indexText = "";

				int nrows = 0;

				switch (rs_mode) {

				case 10:

					Message.print("RunQuery", "Returning full result.");

					// MetaData.

					metaDataElement = XMLDocuments.appendElement(queryResultElement, "MetaData", null);

					XMLDocuments.appendElement(metaDataElement, "DataSourceName", dataSourceName);
					XMLDocuments.appendElement(metaDataElement, "SQLQuery", sqlQuery);

					columnListElement = XMLDocuments.appendElement(metaDataElement, "ColumnList", null);

					Element columnElement = null;
					// JDBC column indexes start at 1 and end at nc inclusive.
					for (int i = 1; i <= nc; i++) {
						indexText = "" + i;
						nameText = resultSetMetadata.getColumnName(i);
						labelText = resultSetMetadata.getColumnLabel(i);
						typeText = resultSetMetadata.getColumnTypeName(i);

						columnElement = XMLDocuments.appendElement(columnListElement, "Column", null);
						XMLDocuments.appendElement(columnElement, "Index", indexText);
						XMLDocuments.appendElement(columnElement, "Name", nameText);
						XMLDocuments.appendElement(columnElement, "Label", labelText);
						XMLDocuments.appendElement(columnElement, "Type", typeText);
					}

					// The ResultSet.

					Element resultSetElement = null;
					resultSetElement = XMLDocuments.appendElement(queryResultElement, "ResultSet", null);

					Element rowElement = null;

					while (resultSet.next() == true) {
						// Each row has its own try, so a row that fails is logged and skipped
						// while the loop continues. Its partly built Row element stays in the
						// output.
						try {
							rowElement = XMLDocuments.appendElement(resultSetElement, "Row", null);
							for (int i = 1; i <= nc; i++) {
								String val = resultSet.getString(i);
								// Cells are named by position. For a three-column result each Row
								// holds C1, C2 and C3, matching the Index values in ColumnList.
								XMLDocuments.appendElement(rowElement, "C" + i, val);
							}
							nrows++;
							// Logs progress every 100 rows.
							if (nrows % 100 == 0) {
								Message.print("RunQuery", "Read " + nrows + " rows");
							}
						} catch (Exception e) {
							Message.printError("RunQuery", e, "Error while appending row");
						}
					}

					Message.print("RunQuery", "Read " + nrows + " rows (" + nc + " columns)");

					break;

				case 30:

					Message.print("RunQuery", "Returning only values.");

					// The separator defaults to a comma when the request has no ValuesSeparator.
					String separatorText = XMLDocuments.getChildValue(requestElement, "ValuesSeparator", ",");

					StringBuffer sbValues = new StringBuffer();

					boolean firstValue = true;

					while (resultSet.next() == true) {
						try {
							for (int i = 1; i <= nc; i++) {
								// firstValue is never reset per row, so the separator also falls
								// between rows. Rows (a,b) and (c,d) yield "a,b,c,d" with no row
								// boundary.
								if (firstValue == false) {
									sbValues.append(separatorText);
								}
								// StringBuffer.append of a null String writes the text "null", so
								// SQL NULL cells appear as that word.
								sbValues.append(resultSet.getString(i));
								firstValue = false;
							}
							nrows++;
							if (nrows % 100 == 0) {
								Message.print("RunQuery", "Read " + nrows + " rows");
							}
						} catch (Exception e) {
							Message.printError("RunQuery", e, "Error while appending row");
						}
					}

					XMLDocuments.appendElement(queryResultElement, "ResultSet", sbValues.toString());

					Message.print("RunQuery", "Read " + nrows + " rows (" + nc + " columns)");
					break;

				default:

					break;
				}

				// Rolling back and restoring read-only false and auto-commit true returns the
				// shared connection in its default state before the query is closed.
				jdbcConnection.rollback();
				jdbcConnection.setReadOnly(false);
				jdbcConnection.setAutoCommit(true);
				connection.closeQuery(resultSet, true);
				return;
			}

			catch (SQLException e) {

				// The connection is released here instead of going through the reset-and-close
				// sequence above, and the error is reported with the driver's message.
				Message.printError("RunQuery", "Failed to run query : " + e.getMessage());
				connection.releaseConnection(jdbcConnection, true);

				Element errorElement = null;
				errorElement = XMLDocuments.appendElement(queryResultElement, "Error", null);
				XMLDocuments.appendElement(errorElement, "Message", "Failed to run query.");
				XMLDocuments.appendElement(errorElement, "Exception", e.getMessage());
				XMLDocuments.appendElement(errorElement, "DataSourceName", dataSourceName);
				XMLDocuments.appendElement(errorElement, "SQLQuery", sqlQuery);
				return;
			}
		}

		catch (SQLException e) {

			Message.print("RunQuery", "Datasource could not be opened '" + dataSourceName + "'");

			Element errorElement = null;
			errorElement = XMLDocuments.appendElement(queryResultElement, "Error", null);
			XMLDocuments.appendElement(errorElement, "Message", "Datasource could not be opened.");
			XMLDocuments.appendElement(errorElement, "Exception", e.getMessage());
			XMLDocuments.appendElement(errorElement, "DataSourceName", dataSourceName);
			XMLDocuments.appendElement(errorElement, "SQLQuery", sqlQuery);
			return;
		}
	}
}
