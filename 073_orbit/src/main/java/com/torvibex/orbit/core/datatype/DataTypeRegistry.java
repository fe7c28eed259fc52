package com.torvibex.orbit.core.datatype;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.Classes;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceProvider;

import java.util.ArrayList;
import java.util.Properties;

/** <code>DataTypeRegistry</code> maintains lists of <code>DataType</code>
  * factories and provides methods for creating <code>DataType</code> instances.
  *
  */

public final class DataTypeRegistry
{
	// <editor-fold defaultstate="collapsed" desc="Registry methods">

	private static final ArrayList<String> factoryClassNames=new ArrayList<>();

	/** Adds the specified factory to the list of registered factories.
	  *
	  * @param factoryClassName Data type factory class name
	  */

	public static void addFactory(String factoryClassName)
	{
		// Null names are ignored, so the list never holds null.
		if(factoryClassName==null) return;
		synchronized(factoryClassNames)
		{
			// Duplicates are skipped, so each class name is instantiated at most once per
			// getAllFactories call.
			if(!factoryClassNames.contains(factoryClassName)) factoryClassNames.add(factoryClassName);
		}
	}

	/** Removes the specified factory from the list of registered factories.
	  *
	  * @param factoryClassName Data type factory class name
	  */

	public static void removeFactory(String factoryClassName)
	{
		if(factoryClassName==null) return;
		synchronized(factoryClassNames)
		{
			// Removing a name that is not registered does nothing.
			factoryClassNames.remove(factoryClassName);
		}
	}

	/** Checks if the given factory is registered.
	  *
	  * @param factoryClassName Data type factory class name
	  */

	public static boolean hasFactory(String factoryClassName)
	{
		boolean result;

		synchronized(factoryClassNames)
		{
			// Read under the same lock as the writers so the check sees a consistent list.
			result=factoryClassNames.contains(factoryClassName);
		}
		return result;
	}

	/** Removes all registered factories. */

	public static void clearFactories()
	{
		synchronized(factoryClassNames)
		{
			factoryClassNames.clear();
		}
	}

	/** Returns the list of all registered data type factories.
	  *
	  * @return Factories for data types (possibly empty)
	  */

	public static Factory[] getAllFactories()
	{
		// Each call creates new factory instances by reflection; nothing is cached. Classes that
		// fail to load are left out, so the result can be shorter than the registered list.
		Factory factory;
		ArrayList<Factory> result;
		String className;

		// Ensure all extensions are loaded

		ExtensionManager.initialize();

		// Create instances for all factories

		result=new ArrayList<>();
		// The lock is held while instantiating, so addFactory and removeFactory on other threads
		// wait until every factory has been created.
		synchronized(factoryClassNames)
		{
			for(int i=0; i<factoryClassNames.size(); i++)
			{
				className=Classes.checkClassName(factoryClassNames.get(i));
				try
				{
					result.add((Factory)Class.forName(className).newInstance());
				}
				catch(Exception e)
				{
					// One failing factory is logged and skipped so the remaining factories are
					// still returned.
					Message.printError("DataTypeRegistry",e,"Error while loading class '"+className+"'");
				}
			}
		}
		return result.toArray(new Factory[0]);
	}

	/** Gets the data type factory for the given data type identifier.
	  *
	  * @param dataTypeIdentifier Data type identifier
	  * @return Factory for creating new instances of the data type, or
	  *         <code>null</code> if no such factory was found
	  * @throws Exception if an error occurs while finding the factory
	  */

	public static Factory findFactory(String dataTypeIdentifier) throws Exception
	{
		// The match ignores case, and the first registered factory with that identifier wins. A
		// null identifier matches nothing and yields null.
		for(Factory factory:getAllFactories())
		{
			if(factory.getDataTypeIdentifier().equalsIgnoreCase(dataTypeIdentifier)) return factory;
		}
		return null;
	}

	/** Checks if any of the factories can open a <code>DataSet</code> with
	  * the given location.
	  *
	  * @param dataSetLocation Location to check
	  * @return <code>true</code> if the dataset with the specified location
	  *         can be opened
	  */

	public static boolean canOpen(String dataSetLocation)
	{
		// All factories are instantiated again on every call.
		for(Factory factory:getAllFactories())
		{
			if(factory.canOpen(dataSetLocation)) return true;
		}
		return false;
	}

	/** Creates a new data type instance using one of the registered factories.
	  *
	  * @param dataSetLocation Location of the dataset to create the data type for
	  * @param parameters Custom parameters for the dataset's data type factory
	  * @param client Current OrbitClient
	  * @param application Current ToolApplication
	  * @param login Server login while creating the data type
	  * @param serviceProvider Provider for service connections
	  * @return New data type instance for the given dataset
	  * @throws Exception if an error occurs while creating the data type
	  */

	public static DataType open(String dataSetLocation,Properties parameters,
		I_OrbitClient client,ToolApplication application,ServerLogin login,I_ServiceProvider serviceProvider) throws Exception
	{
		// The first factory in registration order whose canOpen accepts the location is used;
		// later factories are not asked. The location string is passed as both the second and
		// third DataSetLocation argument.
		for(Factory factory:getAllFactories())
		{
			if(factory.canOpen(dataSetLocation))
			{
				return factory.createInstance(new DataSetLocation(factory.getDataTypeIdentifier(),dataSetLocation,dataSetLocation),
					parameters,client,application,login,serviceProvider);
			}
		}
		// Reached when no factory accepts the location.
		return null;
	}

	/**
	 * Holds static methods only and cannot be instantiated.
	 */
	private DataTypeRegistry()
	{
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Factory interface">

	/** A <code>Factory</code> is used to create new <code>DataType</code>
	  * instances.
	  *
	  */

	public static interface Factory
	{
		/** Returns an internal identifier for the data type which will be
		  * created by this factory.
		  *
		  * @return Data type identifier
		  */

		public String getDataTypeIdentifier();

		/** Checks if this factory can create an instance for the given location.
		  *
		  * @param datasetLocation Dataset location
		  */

		public boolean canOpen(String datasetLocation);

		/** Creates a <code>DataType</code> instance for a newly opened
		  * <code>DataSet</code> with the given parameters.
		  *
		  * @param location Location identification for the data type
		  * @param parameters Parameters for creating the data type's data
		  *                   structures and opening the connection to the
		  *                   opened dataset
		  * @param client Current OrbitClient
		  * @param application Current ToolApplication
		  * @param login Server login while creating the data type
		  * @param serviceProvider Provider for service connections
		  * @throws Exception if the new data type cannot be opened
		  */

		public DataType createInstance(DataSetLocation location,Properties parameters,
			I_OrbitClient client,ToolApplication application,
			ServerLogin login,I_ServiceProvider serviceProvider) throws Exception;
	}

	// </editor-fold>
}
