package com.torvibex.orbit.system.client;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.tool.Classes;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Registry of server plugin class names, turned into instances on demand.
 */
public final class OrbitServerFactory
{

  /**
   * OrbitServer plugin
   */
  public interface Plugin
  {

    /**
     * Return the server type
     * @return server type
     */
    public String getServerType();

    /**
     * Return 'true' if it has a server type
     * @param serverType server type
     * @return 'true' if it has a server type
     */
    public boolean hasServerType(String serverType);

    /**
     * Edit the connection properties
     * @param parent Parent window
     * @param properties Connection properties
     * @param showName Show name
     * @param allowTest Allow test
     * @return true if connection properties are accepted
     */
    public boolean editConnectionProperties(Component parent,
        Properties properties, boolean showName, boolean allowTest);

    /**
     * Create a group
     * @param location Group location
     * @param user Login user
     * @param password Login Password
     * @param defaultDataManagerName  Holder for defaultDataManagerName
     * @return group
     * @throws Exception
     */
    public DataSetGroup createGroup(DataSetLocation location, String user,
        String password, String defaultDataManagerName) throws Exception;

    /**
     * Create a group
     * @param location Group location
     * @param login Login properties (user, password, host, port, securized,
     *        certificate file name, certificate password, proxy,
     *        defaultDataManagerName).
     * @return group
     * @throws Exception
     */
    public DataSetGroup createGroup(DataSetLocation location, ServerLogin login)
        throws Exception;

  }

  /**
   * Holds class names, not instances; access is guarded by synchronizing on this list.
   */
  private static ArrayList<String> plugins = new ArrayList<String>();

  /**
   * Add a Plugin class
   * @param className Class name
   */
  public static void addPlugin(String className)
  {
    // A null name is ignored and never stored.
    if (className == null)
    {
      return;
    }
    synchronized (plugins)
    {
      // Names stay unique, so adding one twice still yields a single instance per lookup.
      if (!plugins.contains(className))
      {
        plugins.add(className);
      }
    }
  }

  /**
   * Remove a Plugin class
   * @param className Class name
   */
  public static void removePlugin(String className)
  {
    if (className == null)
    {
      return;
    }
    synchronized (plugins)
    {
      plugins.remove(className);
    }
  }

  /**
   * Return 'true' if contains a Plugin class
   * @param className Plugin class name
   * @return 'true' if contains the Plugin class
   */
  public static boolean hasPlugin(String className)
  {
    // A null name is allowed and returns false, since addPlugin never stores null.
    synchronized (plugins)
    {
      return (plugins.contains(className));
    }
  }

  /**
   * Clear plugins
   */
  public static void clearPlugins()
  {
    synchronized (plugins)
    {
      plugins.clear();
    }
  }

  /**
   * Get all ServerPlugins
   * @return ServerPlugins
   */
  public static Plugin[] getAllPlugins()
  {
    ExtensionManager.initialize();
    final ArrayList<Plugin> alp = new ArrayList<Plugin>();
    synchronized (plugins)
    {
      for (int i = 0; i < plugins.size(); i++)
      {
        String cn = Classes.checkClassName(plugins.get(i));
        try
        {
          // A new instance on every call. The class needs an accessible no-argument constructor
          // and must implement Plugin, or the cast throws.
          alp.add((Plugin) Class.forName(cn).newInstance());
        }
        catch (Exception e)
        {
          // A class that fails to load, construct or cast is logged and skipped, so the result can
          // be shorter than the registered list.
          Message.printError("OrbitServerFactory", e,
              "Error while loading class '" + cn + "'");
        }
      }
    }
    final Plugin[] res = new Plugin[alp.size()];
    for (int i = 0; i < res.length; i++)
    {
      res[i] = alp.get(i);
    }
    return (res);
  }
  
  /**
   * Find an OrbitServerPlugin by server type
   * @param serverType Server type
   * @return OrbitServerPlugin or null
   */
  public static OrbitServerFactory.Plugin findPlugin(String serverType)
      throws Exception
  {
    // Instantiates every registered plugin on each call. The first match in registration order
    // wins.
    final Plugin[] plugins = OrbitServerFactory.getAllPlugins();
    for (int i = 0; i < plugins.length; i++)
    {
      Plugin p = plugins[i];
      if (p.hasServerType(serverType))
      {
        return (p);
      }
    }
    // Also reached when nothing is registered or every plugin failed to load.
    return (null);
  }

  /**
   * Private and empty constructor
   */
  private OrbitServerFactory()
  {
  }

}
