/*
 * Builds plain-text traffic reports from a log table named log_ plus an environment, either for
 * one organisation or as a set of day, week and total files under the report directory. main picks
 * the mode. The print*Report methods write a title and pass a WHERE clause to writeReport, which
 * runs one aggregate query per section and hands each result to writeTable for fixed-width output.
 * Every section excludes rows whose user_id is not positive. User and resource labels come from
 * ReportDatabase.loadLabels, and each ResultSet is closed before the next section's query runs.
 */
package com.torvibex.mapping3d.service.storage.report;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.Date;
import java.util.TreeMap;

/**
 * Read traffic data from the log database and aggregate
 * these values to produce reports.
 * 
 *
 */
public final class PrintReport {

	/**
	 * Line separator used in reports
	 */
	private static final String LF = "\r\n";

	/**
	 * No construction allowed
	 */
	private PrintReport() {
	}

	/**
	 * Write generic results table
	 * 
	 * @param result1Set
	 * @param nameMap
	 * @param columnHeadings
	 * @param columnTypes
	 * @param columnWidth
	 * @param output
	 * @throws Exception
	 */
	private static void writeTable(ResultSet result1Set,
			TreeMap<String, String> nameMap, String[] columnHeadings,
			int[] columnTypes, int[] columnWidth, BufferedWriter output)
			throws Exception {
		// The heading block is three lines: a dash rule, the headings, and the same rule again.
		// Each rule is as long as its heading and padded to the column width, so "traffic_in" (10
		// characters) in a 20-wide column gets 10 padding characters and 10 dashes.
		for (int index = 0; index < columnTypes.length; index++) {
			output.write(Strings
					.lpad(Strings.repeat("-", columnHeadings[index].length()),
							columnWidth[index], ' '));
		}
		output.write(LF);
		for (int index = 0; index < columnTypes.length; index++) {
			output.write(Strings.lpad(columnHeadings[index], columnWidth[index],
					' '));
		}
		output.write(LF);
		for (int index = 0; index < columnTypes.length; index++) {
			output.write(Strings
					.lpad(Strings.repeat("-", columnHeadings[index].length()),
							columnWidth[index], ' '));
		}
		output.write(LF);
		// Each row is read by position, with array index 0 mapping to JDBC column 1. columnTypes,
		// columnHeadings and columnWidth must therefore match the SELECT list in both order and
		// length.
		while (result1Set.next()) {
			for (int index = 0; index < columnTypes.length; index++) {
				Object value;
				// BIGINT and INTEGER columns go through getLong and getInt, which return 0 for SQL
				// NULL, so a SUM over no rows prints as 0. Every other type is read as a string.
				if (columnTypes[index] == java.sql.Types.BIGINT) {
					value = result1Set.getLong(index + 1);
				} else if (columnTypes[index] == java.sql.Types.INTEGER) {
					value = result1Set.getInt(index + 1);
				} else {
					value = result1Set.getString(index + 1);
				}
				// Only the first column is looked up, using the value's string form as the key:
				// user_id 42 with a map entry "42" becomes "42 (label)". The value is then a
				// String and is printed as it is, while an unlabelled id stays a Long and gets
				// dotted formatting.
				if ((index == 0) && (nameMap != null) && (value != null)) {
					String name = nameMap.get(value.toString());
					if (name != null) {
						value = value + " (" + name + ")";
					}
				}
				if (value instanceof Long) {
					output.write(Strings.lpad(
							Numbers.toDottedNumber(((Long) value).longValue()),
							columnWidth[index], ' '));
				} else if (value instanceof Integer) {
					output.write(Strings.lpad(
							Numbers.toDottedNumber(((Integer) value)
									.intValue()), columnWidth[index], ' '));
				} else {
					output.write(Strings.lpad(value.toString(),
							columnWidth[index], ' '));
				}
			}
			output.write(LF);
		}
	}

	/**
	 * Write report
	 * 
	 * @param database
	 * @param environment
	 * @param where
	 * @param output
	 * @throws Exception
	 */
	private static void writeReport(DatabaseConnection database,
			String environment, String where, BufferedWriter output,
			boolean addWeeks) throws Exception {
		// Doubles each closing bracket so the environment value stays inside the bracketed
		// [log_...] identifier; for example a]b becomes a]]b, giving [log_a]]b].
		environment = environment.replace("]", "]]");
		/**
		 * Print meta information
		 */
		output.write("time: " + ReportDatabase.TIMESTAMP_FORMAT.format(new Date())
				+ " (GMT)" + LF + LF);
		/**
		 * Read organisation id/name comparison table
		 */
		TreeMap<String, String> organisationNames = ReportDatabase.loadLabels(
				database, "list_organisations", "id", "name");
		/**
		 * Read user id/name comparison table
		 */
		TreeMap<String, String> userNames = ReportDatabase.loadLabels(database,
				"list_users", "id", "name");
		/**
		 * Read resource id/name comparison table
		 */
		TreeMap<String, String> resourceNames = ReportDatabase.loadLabels(
				database, "list_resources", "id", "name");
		/**
		 * Create weekday names
		 */
		TreeMap<String, String> weekNames = new TreeMap<String, String>();
		weekNames.put("1", "monday");
		weekNames.put("2", "tuesday");
		weekNames.put("3", "wednesday");
		weekNames.put("4", "thursday");
		weekNames.put("5", "friday");
		weekNames.put("6", "saturday");
		weekNames.put("7", "sunday");
		/**
		 * Write total traffic
		 */
		ResultSet totalTraffic = database.executeQuery("SELECT SUM("
				+ "[traffic_in]),SUM([traffic_out]),COUNT(*)" + " FROM "
				+ "[log_" + environment + "] " + where, false);
		output.write("Total traffic" + LF);
		output.write("=============" + LF);
		// With no GROUP BY, this aggregate query yields exactly one row, even when the WHERE
		// clause matches nothing.
		writeTable(totalTraffic, null, new String[] { "traffic_in",
				"traffic_out", "#log-records" }, new int[] {
				java.sql.Types.BIGINT, java.sql.Types.BIGINT,
				java.sql.Types.INTEGER }, new int[] { 20, 20, 16 }, output);
		// Each result is closed before the next query runs, so only one report ResultSet is open
		// at a time.
		database.closeQuery(totalTraffic, true);
		output.write(LF);
		/**
		 * Write traffic per day
		 */
		ResultSet perDayTraffic = database.executeQuery("SELECT "
				+ "[log_date"
				+ "],SUM([traffic_in]),SUM([traffic_out]),"
				+ "COUNT(DISTINCT [organisation_id])," + "COUNT(DISTINCT "
				+ "[user_id]),COUNT(DISTINCT [resource_id]) " + "FROM "
				+ "[log_" + environment + "]" + where
				+ " GROUP BY [log_date] ORDER BY [log_date]", false);
		output.write("Traffic per day" + LF);
		output.write("===============" + LF);
		// log_date is read as text and rows come in date order. The three COUNT(DISTINCT) columns
		// count the organisations, users and resources seen that day.
		writeTable(perDayTraffic, null, new String[] { "date", "traffic_in",
				"traffic_out", "#orgs", "#users", "#resources" }, new int[] {
				java.sql.Types.VARCHAR, java.sql.Types.BIGINT,
				java.sql.Types.BIGINT, java.sql.Types.INTEGER,
				java.sql.Types.INTEGER, java.sql.Types.INTEGER }, new int[] {
				15, 20, 20, 12, 12, 12 }, output);
		database.closeQuery(perDayTraffic, true);
		output.write(LF);
		/**
		 * Write traffic per week
		 */
		if (addWeeks) {
			ResultSet perWeekTraffic = database.executeQuery("SELECT "
					+ "[log_year],[log_week_of_year],SUM([traffic_in]),SUM("
					+ "[traffic_out]),COUNT(DISTINCT [organisation_id])"
					+ ",COUNT(DISTINCT [user_id]),"
					+ "COUNT(DISTINCT [resource_id]) FROM " + "[log_"
					+ environment + "]" + where
					+ " GROUP BY [log_year],[log_week_of_year] "
					+ "ORDER BY [log_year],[log_week_of_year]", false);
			output.write("Traffic per week" + LF);
			output.write("================" + LF);
			// Year and week are read as VARCHAR, so they print without dotted number formatting.
			writeTable(perWeekTraffic, null, new String[] { "year", "week",
					"traffic_in", "traffic_out", "#orgs", "#users",
					"#resources" }, new int[] { java.sql.Types.VARCHAR,
					java.sql.Types.VARCHAR, java.sql.Types.BIGINT,
					java.sql.Types.BIGINT, java.sql.Types.INTEGER,
					java.sql.Types.INTEGER, java.sql.Types.INTEGER }, new int[] {
					10, 10, 20, 20, 12, 12, 12 }, output);
			database.closeQuery(perWeekTraffic, true);
			output.write(LF);
		}
		/**
		 * Write traffic per node
		 */
		ResultSet perNodeTraffic = database.executeQuery("SELECT [node_name],"
				+ "SUM([traffic_in]),SUM([traffic_out]) FROM [log_"
				+ environment + "]" + where
				+ " GROUP BY [node_name] ORDER BY [node_name]", false);
		output.write("Traffic per node" + LF);
		output.write("================" + LF);
		// Node names have no label map, so nameMap is null and the first column prints as read.
		writeTable(perNodeTraffic, null, new String[] { "node_name",
				"traffic_in", "traffic_out" }, new int[] { java.sql.Types.VARCHAR,
				java.sql.Types.BIGINT, java.sql.Types.BIGINT },
				new int[] { 30, 20, 20 }, output);
		database.closeQuery(perNodeTraffic, true);
		output.write(LF);
		/**
		 * Write top 25 used users
		 */
		ResultSet topUserUsages = database.executeQuery("SELECT TOP 25 "
				+ "[user_id],SUM([traffic_in]),SUM([traffic_out]),"
				+ "COUNT(DISTINCT [resource_id]) FROM [log_" + environment
				+ "]" + where + " GROUP BY [user_id] ORDER BY "
				+ "(SUM([traffic_in])+SUM([traffic_out])) DESC", false);
		output.write("Top 25 users" + LF);
		output.write("============" + LF);
		// Users are ranked by incoming plus outgoing traffic, unlike the resource and moment
		// sections, which rank by outgoing traffic only. The user id column is 50 wide to fit the
		// appended name.
		writeTable(topUserUsages, userNames, new String[] { "user_id",
				"traffic_in", "traffic_out", "#resources" }, new int[] {
				java.sql.Types.BIGINT, java.sql.Types.BIGINT,
				java.sql.Types.BIGINT, java.sql.Types.INTEGER }, new int[] {
				50, 20, 20, 12 }, output);
		database.closeQuery(topUserUsages, true);
		output.write(LF);
		/**
		 * Write top 20 used resources
		 */
		ResultSet topResourceUsages = database.executeQuery("SELECT TOP 20 "
				+ "[resource_id],SUM([traffic_in]),SUM([traffic_out]),"
				+ "COUNT(DISTINCT [user_id]) FROM [log_" + environment + "]"
				+ where + " GROUP BY [resource_id] ORDER BY "
				+ "SUM([traffic_out]) DESC", false);
		output.write("Top 20 resources" + LF);
		output.write("================" + LF);
		// Resources are ranked by traffic_out alone. TOP 20 is only an upper limit, so fewer rows
		// print when fewer resources match.
		writeTable(topResourceUsages, resourceNames, new String[] {
				"resource_id", "traffic_in", "traffic_out", "#users" },
				new int[] { java.sql.Types.BIGINT, java.sql.Types.BIGINT,
						java.sql.Types.BIGINT, java.sql.Types.INTEGER },
				new int[] { 50, 20, 20, 12 }, output);
		database.closeQuery(topResourceUsages, true);
		output.write(LF);
		/**
		 * Write top 10 most used time intervals
		 */
		ResultSet topTimeIntervals = database.executeQuery("SELECT TOP 10 "
				+ "[node_name],[log_timestamp],SUM([traffic_in]),"
				+ "SUM([traffic_out]),COUNT(DISTINCT [user_id]) FROM [log_"
				+ environment + "]" + where + " GROUP BY "
				+ "[node_name],[log_timestamp] ORDER BY SUM([traffic_out]) "
				+ "DESC", false);
		output.write("Top 10 output moments" + LF);
		output.write("=====================" + LF);
		// Groups by node and exact log_timestamp, so each "moment" is one logged interval on one
		// node. The timestamp is printed as text.
		writeTable(topTimeIntervals, null, new String[] { "node_name", "time",
				"traffic_in", "traffic_out", "#users" }, new int[] {
				java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
				java.sql.Types.BIGINT, java.sql.Types.BIGINT,
				java.sql.Types.INTEGER }, new int[] { 32, 24, 20, 20, 12 }, output);
		database.closeQuery(topTimeIntervals, true);
		output.write(LF);
		/**
		 * Write traffic per hour
		 */
		ResultSet usagePerHoru = database.executeQuery("SELECT [log_hour"
				+ "],SUM([traffic_in]),SUM([traffic_out]),"
				+ "COUNT(DISTINCT [user_id]) FROM [log_" + environment + "]"
				+ where + " GROUP BY [log_hour] ORDER BY [log_hour]", false);
		output.write("Traffic per hour (GMT)" + LF);
		output.write("======================" + LF);
		// hour is read as INTEGER, so it goes through the same dotted formatting as the traffic
		// columns.
		writeTable(usagePerHoru, null, new String[] { "hour", "traffic_in",
				"traffic_out", "#users" }, new int[] { java.sql.Types.INTEGER,
				java.sql.Types.BIGINT, java.sql.Types.BIGINT,
				java.sql.Types.INTEGER }, new int[] { 15, 20, 20, 12 }, output);
		database.closeQuery(usagePerHoru, true);
		output.write(LF);
	}

	/**
	 * Print day usage report
	 * 
	 * @param database
	 * @param environment
	 * @param day
	 * @param output
	 * @throws Exception
	 */
	public static void printDayReport(DatabaseConnection database,
			String environment, String day, BufferedWriter output)
			throws Exception {
		String title = "3DMapping Cloud storage report for day " + day;
		output.write(title + LF);
		// The underline is built from the title's length, so it always has exactly one '=' per
		// title character.
		output.write(Strings.repeat("=", title.length()) + LF);
		// The day is inserted as a quoted string literal with its single quotes doubled. The value
		// must match the text stored in log_date exactly.
		writeReport(database, environment, " WHERE ([user_id]>0) "
				+ "AND ([log_date]='" + day.replace("'", "''") + "')", output,
				false);
	}

	/**
	 * Print week usage report
	 * 
	 * @param database
	 * @param environment
	 * @param year
	 * @param week
	 * @param output
	 * @throws Exception
	 */
	public static void printWeekReport(DatabaseConnection database,
			String environment, int year, int week, BufferedWriter output)
			throws Exception {
		String title = "3DMapping Cloud storage report for week " + week
				+ " of year " + year;
		output.write(title + LF);
		output.write(Strings.repeat("=", title.length()) + LF);
		// year and week are ints, so they are concatenated as bare numeric literals without
		// quoting.
		writeReport(database, environment, " WHERE ([user_id]>0) "
				+ "AND ([log_year]=" + year + ") " + "AND ([log_week_of_year]="
				+ week + ")", output, false);
	}

	/**
	 * Print total usage report
	 * 
	 * @param database
	 * @param environment
	 * @param output
	 * @throws Exception
	 */
	public static void printTotalReport(DatabaseConnection database,
			String environment, BufferedWriter output) throws Exception {
		String title = "3DMapping Cloud storage report";
		output.write(title + LF);
		output.write(Strings.repeat("=", title.length()) + LF);
		// Only the user_id filter applies, so the report covers the whole table and includes the
		// weekly section.
		writeReport(database, environment, " WHERE ([user_id]>0)", output, true);
	}

	/**
	 * Print total usage report for given organisation
	 * 
	 * @param database
	 * @param environment
	 * @param organisationId
	 * @param output
	 * @throws Exception
	 */
	public static void printOrganisationReport(DatabaseConnection database,
			String environment, long organisationId, BufferedWriter output)
			throws Exception {
		String title = "3DMapping Cloud storage report";
		output.write(title + LF);
		output.write(Strings.repeat("=", title.length()) + LF);
		// Uses the same title as the total report, so the organisation shows up only through the
		// filter and the file name, not in the heading.
		writeReport(database, environment, " WHERE ([user_id]>0) "
				+ "AND ([organisation_id]=" + organisationId + ")", output,
				true);
	}

	/**
	 * Write all day reports to <SYSTEMPATH>/report
	 * 
	 * @param database
	 * @param environment
	 * @throws Exception
	 */
	public static void printAllDayReports(DatabaseConnection database,
			String environment) throws Exception {
		// Writes one file per distinct log_date, with dashes turned into underscores: yyyy-mm-dd
		// is written to day_yyyy_mm_dd.log. FileWriter replaces any existing file.
		for (String day : ReportDatabase.listLogDays(database, environment)) {
			String file;
			file = Settings.replaceMetaMappings("<SYSTEMPATH>/report"
					+ "/day_" + day.replace("-", "_") + ".log");
			BufferedWriter output = new BufferedWriter(new FileWriter(file));
			printDayReport(database, environment, day, output);
			output.close();
		}
	}

	/**
	 * Write all week reports to <SYSTEMPATH>/report
	 * 
	 * @param database
	 * @param environment
	 * @throws Exception
	 */
	public static void printAllWeekReports(DatabaseConnection database,
			String environment) throws Exception {
		// Years and weeks are taken from the table itself, so only weeks that have log rows get a
		// file. Week 5 gives week_<year>_5.log, with no zero padding.
		for (Integer year : ReportDatabase.listLogYears(database, environment)) {
			for (Integer week : ReportDatabase.listLogWeeks(database,
					environment, year)) {
				String file;
				file = Settings.replaceMetaMappings("<SYSTEMPATH>/report"
						+ "/week_" + year + "_" + week + ".log");
				BufferedWriter output = new BufferedWriter(
						new FileWriter(file));
				printWeekReport(database, environment, year, week, output);
				output.close();
			}
		}
	}

	/**
	 * Write total report to <SYSTEMPATH>/report
	 * 
	 * @param database
	 * @param environment
	 * @throws Exception
	 */
	public static void printAllTotalReports(DatabaseConnection database,
			String environment) throws Exception {
		// total.log is overwritten on each run.
		String file = Settings.replaceMetaMappings("<SYSTEMPATH>/report"
				+ "/total.log");
		BufferedWriter output = new BufferedWriter(new FileWriter(file));
		printTotalReport(database, environment, output);
		output.close();
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			/**
			 * Initialise
			 */
			Arguments arguments = new Arguments(args);
			Start.init(arguments);
			Message.print("PrintReport", "PrintReports");
			/**
			 * Environment selects the log table
			 */
			String environment = arguments.getValue("env", "live");
			/**
			 * Open database
			 */
			DatabaseConnection database = ConnectionManager
					.openPrivate("3dmapping-report-log");
			/**
			 * Optional organisation id
			 */
			String organisationId = arguments.getValue("org", "").trim();
			// A non-blank org argument produces only the organisation file. A non-numeric value
			// makes parseLong throw, which the catch turns into exit status 1.
			if (organisationId.length() > 0) {
				String file;
				file = Settings.replaceMetaMappings("<SYSTEMPATH>/report"
						+ "/org_" + organisationId + ".log");
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				printOrganisationReport(database, environment, Long
						.parseLong(organisationId), output);
				output.close();
			} else {
				// Without org, the day files, then the week files, then the total file are written
				// in that order over the same connection.
				printAllDayReports(database, environment);
				printAllWeekReports(database, environment);
				printAllTotalReports(database, environment);
			}
			/**
			 * Close database
			 */
			database.close();
			Message.print("PrintReport", "Done");
			Start.exit(0);
		} catch (Exception e) {
			// Any exception from setup, queries or file writing lands here, and the process ends
			// with status 1 instead of 0.
			Message.printError("PrintReport", e, "Error while printing reports");
			Start.exit(1);
		}
	}
}
