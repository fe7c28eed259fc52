package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.datatype.DataTypeRegistry;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.network.I_ServiceProvider;

import java.util.Properties;

//==============================================================================
/**
* Factory for datatype DEM.
*/
public final class DEMDataTypeFactory implements DataTypeRegistry.Factory, Extension {

   //---------------------------------------------------------------------------
   // Extension methods
   //---------------------------------------------------------------------------

   /**
   * Get the description of the extension.
   * @return One line describing the roles of the extension.
   */
   public final String getDescription() {
      return "DEM extension to the orbit datatype API";
   }

   /**
   * Register the extension.
   * @throws Exception if an error occurs.
   */
   public final void register() throws Exception {
      // The registry is keyed by the factory's class name; unregister must pass the same name to
      // remove it.
      DataTypeRegistry.addFactory(DEMDataTypeFactory.class.getName());
   }

   /**
   * Unregister the extension.
   * @throws Exception if an error occurs.
   */
   public final void unregister() throws Exception {
      DataTypeRegistry.removeFactory(DEMDataTypeFactory.class.getName());
   }

   //---------------------------------------------------------------------------
   // Factory methods
   //---------------------------------------------------------------------------

   /**
   * Get the DEM datatype identifier
   * @return The datatype identifier.
   */
   public final String getDataTypeIdentifier() {
      return DEMDataType.TYPE;
   }

   /**
   * Return true if this factory can open the given file.
   * @param fileName The file name.
   * @return True if the factory can create a DEM datatype for the data.
   */
   public final boolean canOpen(String fileName) {
      // Matches on the extension alone, case-insensitively, so "terrain.DEM" qualifies; the
      // content is not checked.
      if (fileName.toLowerCase().endsWith(".dem")) {
         return true;
      }
      return false;
   }

   /**
   * Create a new instance of the DEM datatype.
   * @param location The DEM location.
   * @param properties The DEM properties.
   * @param client Interface to communicate with the TorviBex client on which the dataType lives.
   * @param application Interface to the Orbit instance.
   * @param serverLogin Information about the data server login (not used by this datatype).
   * @param serviceProvider Services provider for the client server (not used by this datatype).
   * @return The DEM datatype.
   * @throws Exception if an error occurs.
   */
   public final DataType createInstance(DataSetLocation location, Properties properties, I_OrbitClient client, ToolApplication application, ServerLogin serverLogin, I_ServiceProvider serviceProvider) throws Exception {
      // Only the location and properties are used; client, application, login and service provider
      // are ignored.
      return new DEMDataType(location, properties);
   }
}
