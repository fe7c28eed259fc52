package com.torvibex.plugin.tms.service;

import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

// The TileMapService provides the tilemap engine as a service
public final class TileMapService implements I_ServiceProvider {

  // The service container
  private I_ServiceContainer serviceContainer;

  // The service declaration
  private ServiceDeclaration serviceDeclaration;

  // Get the name of the tile map list file
  public final String getTileMapListFile()
  {
    // Null before load and after unload.
    if (serviceDeclaration == null) {
      return null;
    }


    return serviceDeclaration.getHomeDirectory() + "/tilemaps.ini";
  }


  // The load routine loads the service and attaches its operation to the HTTP services
  public final void load(I_ServiceContainer serviceContainer,ServiceDeclaration serviceDeclaration) throws Exception
  {
    // Start loading and initializing the tilemap service
    Message.print("TileMapService","Loading the tilemap service");

    // Save the service container and declaration
    this.serviceContainer = serviceContainer;
    // Saved before getTileMapListFile, which reads serviceDeclaration.
    this.serviceDeclaration = serviceDeclaration;

    // Get the tilemap list file
    String tileMapListFile = getTileMapListFile();

    // Create the tilemap operation object. If a problem occurs here we will not
    // load the tilemap service
    TileMapOperation tilemapOperation = new TileMapOperation(tileMapListFile);

    // Get the http service names
    String httpServiceNames = serviceDeclaration.getStartProperties().getProperty("http-service-name","HttpsService");

    // A failure reading the list file has already thrown out of load before any HTTP service got
    // the operation. Without the property, only HttpsService is used.
    Message.print("TileMapService","The tilemap service configuration uses http service names '" + httpServiceNames + "'");

    // Check if any service names were given
    if (httpServiceNames.length() > 0)
    {
      // Split the (comma separated) http services
      String[] httpServices = Strings.split(httpServiceNames,",");

      // Add an operation to each of the http services
      for(String httpService:httpServices)
      {
        // Find the HTTP service
        HTTPService httpServer = (HTTPService)serviceContainer.find(httpService);
        // A missing service is logged and skipped, and the others still get the operation. The
        // found service is cast to HTTPService, so a service of another type throws.
        if (httpServer == null)
        {
          Message.printError("TileMapService","Failed to find the HTTP service '" +  httpService + "' to attach to");
        }
        else
        {
          // All HTTP services share this one operation, and with it one set of opened tile maps.
          httpServer.getProtocolHandler().addOperation(tilemapOperation);
          Message.print("TileMapService","Added tilemap operations to HTTP service '" + httpService + "'");
        }
      }
    }
  }

  // Unload the service
  public final void unload() throws Exception
  {
    // Stop the service
    Message.print("TileMapService","Unloading the tilemap service");


    // Remove the references to the service container / declaration
    this.serviceContainer = null;
    // Only references are cleared. getTileMapListFile returns null afterwards.
    this.serviceDeclaration = null;
  }

  // Process a request; no request types are supported
  public final Object process(Object request) throws Exception
  {
    // If there is no data to process then return now
    if (request == null) {
      // A null request gives null; any other request throws.
      return null;
    }

    // Nope. Wrong type of data
      throw new RuntimeException("TileMapService : Illegal request (class is '" + request.getClass().getName() + "')");
  }
}
