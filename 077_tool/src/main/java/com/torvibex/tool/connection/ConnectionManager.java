package com.torvibex.tool.connection;

import com.torvibex.tool.SQLUtil;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.message.Message;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * This class list the database connections available. It also registers/unregisters
 * connection factories, and then it scans all connection factories to list
 * all of the connections.
 */
public final class ConnectionManager {
    /**
     * Each list is also its own lock. Factory names keep registration order and hold no
     * duplicates. Private connections are recorded on every open, while shared ones are reused by
     * name.
     */
    private static ArrayList<String> factoryClassNames = new ArrayList<String>();
    private static ArrayList<DatabaseConnection> privateConnections = new ArrayList<DatabaseConnection>();
    private static ArrayList<DatabaseConnection> sharedConnections = new ArrayList<DatabaseConnection>();
    private ConnectionManager() {}
    //---------------------------------------------------------------------------
    //-- CONNECTION FACTORIES ---------------------------------------------------
    //---------------------------------------------------------------------------
    /**
     * Add a connection factory given the factory class name.
     *
     * @param factoryClassName
     *            Name of the factory class
     */
    public static void addFactory(String factoryClassName) {
        if (factoryClassName == null) {
            return;
        }
        synchronized (factoryClassNames) {
        	// Factory names are compared case-sensitively, unlike connection names. Because
        	// duplicates are never stored, the single remove in removeFactory fully unregisters a
        	// name.
        	if (!factoryClassNames.contains(factoryClassName)) {
        		factoryClassNames.add(factoryClassName);
        	}
        }
    }
    /**
     * Remove (if it exists) the given connection factory.
     *
     * @param factoryClassName
     *            Name of the factory class
     */
    public static void removeFactory(String factoryClassName) {
        if (factoryClassName == null) {
            return;
        }
        synchronized (factoryClassNames) {
        	factoryClassNames.remove(factoryClassName);
        }
    }
    /**
     * Check if a factory is registered.
     *
     * @param factoryClassName
     *            Name of the factory class
     */
    public static boolean hasFactory(String factoryClassName) {
        synchronized (factoryClassNames) {
        	// A null name returns false, since addFactory never stores null.
        	return factoryClassNames.contains(factoryClassName);
        }
    }
    /**
     * Remove all of the factories registered.
     */
    public static void clearFactories() {
        synchronized (factoryClassNames) {
        	factoryClassNames.clear();
        }
    }
    /**
     * Get the factories names list
     *
     * @return Names of the class factories
     */
    public static String[] listFactories() {
        synchronized (factoryClassNames) {
            // Returns a copy taken under the lock, so later registrations do not change it.
            return factoryClassNames.toArray(new String[0]);
        }
    }
    /**
     * Build and return an array containing all the database connection
     * factories.
     * If a factory cannot be created, then pass the creation and print an error.
     *
     * @return Array of registered database connection factories
     */
    public static ConnectionFactory[] getAllFactories() {
        //1 : detect all plugins
        ExtensionManager.initialize();
        //2 : load connection factories.
        ArrayList<ConnectionFactory> r = new ArrayList<ConnectionFactory>();
        // Factories are instantiated anew on every call, in registration order, while the lock is
        // held. Class.newInstance needs an accessible no-argument constructor. A class that fails
        // to load or construct is logged and skipped, so the result may be shorter than
        // listFactories().
        synchronized (factoryClassNames) {
            for (int i=0;i<factoryClassNames.size();i++) {
                String className = factoryClassNames.get(i);
                try {
                    Class<?> c = Class.forName(className);
                    r.add((ConnectionFactory)c.newInstance());
                } catch (Exception e) {
                    Message.printError("ConnectionManager", e, "Error while loading factory class '"+className+"'");
                }
            }
        }
        return r.toArray(new ConnectionFactory[0]);
    }
    //---------------------------------------------------------------------------
    //-- CONNECTIONS (INTERROGATION) --------------------------------------------
    //---------------------------------------------------------------------------
    /**
     * Check if a database connection exists
     *
     * @param connectionName
     *            Name of database connection
     * @return True if the connection exists, false if it doesn't.
     */
    public static boolean exists(String connectionName) throws Exception {
        // Every call builds all factories afresh; the first one that recognizes the name ends the
        // search.
        ConnectionFactory[] f = ConnectionManager.getAllFactories();
        for (int i=0;i<f.length;i++) {
            ConnectionFactory ifx = f[i];
            if (ifx.exists(connectionName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * List the database connections.
     *
     * @return Databases connections Names list
     */
    public static String[] list() throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        ConnectionFactory[] f = getAllFactories();
        for (int i=0;i<f.length;i++) {
            ConnectionFactory ifx = f[i];
            // Names from different factories are joined without removing duplicates; a factory
            // returning null adds nothing.
            String[] n = ifx.list();
            if (n != null) {
                for (int j=0;j<n.length;j++) {
                    list.add(n[j]);
                }
            }
        }
        return list.toArray(new String[0]);
    }
    //---------------------------------------------------------------------------
    //-- CONNECTIONS (ACCESS) ---------------------------------------------------
    //---------------------------------------------------------------------------
    /**
     * Open a private database connection. Loops on factories until a factory
     * is able to open the connection. The connection is added to the private
     * connection list.
     *
     * @param connectionName
     *            Database connection name
     * @return Opened database connection or null
     * @throws Exception if an error occurred while open the connection.
     */
    public static DatabaseConnection openPrivate(String connectionName) throws Exception {
        // Verify the connection closer has started.
        ConnectionCloser.ensureStarted();
        // Try to open the connection
        DatabaseConnection r = null;
        ConnectionFactory[] f = getAllFactories();
        for (int i=0;i<f.length;i++) {
            ConnectionFactory ifx = f[i];
            // Only the first factory claiming the name is tried. If its open returns null, null is
            // returned at once, later factories are not tried and nothing is logged.
            if (ifx.exists(connectionName)) {
                r = ifx.open(connectionName);
                if (r != null) {
                    // Only non-null connections are recorded, under the list's own lock.
                    synchronized (privateConnections) {
                    	privateConnections.add(r);
                    }
                }
                return r;
            }
        }
        Message.print("ConnectionManager", "None of the connection factories could open '"+connectionName+"'");
        return null;
    }
    /**
     * Open a shared database connection. Loops on factories until a factory is
     * able to open the connection. The connection is added to the shared
     * connection list.
     *
     * @param connectionName
     *            Database connection name
     * @return Opened database connection or null
     * @throws Exception if an error occurred while open the connection.
     */
    public static DatabaseConnection openShared(String connectionName) throws Exception {
        // Verify the connection closer has started.
        ConnectionCloser.ensureStarted();
        // Try to open the connection
        synchronized (sharedConnections) {
            // An existing shared connection is matched by name ignoring case, so 'Main' and 'main'
            // get the same instance.
            for (int i=0;i<sharedConnections.size();i++) {
                DatabaseConnection dc = sharedConnections.get(i);
                if (dc.getConnectionName().equalsIgnoreCase(connectionName)) {
                    return dc;
                }
            }
            DatabaseConnection r = null;
            // Factory creation and open run while sharedConnections is locked. Two threads
            // therefore cannot open the same shared name twice, but every other openShared call
            // waits for this one. The lock order here is sharedConnections then factoryClassNames;
            // taking them in reverse order elsewhere risks deadlock.
            ConnectionFactory[] f = getAllFactories();
            for (int i=0;i<f.length;i++) {
                ConnectionFactory ifx = f[i];
                if (ifx.exists(connectionName)) {
                    r = ifx.open(connectionName);
                    if (r != null) {
                        sharedConnections.add(r);
                    }
                    return r;
                }
            }
        }
        // Reached only when no factory claims the name; the lock has already been released.
        Message.print("ConnectionManager", "None of the connection factories could open '"+connectionName+"'");
        return null;
    }
    //---------------------------------------------------------------------------
    //-- CONNECTIONS POOL (ACCESS) ----------------------------------------------
    //---------------------------------------------------------------------------
    /**
     * Get the list of private connections
     *
     * @return Array of private connections
     */
    static DatabaseConnection[] listPrivateConnections() {
        synchronized (privateConnections) {
            // A snapshot copy, so callers can iterate without holding the lock while connections
            // are added.
            return privateConnections.toArray(new DatabaseConnection[0]);
        }
    }

    /**
     * Get the list of shared connections
     *
     * @return Array of shared connections
     */
    static DatabaseConnection[] listSharedConnections() {
        synchronized (sharedConnections) {
            return sharedConnections.toArray(new DatabaseConnection[0]);
        }
    }
    /**
     * List the table in the database
     * @param connection The database connection to use
     * @throws Exception if an error occurred while listing a tables of the given tables
     */
    public static String[] listTables(Connection connection, String metaDataTableNames) throws Exception {
    	return SQLUtil.listTables(connection,metaDataTableNames,null);
    }
    /**
     * List the table in the database
     * @param connection The database connection to use
     * @throws Exception if an error occurred while listing a tables of the given tables
     */
    public static String[] listTables(DatabaseConnection connection, String metaDataTableNames) throws Exception {
    	return SQLUtil.listTables(connection,metaDataTableNames);
    }
    /**
     * Tells if table exists for this database connection
     * @throws Exception if an error occurred while listing a tables of the given tables
     */
    public static boolean tableExists(Connection connection, String table) throws Exception {
    	return SQLUtil.tableExists(connection,table);
    }
    /**
     * Tells if table exists for this database connection
     * @throws Exception if an error occurred while listing a tables of the given tables
     */
    public static boolean tableExists(DatabaseConnection connection, String table) throws Exception {
    	return SQLUtil.tableExists(connection,table);
    }
}
