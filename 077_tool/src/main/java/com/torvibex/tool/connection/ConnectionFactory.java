/*
 * Declares what ConnectionManager needs from a source of named database connections: looking them
 * up, opening them, and reading, replacing and testing the stored data sources and drivers. Every
 * method may throw, so callers must handle failures in the configuration or its storage.
 */
package com.torvibex.tool.connection;

/**
 * Opens the named database connections (data sources) it knows, and keeps their configuration:
 * the data sources and the JDBC drivers they use. ConnectionManager uses the factories that
 * extensions register by class name.
 */
public interface ConnectionFactory {

	/* True if the factory knows the connection name */
	boolean exists(String connectionName) throws Exception;

	/* Names of the connections of the factory */
	String[] list() throws Exception;

	/* Open a new connection, or null if it cannot be opened */
	DatabaseConnection open(String connectionName) throws Exception;

	/**
	 * All configured data sources, as DataSource objects.
	 */
	DataSource[] listDataSources() throws Exception;

	/**
	 * All configured drivers, which data sources refer to by name.
	 */
	DataSourceDriver[] listDataSourceDrivers() throws Exception;

	/* Replace the configuration */
	void save(DataSource[] dataSources, DataSourceDriver[] drivers) throws Exception;

	/* True if the driver's class can be loaded */
	boolean testDriver(String driverName) throws Exception;

	/* True if a connection to the data source can be made */
	boolean test(String dataSourceName) throws Exception;

}
