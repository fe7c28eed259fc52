/*
 * Plugs the MoMa data type into the orbit data type registry: register adds this class by name as
 * a factory and unregister removes it by that same name. As a factory it claims file names ending
 * in ".moma" under the identifier "moma" and builds a MoMaDataType for each opened location.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.datatype.DataTypeRegistry;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.network.I_ServiceProvider;

import java.util.Properties;

/**
 * provides the API bindings to the orbit core
 */
public final class MoMaDataTypeFactory implements DataTypeRegistry.Factory, Extension {

    @Override
    public final String getDescription() {
        return "MoMa extension to the orbit datatype API";
    }

    @Override
    public final void register() throws Exception {
        // hookup only
        DataTypeRegistry.addFactory(MoMaDataTypeFactory.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        // Removal uses the same class-name string as register, so the two calls must stay in step.
        DataTypeRegistry.removeFactory(MoMaDataTypeFactory.class.getName());
    }

    // -- implementation of the datatype factory ------------------------------------------------------------------------

    @Override
    public final String getDataTypeIdentifier() {
        return "moma";
    }

    @Override
    public final boolean canOpen(String filenameItem) {
        // Lowercasing first makes the match case-insensitive, so "Track.MOMA" is accepted.
        return filenameItem.toLowerCase().endsWith(".moma");
    }

    @Override
    public final DataType createInstance(DataSetLocation dataLocation, Properties propertiesObject, I_OrbitClient orbitClient, ToolApplication orbitToolApplication, ServerLogin login, I_ServiceProvider serviceProvider) throws Exception {
        // Only the location, properties and tool application reach MoMaDataType; its four
        // remaining arguments are passed as null.
        return new MoMaDataType(dataLocation, propertiesObject, orbitToolApplication, null, null, null, null);
    }
}
