/*
 * Hooks the point cloud data type into the data type registry as an extension. Registering adds
 * this factory to the registry by class name and maps the legend's "PointCloud" entry to the point
 * cloud renderer. The registry asks canOpen, which defers to the standard readers, and then calls
 * createInstance. That call builds a PointCloudDataType from the location and properties alone, so
 * the given client, application, login and service provider go unused and each instance opens its
 * own client.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.datatype.DataTypeRegistry;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudRenderer;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.network.I_ServiceProvider;

import java.util.Properties;

/**
 * Factory for point cloud datatypes
 * 
 */
public final class PointCloudDataTypeFactory implements DataTypeRegistry.Factory,Extension {
    
    // ------------------------------
    // Extension API
    // ------------------------------
    
    @Override
    public final String getDescription() {        
        return "PointCloud extension to the orbit datatype API";
    }

    @Override
    public final void register() throws Exception {
        // The class name must match this class exactly, because unregister removes the factory by
        // the same string.
        DataTypeRegistry.addFactory(PointCloudDataTypeFactory.class.getName());         
        LegendFactory.setDataTypeRenderer("PointCloud", PointCloudRenderer.class.getName());        
    }

    @Override
    public final void unregister() throws Exception {
        DataTypeRegistry.removeFactory(PointCloudDataTypeFactory.class.getName());      
    }
    
    // ------------------------------
    // Factory API
    // ------------------------------
    
    @Override
    public final String getDataTypeIdentifier() {
        // The same constant is returned by PointCloudDataType, so the factory and the types it
        // creates report one identifier.
        return PointCloudDataType.TYPE;
    }

    @Override
    public final boolean canOpen(String location) {
        // Any location one of the standard readers accepts is claimed, so the check relies on
        // location format alone and opens nothing.
        return StandardReaders.canOpen(location);
    }
    
    @Override
    public final DataType createInstance(DataSetLocation location, Properties props, I_OrbitClient orbitClient, ToolApplication tApplication, ServerLogin serverLogin, I_ServiceProvider serviceProvider) throws Exception {
        return new PointCloudDataType(location, props);
    }
}
