/*
 * Holds the single in-memory copy of the JDBC data sources and drivers. load fills it from a
 * JDBCConnectionFactory, and save writes it back through the same factory. Mutators change the
 * lists while holding the instance lock, then notify the listeners after releasing it, so a
 * listener can call the synchronized getters. The getters return fresh arrays and never the live
 * lists. Until load runs, both lists are empty and isLoaded is false.
 */
package com.torvibex.toolx.jdsa;

import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.connection.JDBCConnectionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JDBC data sources and drivers of the program (the configuration of the JDBC connection
 * factory, through which ConnectionManager opens the named database connections), edited in memory
 * and saved on request. The listeners are told of each change.
 */
public final class JDSAConfiguration
{
	private static final JDSAConfiguration INSTANCE = new JDSAConfiguration();

	private final JDBCConnectionFactory factory = new JDBCConnectionFactory();
	private final ArrayList<DataSource> dataSources = new ArrayList<DataSource>();
	private final ArrayList<DataSourceDriver> drivers = new ArrayList<DataSourceDriver>();
	/**
	 * The copy-on-write list lets a listener add or remove listeners during a notification without
	 * a ConcurrentModificationException. It can also be iterated without holding the lock.
	 */
	private final List<I_JDSAConfigurationListener> listeners = new CopyOnWriteArrayList<I_JDSAConfigurationListener>();
	private boolean loaded;

	private JDSAConfiguration()
	{
	}

	public static JDSAConfiguration getInstance()
	{
		return INSTANCE;
	}

	public void addListener(I_JDSAConfigurationListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(I_JDSAConfigurationListener listener)
	{
		listeners.remove(listener);
	}

	public synchronized boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Reads the data sources and drivers.
	 */
	public void load() throws Exception
	{
		synchronized (this)
		{
			// Clearing first makes a repeated load replace the lists instead of appending
			// duplicates.
			dataSources.clear();
			drivers.clear();
			for (DataSource dataSource : factory.listDataSources())
				dataSources.add(dataSource);
			for (DataSourceDriver driver : factory.listDataSourceDrivers())
				drivers.add(driver);
			loaded = true;
		}
		// Listeners are called outside the lock, so one that calls back into this object from
		// another thread cannot block on it.
		for (I_JDSAConfigurationListener listener : listeners)
			listener.jdsaConfigurationLoaded(this);
	}

	/**
	 * Writes the data sources and drivers.
	 */
	public synchronized void save() throws Exception
	{
		// The getters take the same lock again, which Java allows. The factory therefore receives
		// snapshot arrays.
		factory.save(getDataSources(), getDrivers());
	}

	public synchronized DataSource[] getDataSources()
	{
		return dataSources.toArray(new DataSource[0]);
	}

	public synchronized DataSourceDriver[] getDrivers()
	{
		return drivers.toArray(new DataSourceDriver[0]);
	}

	public void addDataSource(DataSource dataSource)
	{
		synchronized (this)
		{
			dataSources.add(dataSource);
		}
		for (I_JDSAConfigurationListener listener : listeners)
			listener.jdsaDataSourceAdded(this, dataSource);
	}

	/**
	 * Replaces a data source by another.
	 */
	public void updateDataSource(DataSource oldDataSource, DataSource newDataSource)
	{
		synchronized (this)
		{
			// oldDataSource must be in the list under equals. Otherwise indexOf gives -1 and set
			// throws IndexOutOfBoundsException before any listener is told.
			dataSources.set(dataSources.indexOf(oldDataSource), newDataSource);
		}
		for (I_JDSAConfigurationListener listener : listeners)
			listener.jdsaDataSourceUpdated(this, oldDataSource, newDataSource);
	}

	public void deleteDataSource(DataSource dataSource)
	{
		synchronized (this)
		{
			// This removes the first equal entry. If none exists the list stays unchanged, and the
			// listeners are still notified.
			dataSources.remove(dataSource);
		}
		for (I_JDSAConfigurationListener listener : listeners)
			listener.jdsaDataSourceDeleted(this, dataSource);
	}

	public void addDriver(DataSourceDriver driver)
	{
		synchronized (this)
		{
			drivers.add(driver);
		}
		for (I_JDSAConfigurationListener listener : listeners)
			listener.jdsaDriverAdded(this, driver);
	}

	/**
	 * Replaces a driver by another.
	 */
	public void updateDriver(DataSourceDriver oldDriver, DataSourceDriver newDriver)
	{
		synchronized (this)
		{
			// oldDriver must be present under equals, just as in updateDataSource, or set throws
			// before any notification.
			drivers.set(drivers.indexOf(oldDriver), newDriver);
		}
		for (I_JDSAConfigurationListener listener : listeners)
			listener.jdsaDriverUpdated(this, oldDriver, newDriver);
	}

	public void deleteDriver(DataSourceDriver driver)
	{
		synchronized (this)
		{
			drivers.remove(driver);
		}
		for (I_JDSAConfigurationListener listener : listeners)
			listener.jdsaDriverDeleted(this, driver);
	}
}
