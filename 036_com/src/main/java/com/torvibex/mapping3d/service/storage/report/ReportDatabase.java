/*
 * Supplies shared GMT date formats, a week-numbering calendar and small lookup queries used by
 * PrintReport. The lookups return id-to-name maps for labelling report columns, and the distinct
 * days, years and weeks present in a log_ environment table. Each query method builds bracketed
 * SQL, reads all rows into a collection and closes the result before returning, so callers get
 * plain Java collections.
 */
package com.torvibex.mapping3d.service.storage.report;

import com.torvibex.tool.Times;
import com.torvibex.tool.connection.DatabaseConnection;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Static database information for report classes
 *
 *
 */
public final class ReportDatabase {

	/**
	 * No construction allowed
	 */
	private ReportDatabase() {
	}

	/**
	 * Date format
	 */
	public static final SimpleDateFormat DATE_FORMAT = Times
			.setGMT(new SimpleDateFormat("yyyy-MM-dd"));

	/**
	 * Date-time format
	 */
	public static final SimpleDateFormat TIMESTAMP_FORMAT = Times
			.setGMT(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	/**
	 * Create calendar
	 * 
	 * @return
	 */
	public static GregorianCalendar createCalendar() {
		// Monday as the first day of the week and a minimum of four days in the first week give
		// ISO 8601 week numbering, with fields computed in GMT.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		return calendar;
	}

	/**
	 * Load labels
	 * 
	 * @param database
	 * @param labelTable
	 * @param keyColumn
	 * @param labelColumn
	 * @return
	 * @throws Exception
	 */
	public static TreeMap<String, String> loadLabels(
			DatabaseConnection database, String labelTable, String keyColumn,
			String labelColumn) throws Exception {
		// Keys and labels are both read as strings, which is why PrintReport looks ids up through
		// toString. If a key appears twice, the label from the last row read wins.
		TreeMap<String, String> names = new TreeMap<String, String>();
		ResultSet result = database.executeQuery("SELECT " + "["
				+ keyColumn + "],[" + labelColumn + "] FROM ["
				+ labelTable + "]", false);
		while (result.next()) {
			names.put(result.getString(1), result.getString(2));
		}
		database.closeQuery(result, true);
		return names;
	}

	/**
	 * List log years
	 * 
	 * @param database
	 * @param environment
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Integer> listLogYears(DatabaseConnection database,
			String environment) throws Exception {
		ArrayList<Integer> logYears = new ArrayList<Integer>();
		// Applies the same bracket doubling as PrintReport, so both build the same table name from
		// one environment value.
		environment = environment.replace("]", "]]");
		// ORDER BY 1 sorts on the single selected column, so years come back ascending and the
		// week files are written year by year.
		ResultSet result = database.executeQuery("SELECT DISTINCT "
				+ "[log_year] FROM [log_" + environment + "] " + "ORDER BY 1",
				false);
		while (result.next()) {
			logYears.add(result.getInt(1));
		}
		database.closeQuery(result, true);
		return logYears;
	}

	/**
	 * List log weeks
	 * 
	 * @param database
	 * @param environment
	 * @param year
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Integer> listLogWeeks(DatabaseConnection database,
			String environment, int year) throws Exception {
		ArrayList<Integer> logWeeks = new ArrayList<Integer>();
		environment = environment.replace("]", "]]");
		// year is an int, so it is inserted as a bare numeric literal. Weeks come back ascending
		// within that year.
		ResultSet result = database.executeQuery("SELECT DISTINCT "
				+ "[log_week_of_year] FROM [log_" + environment + "] "
				+ "WHERE ([log_year]=" + year + ") " + "ORDER BY 1", false);
		while (result.next()) {
			logWeeks.add(result.getInt(1));
		}
		database.closeQuery(result, true);
		return logWeeks;
	}

	/**
	 * List log days
	 * 
	 * @param database
	 * @param environment
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<String> listLogDays(DatabaseConnection database,
			String environment) throws Exception {
		ArrayList<String> logDays = new ArrayList<String>();
		environment = environment.replace("]", "]]");
		ResultSet result = database.executeQuery("SELECT DISTINCT "
				+ "[log_date] FROM [log_" + environment + "] " + "ORDER BY 1",
				false);
		while (result.next()) {
			// Days are kept as the text the driver returns. That same text is later used in the
			// day filter and the file name, so all three formats must agree.
			logDays.add(result.getString(1));
		}
		database.closeQuery(result, true);
		return logDays;
	}
}
