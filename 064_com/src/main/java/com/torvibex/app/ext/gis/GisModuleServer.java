/*
 * Server side of the gis module. openModule keeps the context and configuration map, and
 * closeModule clears both. The identity methods report a product code, the module name shared with
 * GisModuleClient, and a localized description. processRequest reads an integer type from the
 * request and always throws, so no request type is handled.
 */
package com.torvibex.app.ext.gis;

import com.torvibex.app.edl.module.ModuleReply;
import com.torvibex.app.edl.module.ModuleRequest;
import com.torvibex.app.edl.module.server.AbstractModuleServer;
import com.torvibex.app.edl.module.server.I_ModuleContext;
import com.torvibex.app.edl.module.server.LicensedModule;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.tool.setting.Settings;

/**
 * The gis server module; it supports no request types.
 */
public class GisModuleServer extends AbstractModuleServer implements LicensedModule {
    private I_ModuleContext context;
    private DataObjectMap dataObjectMap;

    @Override
    public void openModule(I_ModuleContext iModuleContext, DataObjectMap dataObjectMap) throws Exception {
        this.context = iModuleContext;
        this.dataObjectMap = dataObjectMap;
    }


    @Override
    public void closeModule() throws Exception {
        dataObjectMap = null;
        context = null;
    }


    @Override
    public String getProductCode() {
        return "20";
    }

    @Override
    public String getModuleName() {
        return GisModuleClient.MODULE_NAME;
    }

    @Override
    public String getModuleDescription() {
        // The Dutch text is the fallback used when no "gis.module.description" entry is loaded.
        return Settings.getLanguage("gis.module.description", "De module die de gisfuncties beheert");
    }

    @Override
    public ModuleReply processRequest(ModuleRequest request) throws Exception {
        DataObject dataObject = request.getDataObject();
        DataObject copy = dataObject;
        DataObject copy1 = dataObject;
        // Field 0 of the request's data object holds the request type; a type of 3, for example,
        // produces "GisModuleServer : Unsupported request type 3".
        int type =  dataObject.getInt(0);
        throw new RuntimeException("GisModuleServer : Unsupported request type "+type);
    }
}
