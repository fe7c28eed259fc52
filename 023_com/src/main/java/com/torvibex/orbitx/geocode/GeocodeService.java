/*
 * Loads a geocoding configuration, logs into an Orbit server service found in the service
 * container on first need, and answers geocode and name-listing requests by asking configured
 * plugins in order. process dispatches each request type to locate or to one of the three
 * name-listing methods. Each of those opens a data set context on the server, walks the plugin
 * list under a shared lock and then closes the context. The plugin list and data set names are
 * built once, on first use, by loadPlugins from the PROVIDER entries of the configuration read by
 * load. A system timer keeps the login alive with a lease request on each tick once a login
 * exists.
 */
package com.torvibex.orbitx.geocode;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbitx.geocode.model.GeocodePlugin;
import com.torvibex.orbitx.geocode.model.GeocodeResult;
import com.torvibex.orbitx.geocode.model.GeocodeResultList;
import com.torvibex.orbitx.geocode.model.InformationObject;
import com.torvibex.orbitx.geocode.model.InformationObjectList;
import com.torvibex.orbitx.geocode.model.LookupResults;
import com.torvibex.orbitx.geocode.publics.IGeocodeService;
import com.torvibex.orbitx.geocode.request.ListAreasRequest;
import com.torvibex.orbitx.geocode.request.ListAreasResponse;
import com.torvibex.orbitx.geocode.request.ListCountriesRequest;
import com.torvibex.orbitx.geocode.request.ListCountriesResponse;
import com.torvibex.orbitx.geocode.request.ListStreetsRequest;
import com.torvibex.orbitx.geocode.request.ListStreetsResponse;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.orbitx.server.request.LeaseRequest;
import com.torvibex.orbitx.server.request.LoginReply;
import com.torvibex.orbitx.server.request.LoginRequest;
import com.torvibex.tool.Classes;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Properties;

//   DESCRIPTION : Service processing geocode requests
// ----------------------------------------------------------------------------------------------- \\

final public class GeocodeService implements IGeocodeService, Timer.Listener
{
  /**
   * Container used by getOrbitServer to look up the Orbit server service by name; set by load and
   * cleared by unload.
   */
  private I_ServiceContainer container;
  private ServiceDeclaration declaration;
  /**
   * Start properties of the service declaration; they supply the configuration file path, the
   * server service name and the login settings.
   */
  private Properties properties;
  /**
   * Root key holding every top-level key read from the configuration file; loadPlugins reads its
   * PROVIDER children.
   */
  private DataKey configuration;
  
  /**
   * Cached server reference, set only after a successful login in getOrbitServer, so later calls
   * skip the lookup and login.
   */
  private IOrbitServer orbitServer;
  /**
   * Login identifier from the server, passed to every openContext, closeContext and lease call; it
   * stays null until the first login succeeds, which keeps timerEvent idle.
   */
  private String loginIdentifier;

  /**
   * Plugins that opened successfully, in configuration order; null until loadPlugins completes, so
   * a failed load is retried on the next call.
   */
  private GeocodePlugin[] plugins;
  /**
   * Data set names collected from all plugins; the same list is opened as one context for setup
   * and for every request.
   */
  private String[] datasetNames;
  
  /**
   * Guards the lazy plugin load and every walk over the plugin list, so plugins serve one request
   * at a time.
   */
  private Object lock = new Object();
  
  
  public GeocodeService()
  {
    // Registers for timer ticks at construction, before load has run; timerEvent does nothing
    // until a login identifier exists.
    SystemTimer.getTimer().addListener(this);
  }

  // ----------------------------------------------------------------------------------------------- \\
  
  
  @Override public final void load(I_ServiceContainer container, ServiceDeclaration declaration)
  throws Exception
  {
    GeocodeService.this.container = container;
    GeocodeService.this.declaration = declaration;
    
    this.properties = declaration.getStartProperties();
    
    String confFileName = this.properties.getProperty("config.file");
    // The configured path may contain meta mappings, which Settings expands before the file is
    // checked and read.
    confFileName = Settings.replaceMetaMappings(confFileName);
    
    Message.print("GeocodeService", "Loading Geocode configuration '" + confFileName + "'");
    
    File confFile = new File(confFileName);
    
    // A missing file fails the load with a RuntimeException rather than leaving an empty
    // configuration.
    if (!confFile.exists())
      throw new RuntimeException("GeocodeService : Geocode server configuration file not found '" + confFileName + "'");
    
    // A synthetic root key gathers the top-level keys from the file so the configuration can be
    // searched by child name.
    this.configuration = new DataKey("_configuration_", "");
    DataKey[] confInd = DataKeyStore.getReadInstance(confFileName).readFromFile(confFileName, confFileName);
    this.configuration.addChildren(confInd);
  }
  
  // ----------------------------------------------------------------------------------------------- \\


  @Override public final void unload() throws Exception
  {
    // Drops every reference, so the service needs load again before it can serve requests; the
    // server login and plugins are then rebuilt from scratch.
    GeocodeService.this.container = null;
    GeocodeService.this.declaration = null;
    this.properties = null;
    this.configuration = null;
    this.orbitServer = null;
    this.loginIdentifier = null;
    this.plugins = null;
    this.datasetNames = null;
  }
  
  // ----------------------------------------------------------------------------------------------- \\


  @Override public final Object process(Object request) throws Exception
  {
    // Dispatches on the runtime type of the request; a null request yields a null response, and an
    // unrecognised type raises a RuntimeException naming its class.
    Object response = null;
    
    if (request == null) response = null;
    
    else if (request instanceof InformationObject)
      response = locate((InformationObject) request, new LookupResults());
    
    else if (request instanceof InformationObjectList)
    {
      InformationObject[] requestObjects = ((InformationObjectList) request).getObjects();
      // The result array keeps the input length and order, so result i belongs to request object
      // i; each object gets its own LookupResults, and a null entry gives a null result because
      // locate returns null for it.
      GeocodeResult[] responseObjects = new GeocodeResult[requestObjects.length];
      
      for(int i = 0; i < requestObjects.length; i++)
        responseObjects[i] = locate(requestObjects[i], new LookupResults());
      
      response = new GeocodeResultList(responseObjects);
    }
    
    else if (request instanceof ListCountriesRequest)
    {
      String[] names = getCountryNames(((ListCountriesRequest) request).getInformationObject());
      response = new ListCountriesResponse(names);
    }
    
    else if (request instanceof ListAreasRequest)
    {
      ListAreasRequest areaRequest = (ListAreasRequest) request;
      
      String[] names = getAreaNames(areaRequest.getInformationObject());
      response = new ListAreasResponse(names);
    }
    
    else if (request instanceof ListStreetsRequest)
    {
      ListStreetsRequest streetRequest = (ListStreetsRequest) request;
      
      String[] names = getStreetNames(streetRequest.getInformationObject());
      response = new ListStreetsResponse(names);
    }
    
    else throw new RuntimeException("GeocodeService : Illegal Geocode request (" + request.getClass().getName() + ")");
    
    return response;
  }
  
  // ----------------------------------------------------------------------------------------------- \\
  
  
  private IOrbitServer getOrbitServer() throws Exception
  {
    // Looks up and logs in only while no server is cached; the reference is cached after the login
    // reply is read, so a failed lookup or login is tried again on the next call.
    if (this.orbitServer == null)
    {
      // The service name and login credentials come from the start properties, with built-in
      // defaults when they are absent.
      String orbitServiceName = this.properties.getProperty("eos.service.name", "OrbitServer");
      IOrbitServer server = (IOrbitServer) this.container.find(orbitServiceName);
      
      if (server == null)
        throw new RuntimeException("GeocodeService : The EOS service '" + orbitServiceName + "' was not found");
      
      String orbitUsername = this.properties.getProperty("eos.login.username", "geocode");
      String orbitPassword = this.properties.getProperty("eos.login.password", "geocode");
      
      LoginRequest loginRequest = new LoginRequest(orbitUsername, orbitPassword, "geocode", "", "", "", "GeocodeService");
      // The reply is cast to LoginReply, and its identifier is kept for all later context and
      // lease calls.
      this.loginIdentifier = ((LoginReply) server.process(loginRequest)).getLoginIdentifier();
      this.orbitServer = server;
    }
    
    return this.orbitServer;
  }
  
  // ----------------------------------------------------------------------------------------------- \\
  
  
  @Override public final void timerEvent(Timer timer)
  {
    // Copies the identifier once so the null check sees a single value; no lease is sent until
    // getOrbitServer has logged in.
    String actualLoginID = this.loginIdentifier;
    
    if (actualLoginID != null)
    {
      try
      {
        // A failed lease is only logged, so the timer keeps running and tries again on the next
        // tick.
        this.getOrbitServer().process(new LeaseRequest(this.loginIdentifier));
      }
      catch (Exception error)
      {
        Message.printError("GeocodeService", error, "Error during EOS login lease");
      }
    }
  }
  
  // ----------------------------------------------------------------------------------------------- \\
  
  
  private GeocodePlugin[] loadPlugins()
  {
    // Builds the plugins only while the field is null; an exception outside the per-plugin try
    // blocks, such as a failed login or openContext, leaves plugins null, so an empty array is
    // returned and the next call starts over.
    if (this.plugins == null)
    {
      try
      {
        ArrayList<String> dsNames = new ArrayList<String>();
        
        Message.print("GeocodeService", "Creating the geocode dataset list");
        
        // Each PROVIDER key names a plugin class under CLASSNAME and its settings under
        // CONFIGURATION; an entry with an empty class name is skipped in both passes.
        DataKey[] pluginDatasK = this.configuration.getChildren("PROVIDER");
        
        for(int i = 0; i < pluginDatasK.length; i++)
        {
          try
          {
            DataKey pluginK = pluginDatasK[i];
            String pluginClassName = pluginK.getChild("CLASSNAME").getValue().trim();
            
            if (pluginClassName.length() != 0)
            {
              DataKey pluginConf = pluginK.getChild("CONFIGURATION");
              
              Message.print("GeocodeService", "Loading geocode plugin '" + pluginClassName + "'");
              
              // First pass: a throwaway instance of each plugin class only adds the data set names
              // it needs to dsNames; errors are logged per plugin and the loop goes on.
              String checkedClassName = Classes.checkClassName(pluginClassName);
              Class<?> pluginClass = Class.forName(checkedClassName);
              Constructor<?> pluginConst = pluginClass.getDeclaredConstructor();
              GeocodePlugin plugin = (GeocodePlugin) pluginConst.newInstance();
              
              plugin.addDataSetNames(pluginConf, dsNames);
            }
          }
          catch(Exception error)
          {
            Message.printError("GeocodeService", error, "Error while creating geocode plugin");
          }
        }
        
        for(String dsName : dsNames)
          Message.print("GeocodeService", "Adding geocode dataset '" + dsName + "'");
        
        // datasetNames is set here, before openContext, so it can be non-null even when the load
        // then fails and plugins stays null.
        this.datasetNames = dsNames.toArray(new String[0]);
        
        // One setup context spanning all collected data sets is opened for the second pass and
        // closed after it.
        DataSetGroup group = this.getOrbitServer().openContext(this.loginIdentifier, this.datasetNames, false, "Geocode setup");
        ArrayList<GeocodePlugin> openedPlugins = new ArrayList<GeocodePlugin>();
        
        // Second pass: a fresh instance of each class is opened against the setup context, with
        // this service as its engine, and only plugins whose open succeeds are kept. For example,
        // three PROVIDER entries where the second throws in open give a two-element array holding
        // the first and third.
        for(int i = 0; i < pluginDatasK.length; i++)
        {
          try
          {
            DataKey pluginK = pluginDatasK[i];
            String pluginClassName = pluginK.getChild("CLASSNAME").getValue().trim();
            
            if (pluginClassName.length() != 0)
            {
              DataKey pluginConf = pluginK.getChild("CONFIGURATION");
              String checkedClassName = Classes.checkClassName(pluginClassName);
              Class<?> pluginClass = Class.forName(checkedClassName);
              Constructor<?> pluginConst = pluginClass.getDeclaredConstructor();
              GeocodePlugin plugin = (GeocodePlugin) pluginConst.newInstance();
              
              plugin.open(this, pluginConf, group);
              Message.print("GeocodeService", "Opened plugin '" + pluginClassName + "'");
              
              openedPlugins.add(plugin);
            }
          }
          catch(Exception error)
          {
            Message.printError("GeocodeService", error, "Error while opening geocode plugin");
          }
        }
        
        Message.print("GeocodeService", "Opened " + openedPlugins.size() + " geocode plugins");
        
        // Assigned before closeContext, so the plugins stay loaded even if closing the setup
        // context throws.
        this.plugins = openedPlugins.toArray(new GeocodePlugin[0]);
        
        this.getOrbitServer().closeContext(this.loginIdentifier, group);
      }
      catch(Exception error)
      {
        Message.printError("GeocodeService", error, "Error while loading geocode plugins");
      }
    }
    
    // Never returns null, so callers can loop over the result directly.
    return this.plugins == null ? new GeocodePlugin[0] : this.plugins;
  }
  
  // ----------------------------------------------------------------------------------------------- \\


  @Override public final GeocodePlugin[] getPlugins()
  {
    synchronized(this.lock)
    {
      return loadPlugins();
    }
  }


  /**
   * Triggers the lazy load so the name list exists before a request opens its context.
   */
  private String[] getDataSetNames()
  {
    synchronized(this.lock)
    {
      loadPlugins();
      return this.datasetNames;
    }
  }


  @Override public final GeocodePlugin findPlugin(String name)
  {
    synchronized(this.lock)
    {
      GeocodePlugin[] pluginList = loadPlugins();
      
      // Names are compared ignoring case; the first match in configuration order wins, and null
      // means no plugin has that name.
      for(GeocodePlugin plugin : pluginList)
        if (plugin.getName().equalsIgnoreCase(name)) return plugin;
      
      return null;
    }
  }
  
  // ----------------------------------------------------------------------------------------------- \\


  @Override public final GeocodeResult locate(InformationObject informationObject, LookupResults lookupResults) throws Exception
  {
    // A null information object returns null without touching the server.
    if (informationObject == null) return null;
    
    GeocodeResult result = null;
    // The context is opened before the lock is taken, and getDataSetNames takes the same lock
    // itself, so the first request may build the plugins here.
    DataSetGroup group = this.getOrbitServer().openContext(this.loginIdentifier, this.getDataSetNames(), false, "Geocode request");
    
    synchronized(this.lock)
    {
      GeocodePlugin[] pluginList = loadPlugins();
      
      for(int i = 0; i < pluginList.length; i++)
      {
        try
        {
          result = pluginList[i].locate(informationObject, lookupResults, group);
          // Plugins are tried in configuration order, and the loop stops at the first result with
          // a location. Otherwise result keeps the last value a plugin returned: if plugin A
          // returns a result without a location and plugin B throws, A's result is returned, and
          // if every plugin returns null or throws, null is returned.
          if (result != null && result.getLocation() != null) break;
        }
        catch(Exception error)
        {
          // A failing plugin is logged and the next one is tried.
          Message.printError("GeocodeService", error, "Error while geocoding");
        }
      }
    }
    
    // The context is closed after the lock is released; an exception from openContext or
    // closeContext reaches the caller.
    this.getOrbitServer().closeContext(this.loginIdentifier, group);
    
    return result;
  }


  @Override public final String[] getCountryNames(InformationObject informationObject) throws Exception
  {
    if (informationObject == null) return null;
    
    String[] names = null;
    DataSetGroup group = this.getOrbitServer().openContext(this.loginIdentifier, this.getDataSetNames(), false, "Geocode request");
    
    synchronized(this.lock)
    {
      GeocodePlugin[] pluginList = loadPlugins();
      
      for(int i = 0; i < pluginList.length; i++)
      {
        try
        {
          names = pluginList[i].getCountryNames(informationObject, group);
          // Unlike locate, any non-null array ends the search, even an empty one; a plugin
          // returning null passes the question to the next.
          if (names != null) break;        
        }
        catch(Exception error)
        {
          Message.printError("GeocodeService", error, "Error while listing country names");
        }
      }
    }
    
    this.getOrbitServer().closeContext(this.loginIdentifier, group);
    
    return names;
  }


  @Override public final String[] getAreaNames(InformationObject informationObject) throws Exception
  {
    if (informationObject == null) return null;
    
    String[] names = null;
    DataSetGroup group = this.getOrbitServer().openContext(this.loginIdentifier, this.getDataSetNames(), false, "Geocode request");
    
    synchronized(this.lock)
    {
      GeocodePlugin[] pluginList = loadPlugins();
      
      for(int i = 0; i < pluginList.length; i++)
      {
        try
        {
          names = pluginList[i].getAreaNames(informationObject, group);
          // Same rule as for country names: the first plugin returning an array answers, and
          // exceptions are logged and skipped.
          if (names != null) break;
        }
        catch(Exception error)
        {
          Message.printError("GeocodeService", error, "Error while listing area names");
        }
      }
    }
    
    this.getOrbitServer().closeContext(this.loginIdentifier, group);
    
    return names;
  }
  
  // ----------------------------------------------------------------------------------------------- \\


  @Override public final String[] getStreetNames(InformationObject informationObject) throws Exception
  {
    if (informationObject == null) return null;
    
    String[] names = null;
    DataSetGroup group = this.getOrbitServer().openContext(this.loginIdentifier, this.getDataSetNames(), false, "Geocode request");
    
    synchronized(this.lock)
    {
      GeocodePlugin[] pluginList = loadPlugins();
      
      for(int i = 0; i < pluginList.length; i++)
      {
        try
        {
          names = pluginList[i].getStreetNames(informationObject, group);
          // Street names follow the same order and first-non-null rule; null comes back when no
          // plugin answers.
          if (names != null) break;
        }
        catch(Exception error)
        {
          Message.printError("GeocodeService", error, "Error while getting street names");
        }
      }
    }
    
    this.getOrbitServer().closeContext(this.loginIdentifier, group);
    
    return names;
  }
}
