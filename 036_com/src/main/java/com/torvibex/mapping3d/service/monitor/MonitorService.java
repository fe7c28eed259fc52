package com.torvibex.mapping3d.service.monitor;

import com.torvibex.tool.Times;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The service for build the diagnostic
 */
public final class MonitorService implements I_ServiceProvider {

    /**
     * Date format
     */
    public static final SimpleDateFormat DATEFORMAT = Times.setGMT(new SimpleDateFormat("yyyyMMdd"));

    /**
     * Time format
     */
    public static final SimpleDateFormat TIMEFORMAT = Times.setGMT(new SimpleDateFormat("HHmmss"));

    /**
     * The service container
     */
    private I_ServiceContainer container = null;

    /**
     * The declaration of a service
     */
    private ServiceDeclaration declaration = null;

    /**
     * Get the start time of the monitor service
     */
    final long getStartTime() {
        return startTime;
    }

    /**
     * Set when the object is built, not in load, so a repeated load keeps the same
     * meta:MonitorStart.
     */
    private long startTime = System.currentTimeMillis();

    private ArrayList<LogTable> logTables = new ArrayList<LogTable>();

    /**
     * Create and load the diagnostic
     * @param container the service container
     * @param declaration of the service
     * @throws Exception
     */
    @Override
    public final void load(I_ServiceContainer container, ServiceDeclaration declaration) throws Exception {

        Message.print("MonitorService", "Loading the diagnostic service");

        this.container = container;
        this.declaration = declaration;

        declaration.getStartProperties();

        // Load service logs
        Message.print("MonitorService", "Loading the log tables");

        // Cleared so a repeated load holds only the tables for the files found now. The timers of
        // the old tables are ended first, as unload does.
        closeLogTables();

        // listFiles returns null when the home directory cannot be listed, and load then fails.
        for (File file : declaration.getHomeDirectory().listFiles()) {

            String filename = file.getName();

            // Only files named config.*.ini are read. listFiles gives them in no fixed order.
            if (!filename.startsWith("config.") || !filename.endsWith(".ini")) {
                continue;
            }

            Message.print("MonitorService", "Loading log table '" + filename + "'");

            // Each file needs a LogConfiguration section. The LogTable constructor starts its
            // timer at once.
            DataKey configurationFile = DataKeyStore.readFile2(file.getPath());
            DataKey logConfiguration = configurationFile.getChild("LogConfiguration");

            logTables.add(new LogTable(this, logConfiguration));

        } // End of for loop

    } // End of load method

    /**
     * The service is removed
     * @throws Exception
     */
    @Override
    public final void unload() throws Exception {

        Message.print("MonitorService", "Unloading diagnostic dispatch service");

        //reset variables
        this.container = null;
        this.declaration = null;

        //unload log tables
        closeLogTables();

    } // End of unload method

    /**
     * Ends the timer of each log table and drops the tables
     */
    private void closeLogTables() {
        for (LogTable logTable : logTables) {
            logTable.close();
        }
        logTables.clear();
    }

    /**
     * Get and process requests depending of the object type
     * @param o Object containing the call type
     * @throws Exception
     */
    @Override
    public final Object process(Object o) throws Exception {

        // Check if the service is loaded
        if (container == null) {
            // Also thrown after unload, which resets container to null.
            throw new RuntimeException("MonitorService : The service has not been loaded");
        }
        // Check if an object is asked
        if (o == null) {
            return null;
        }
        // Every non-null request is rejected; this service only logs on its timers.
        throw new RuntimeException("MonitorService : Illegal service request (class is '" + o.getClass().getName()+ "')");

    } // End of process method

} // End of MonitorService class definition
