/*
 * Keeps a list of factory class names. On each lookup it instantiates every registered class in
 * registration order, through its no-argument constructor, and asks it whether it can open the
 * location. The first one that can is used, and classes that fail to load are logged and skipped.
 * Factories are created anew for each lookup. ExtensionManager.initialize is called before the
 * name list is copied.
 */
package com.torvibex.tool.table;

import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Opens tables (dBASE files, text files, database tables, ...) by location through the table
 * factories that extensions register by class name; the first factory that can open a location
 * opens it.
 */
public final class TableManager {

	/**
	 * Opens the tables of the locations it knows.
	 */
	public interface TableFactory {

		/* True if this factory opens the location */
		boolean canOpen(String location) throws Exception;

		/* Open an existing table for reading */
		I_Table openReadTable(String location) throws Exception;

		/* Create (or replace) a table with the columns and open it for writing */
		I_Table openWriteTable(String location, ColumnDefinition[] columns) throws Exception;

	}

	/** Class names of the registered factories, locked on itself. */
	private static final ArrayList<String> factoryClassNames = new ArrayList<String>();

	private TableManager() {
	}

	/* Register a table factory class by name; adding a name twice has no effect */
	public static void addFactory(String className) {
		synchronized (factoryClassNames) {
			// A null name is ignored, so the list never holds null.
			if (className != null && !factoryClassNames.contains(className))
				factoryClassNames.add(className);
		}
	}

	public static void removeFactory(String className) {
		synchronized (factoryClassNames) {
			// Removing a name that is not registered does nothing.
			factoryClassNames.remove(className);
		}
	}

	/* The factory that opens the location, or null */
	public static TableFactory createFactory(String location) throws Exception {
		ExtensionManager.initialize();
		String[] names;
		synchronized (factoryClassNames) {
			// The names are copied under the lock and the factories are loaded outside it. A slow
			// constructor or canOpen therefore does not block addFactory or removeFactory, and
			// changes made during a lookup do not disturb the loop.
			names = factoryClassNames.toArray(new String[0]);
		}
		for (String className : names) {
			TableFactory factory;
			try {
				// The class needs a public no-argument constructor. A class that does not
				// implement TableFactory throws ClassCastException, which is caught and logged
				// like a load failure.
				factory = (TableFactory) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				Message.printError("TableManager", e, "Error while loading table factory '" + className + "'");
				continue;
			}
			// Exceptions from canOpen are not caught and end the whole lookup.
			if (factory.canOpen(location))
				return factory;
		}
		return null;
	}

	private static TableFactory getFactory(String location) throws Exception {
		TableFactory factory = createFactory(location);
		if (factory == null)
			throw new RuntimeException("TableManager : No table factory opens '" + location + "'");
		return factory;
	}

	/* Open a table for reading, throws if no factory opens the location */
	public static I_Table openReadTable(String location) throws Exception {
		return getFactory(location).openReadTable(location);
	}

	/* Create a table and open it for writing, throws if no factory opens the location */
	public static I_Table openWriteTable(String location, ColumnDefinition[] columns) throws Exception {
		return getFactory(location).openWriteTable(location, columns);
	}

}
