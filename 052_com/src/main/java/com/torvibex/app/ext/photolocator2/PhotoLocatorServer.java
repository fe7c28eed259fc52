/*
 * Module server named EDL_PhotoLocator that keeps the module context and data object map from
 * openModule until closeModule clears both. It handles no request type: processRequest reads an
 * int from position 0 of the request's data object only to name it in the exception it throws for
 * every request.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.edl.module.ModuleReply;
import com.torvibex.app.edl.module.ModuleRequest;
import com.torvibex.app.edl.module.server.AbstractModuleServer;
import com.torvibex.app.edl.module.server.I_ModuleContext;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;

public class PhotoLocatorServer extends AbstractModuleServer {

    private I_ModuleContext moduleContext;

    private DataObjectMap dataObjectMap;

    public void openModule(I_ModuleContext moduleContext, DataObjectMap dataObjectMap) throws Exception {
        this.moduleContext = moduleContext;
        this.dataObjectMap = dataObjectMap;
    }

    public void closeModule() throws Exception {

        dataObjectMap = null;
        moduleContext = null;
    }

    public String getModuleDescription() {
        return "De module die de photolocator gegevens beheert.";
    }

    public String getModuleName() {
        return "EDL_PhotoLocator";
    }

    public ModuleReply processRequest(ModuleRequest request) throws Exception {

        DataObject dataObject;
        dataObject = request.getDataObject();
        DataObject requestDataObject = dataObject;
        int requestType = dataObject.getInt(0);
        throw new RuntimeException("PhotoLocatorServer : Unsupported request type " + requestType);
    }
}
