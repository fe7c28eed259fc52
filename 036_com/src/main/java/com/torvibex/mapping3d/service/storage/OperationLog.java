/*
 * Writes per-resource traffic totals from the storage service into a log database table. The
 * constructor reads the settings, checks the host node name, resolves the table name for the
 * environment, opens a private database connection and finds the fifteen columns it writes. Only
 * if all of this succeeds does it register with SystemTimer.getTimer60() and the exit manager. On
 * each timer event and at shutdown, logOperations takes the entries keyed by OperationLogKey from
 * StorageService.drainOperationLog and inserts one row per key. Each row is stamped with the
 * current GMT time split into date, year, month, day, hour, ISO week and weekday.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.cluster.MappingCluster;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.exit.ExitManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/* -------------------------------------------------------- */
/* OperationLog                                             */
/* -------------------------------------------------------- */

/**
 * A component of the resource storage server that logs how many bytes of traffic is served per
 * resource.
 * <p/>
 * The operations are recorded with resource_id, user_id, organisation_id and the amount in bytes.
 * Every minute they are written to the database with some more date and time specific information.
 */
final class OperationLog
        implements
        ExitManager.Listener, Timer.Listener {

    /* Members */
    private StorageService storage; //The parent storage.
    private boolean enabled; //Indicates if the log output is enabled.
    private DatabaseConnection connection; //Connection to the log database, and indication if we got a connection to the log database - only done once, on startup.
    /**
     * This comes from the cloud.storage.service.log.tablename setting with [env] replaced, and it
     * stays null if setup stops before that step.
     */
    private String tableName; //The name of the log table.
    /**
     * The columns are held in the order of column_names in the constructor, and logOperations
     * depends on that order when it adds each row's values.
     */
    private ArrayList<Column> columns; //The columns of the operation log.

    /**
     * Constructor.
     *
     * @param storage The underlying storage service.
     */
    OperationLog(final StorageService storage) {
        //Save.
        this.storage = storage;

        //Get the settings that controls logging.
        enabled = Settings.get(
                "cloud.storage.service.log",
                "false").equalsIgnoreCase("true");
        // When logging is disabled, no connection is opened and no listeners are registered, so
        // nothing is ever written.
        if (!enabled) {
            Message.print("OperationLog", "Logging is disabled");
            return;
        }
        Message.print("OperationLog", "Loggin is enabled");

        //We need to know the nodename.
        String nodename = MappingCluster.getHostNodeName();
        Message.print("OperationLog", "Starting service log on node '" + nodename + "'");
        // The node name must have exactly six dash-separated parts, because logOperations later
        // takes the fifth part as the location without checking again.
        String[] parts = Strings.split(nodename, "-");
        if (parts.length != 6) {
            Message.print("OperationLog", "Invalid nodename '" + nodename + "' for logging");
            return;
        }

        //The environment is important because the logs are written to different database.
        String environment = MappingCluster.getEnvironment();
        Message.print("OperationLog", "The environment is '" + environment + "'");
        tableName =
                Settings.get(
                        "cloud.storage.service.log.tablename",
                        "log_resource").trim();
        // For example, a setting of log_[env] in environment test gives the table log_test, while
        // the default log_resource has no placeholder and is used unchanged.
        tableName = tableName.replace("[env]", environment);
        Message.print("OperationLog", "Log tablename is '" + tableName + "'");

        //Open a connection to the log database.
        connection = null;
        try {
            // The connection name also depends on the environment, for example 3dmapping-test-log.
            // An exception here is printed and then handled the same way as a null connection.
            connection = ConnectionManager.openPrivate("3dmapping-" + environment + "-log");
        } catch (Exception e) {
            Message.printError("OperationLog", e, "Error while getting log database connection");
        }
        if (connection == null) {
            Message.print("OperationLog", "Failed to open database connection");
            return;
        }
        Message.print("OperationLog", "Got database connection");

        //Get the columns we need to write with.
        ArrayList<String> column_names = new ArrayList<String>();
        // The order of these names fixes the column order of the prepared insert and must match
        // the order in which logOperations adds values.
        column_names.add("location_name");
        column_names.add("node_name");
        column_names.add("resource_id");
        column_names.add("organisation_id");
        column_names.add("user_id");
        column_names.add("log_timestamp");
        column_names.add("log_date");
        column_names.add("log_year");
        column_names.add("log_month");
        column_names.add("log_day");
        column_names.add("log_hour");
        column_names.add("log_week_of_year");
        column_names.add("log_day_of_week");
        column_names.add("traffic_in");
        column_names.add("traffic_out");
        try {
            // The table's column metadata is read once, and every column is printed so that a
            // missing name can be diagnosed.
            Column[] all_columns = connection.getColumns(null, null, tableName, null);
            Message.print("OperationLog", "Found " + all_columns.length + " columns in log table");
            for (int ic = 0; ic < all_columns.length; ic++) {
                Message.print("OperationLog", "Log column " + ic + " is " + all_columns[ic]);
            }
            Message.print("OperationLog", "Getting " + column_names.size() + " log columns");
            columns = new ArrayList<Column>();
            for (int ic = 0; ic < column_names.size(); ic++) {
                // If any one column is missing, setup stops before the timer and exit listeners
                // are registered.
                Column c = Column.find(all_columns, column_names.get(ic));
                if (c == null) {
                    Message.print("OperationLog", "Failed to find log column '" + column_names.get(ic) + "'");
                    return;
                }
                columns.add(c);
            }
            Message.print("OperationLog", "Found all log columns");
        } catch (Exception e) {
            Message.printError("OperationLog", e, "Error while getting log columns");
            return;
        }

        //Add a listener to the timer. We will record statistics once every minute.
        SystemTimer.getTimer60().addListener(this);

        //Start listening for the shutdown event. On shutdown we write any outstanding log items.
        ExitManager.getExitManager().addListener(this);

        //Done.
        Message.print("OperationLog", "Started the storage operation log");
    }

    /**
     * Log the operations.
     *
     * @throws Exception
     */
    private void logOperations() throws Exception {
        // This runs from both timerEvent and shutdownEvent. A null connection means setup failed,
        // so the method returns without reading the log.
        Message.print("OperationLog", "Storage operation log event");

        //We only log if enabled.
        if (connection == null) {
            Message.print("OperationLog", "No database connection to log to");
            return;
        }

        //Get the log data.
        TreeMap<OperationLogKey, OperationLogItem> log = storage.drainOperationLog();
        Message.print("OperationLog", "Found " + log.size() + " operation entries");
        // An empty map writes nothing and opens no prepared statement.
        if (log.size() == 0) {
            return;
        }

        //Get the nodename.
        String nodename = MappingCluster.getHostNodeName();
        String[] parts = Strings.split(nodename, "-");
        // The location is the fifth dash-separated part, so a node named a-b-c-d-e-f logs location
        // e.
        String location_name = parts[4];

        //Get common fields.
        GregorianCalendar calendar =
                new GregorianCalendar();
        // Monday as the first day and at least four days in the first week give ISO-8601 week
        // numbers. The GMT zone matches TIMESTAMP_FORMAT, so the week and weekday describe the
        // same moment as the timestamp.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4); //ISO
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = new Date();
        calendar.setTime(d);
        // All the time fields come from one Date, so they agree with each other. The fixed
        // yyyy-MM-dd HH:mm:ss pattern lets year, month, day and hour be cut at offsets 0-4, 5-7,
        // 8-10 and 11-13, and the date is the first ten characters.
        String timestamp = TIMESTAMP_FORMAT.format(d);
        String date = timestamp.substring(0, 10);
        int year = Integer.parseInt(timestamp.substring(0, 4));
        int month = Integer.parseInt(timestamp.substring(5, 7));
        int day = Integer.parseInt(timestamp.substring(8, 10));
        int hour = Integer.parseInt(timestamp.substring(11, 13));
        int week_of_year = calendar.get(Calendar.WEEK_OF_YEAR);
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar's Sunday-first numbering is remapped to ISO weekdays, Monday 1 through Sunday
        // 7. For example, Calendar.SUNDAY, which is 1, becomes 7.
        if (day_of_week == Calendar.MONDAY) {
            day_of_week = 1;
        } else if (day_of_week == Calendar.TUESDAY) {
            day_of_week = 2;
        } else if (day_of_week == Calendar.WEDNESDAY) {
            day_of_week = 3;
        } else if (day_of_week == Calendar.THURSDAY) {
            day_of_week = 4;
        } else if (day_of_week == Calendar.FRIDAY) {
            day_of_week = 5;
        } else if (day_of_week == Calendar.SATURDAY) {
            day_of_week = 6;
        } else if (day_of_week == Calendar.SUNDAY) {
            day_of_week = 7;
        } else {
            day_of_week = 0;
        }

        //Prepare the insert statement.
        Message.print("OperationLog", "Preparing operation log insert");
        // One prepared insert is reused for every entry and closed after the loop.
        PreparedStatement ps = connection.openPreparedInsert(tableName, columns, null);

        //Loop through all the keys, and record each operation.
        ArrayList<Object> values = new ArrayList<Object>();
        Message.print("OperationLog", "Inserting " + log.size() + " operation entries");
        // A TreeMap iterates its keys in OperationLogKey order, so rows are inserted sorted by
        // resource, then organisation, then user.
        for (OperationLogKey key : log.keySet()) {
            // Each entry has its own try block, so a failed insert is printed and the remaining
            // entries are still written.
            try {
                OperationLogItem value = log.get(key);

                //We need these fields for every record we write.
                long resource_id = key.resourceId;
                long organisation_id = key.organisationId;
                long user_id = key.userId;
                long traffic_in = value.trafficIn;
                long traffic_out = value.trafficOut;

                //Prepare the values to write.
                values.clear();
                values.add(location_name);
                values.add(nodename);
                values.add(resource_id); //resource_id
                values.add(organisation_id); //organisation_id
                values.add(user_id); //user_id
                values.add(timestamp); //log_timestamp
                values.add(date); //log_date
                values.add(year); //log_year
                values.add(month); //log_month
                values.add(day); //log_day
                values.add(hour); //log_hour
                values.add(week_of_year); //log_week_of_year
                values.add(day_of_week); //log_day_of_week
                values.add(traffic_in); //traffic_in
                values.add(traffic_out); //traffic_out

                //Write.
                connection.executePreparedInsert(ps, tableName, columns, values, null, false);
            } catch (Exception e) {
                Message.printError("OperationLog", e, "Error during logging");
            }
        }
        connection.closePreparedInsert(ps, true);
        Message.print("OperationLog", "Inserted " + log.size() + " operation entries");
    }

    /**
     * Callback when the timer occurs.
     */
    @Override
    public final void timerEvent(final Timer timer) {
        // Exceptions are caught here, so a failed write is printed and never propagates into the
        // timer.
        try {
            logOperations();
        } catch (Exception e) {
            Message.printError("OperationLog", e, "Error while logging service operations");
        }
    }

    /**
     * Logs any outstanding elements on shutdown.
     *
     * @throws Exception
     */
    @Override
    public final void shutdownEvent() throws Exception {
        // Any outstanding entries are written once more at shutdown. Errors are printed, not
        // rethrown, even though the method is declared to throw.
        try {
            logOperations();
        } catch (Exception e) {
            Message.printError("OperationLog", e, "Error while logging service operations");
        }
    }

    /*
     * The format required for timestamps in the database.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = Times.setGMT(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
}
