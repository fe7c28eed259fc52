/*
 * Implements ConnectionFactory over one DataKey file whose path comes from the settings. Every
 * lookup rereads and parses that file, so changes written by save show up at once, and a missing
 * file means there are no data sources or drivers. open finds a data source by name, then its
 * driver by the source's driver name, and builds a DatabaseConnection from the two; test and
 * testDriver go through the same lookups.
 */
package com.torvibex.tool.connection;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;

/**
 * Connection factory of the JDBC data sources and drivers kept in a DataKey file: the setting
 * "connection.datasources.file", by default "&lt;SYSTEMDATAPATH&gt;/datasources.ini", holding one
 * "DataSource" key per data source and one "Driver" key per driver.
 */
public final class JDBCConnectionFactory implements ConnectionFactory {

	private static File getFile() {
		// Meta mappings such as <SYSTEMDATAPATH> in the setting are replaced before the path is
		// used.
		return new File(Settings.replaceMetaMappings(
				Settings.get("connection.datasources.file", "<SYSTEMDATAPATH>/datasources.ini")));
	}

	private static DataKey[] read(String name) throws Exception {
		File file = getFile();
		if (!file.exists())
			return new DataKey[0];
		// A temporary root gathers the file's top-level keys so getChildren can select the ones
		// with the given name.
		DataKey root = new DataKey("", "");
		root.addChildren(DataKeyStore.readFile(file.getPath()));
		return root.getChildren(name);
	}

	public DataSource[] listDataSources() throws Exception {
		ArrayList<DataSource> r = new ArrayList<DataSource>();
		for (DataKey k : read("DataSource"))
			r.add((DataSource) DataKeyReader.create(k, DataSource.class.getName()));
		return r.toArray(new DataSource[0]);
	}

	public DataSourceDriver[] listDataSourceDrivers() throws Exception {
		ArrayList<DataSourceDriver> r = new ArrayList<DataSourceDriver>();
		for (DataKey k : read("Driver"))
			r.add((DataSourceDriver) DataKeyReader.create(k, DataSourceDriver.class.getName()));
		return r.toArray(new DataSourceDriver[0]);
	}

	public void save(DataSource[] dataSources, DataSourceDriver[] drivers) throws Exception {
		ArrayList<DataKey> keys = new ArrayList<DataKey>();
		// Drivers are written before data sources, and the file is rewritten with just these keys.
		for (DataSourceDriver d : drivers)
			DataKeyWriter.addProperties(d, add(keys, "Driver"));
		for (DataSource s : dataSources)
			DataKeyWriter.addProperties(s, add(keys, "DataSource"));
		File file = getFile();
		// Missing parent folders are created so that a first save succeeds.
		file.getAbsoluteFile().getParentFile().mkdirs();
		DataKeyStore.writeFile(file.getPath(), "Data sources", keys.toArray(new DataKey[0]));
	}

	private static DataKey add(ArrayList<DataKey> keys, String name) {
		DataKey k = new DataKey(name, "");
		keys.add(k);
		return k;
	}

	private DataSource find(String name) throws Exception {
		for (DataSource s : listDataSources())
			if (s.getName() != null && s.getName().equalsIgnoreCase(name))
				return s;
		return null;
	}

	private DataSourceDriver findDriver(String name) throws Exception {
		for (DataSourceDriver d : listDataSourceDrivers())
			if (d.getName() != null && d.getName().equalsIgnoreCase(name))
				return d;
		return null;
	}

	public boolean exists(String connectionName) throws Exception {
		return find(connectionName) != null;
	}

	public String[] list() throws Exception {
		DataSource[] sources = listDataSources();
		String[] names = new String[sources.length];
		for (int i = 0; i < names.length; i++)
			names[i] = sources[i].getName();
		return names;
	}

	public DatabaseConnection open(String connectionName) throws Exception {
		DataSource s = find(connectionName);
		if (s == null)
			return null;
		// A missing driver entry passes a null class name, leaving the URL to find the driver.
		DataSourceDriver d = findDriver(s.getDriverName());
		return new DatabaseConnection(s.getName(), d == null ? null : d.getClassName(), s.getURL(), s.getUser(), s.getPassword());
	}

	public boolean testDriver(String driverName) throws Exception {
		DataSourceDriver d = findDriver(driverName);
		if (d == null)
			return false;
		try {
			// Only ClassNotFoundException counts as a failed test; other errors from loading the
			// class propagate.
			Class.forName(d.getClassName());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public boolean test(String dataSourceName) throws Exception {
		DatabaseConnection c = open(dataSourceName);
		if (c == null)
			return false;
		try {
			Connection connection = c.requestConnection();
			// Discarding closes this test connection instead of pooling it.
			c.releaseConnection(connection, true);
			return true;
		} catch (Exception e) {
			// Any failure, such as a bad URL or credentials, counts as a failed test.
			return false;
		} finally {
			// Closing the DatabaseConnection also closes anything left in its pool.
			c.close();
		}
	}

}
