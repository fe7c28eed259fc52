/*
 * Plugs the storage service into a service container: load reads ServiceName and FileRoot from the
 * declaration's configuration, then registers an HTTP operation and a websocket operation on the
 * container's HTTPService, both built with the same name and root. The service answers no direct
 * requests itself; process only checks that load has run.
 */
package com.torvibex.services.storage;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

/**
 * This service gives access to the files below a configured file root.
 * 
 */
public final class StorageService implements I_ServiceProvider
{
    private I_ServiceContainer container;
    private ServiceDeclaration declaration;

    // ************************************************************
    // Implementation of the I_ServiceProvider interface.
    // ************************************************************

    @Override
    public final void load(I_ServiceContainer container,ServiceDeclaration declaration) throws Exception
    {
        Message.print("StorageService","Loading the storage service");
        this.container = container;
        this.declaration = declaration;
        // Get the configuration and create the storage operations.
        DataKey configKey = declaration.getConfiguration();
        String serviceName = configKey.getChildValue("ServiceName","Storage1");
        // FileRoot goes through Settings.replaceMetaMappings first; the operations append
        // requested names to it as plain strings, so its trailing separator decides how names join
        // it.
        String fileRoot = Settings.replaceMetaMappings(configKey.getChildValue("FileRoot","???"));
        Message.print("StorageService","Storage service name is '"+serviceName+"', file root is '"+fileRoot+"'");
        // Register the storage operations with the HTTPService.
        HTTPService httpService = (HTTPService)this.container.find("HTTPService");
        // If the container has no HTTPService, nothing is registered and load still completes, so
        // no operation serves the files.
        if (httpService!=null)
        {
            Message.print("StorageService","Adding HTTP storage operations");
            StorageOperationsHTTP httpOperations = new StorageOperationsHTTP(serviceName,fileRoot);
            httpService.getProtocolHandler().getOperations().add(httpOperations);
            // Add the websocket storage operations too.
            Message.print("StorageService","Adding websocket storage operations (to HTTPService)");
            StorageOperationsWS wsOperations = new StorageOperationsWS(serviceName,fileRoot);
            httpService.getProtocolHandler().getWebSocketOperations().add(wsOperations);
        }
    }

    @Override
    public final void unload() throws Exception
    {
        Message.print("StorageService","Unloading the storage service");
        // Clearing the container makes process throw until load runs again.
        this.container = null;
        this.declaration = null;
    }

    @Override
    public final Object process(Object request) throws Exception
    {
        if (this.container==null) throw new RuntimeException("StorageService : The service has not been loaded");
        // A null request is answered with null and every other request is rejected, since file
        // access goes only through the registered operations.
        if (request==null) return null;
        throw new RuntimeException("StorageService : Illegal storage service request (class is '"+request.getClass().getName()+"')");
    }
}
