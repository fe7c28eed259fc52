package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;

/**
 * Reads and writes SpatialSQL configuration files.
 */
final class ConfigurationStore {

   /**
    * Bundled configuration reading for SpatialSQL.
    *
    * @param ssqlFile Configuration file name.
    *
    * @return DataKey.
    */
   static DataKey readConfiguration( String ssqlFile ) throws Exception {

      //
      //---------- Restore store ----------//
      //

      Message.print("ConfigurationStore","Reading SSQL configuration file '" + ssqlFile + "'");

      // A missing file fails here with its name, before Resources tries to read it.
      if( !new File(ssqlFile).exists() )
         throw new RuntimeException("ConfigurationStore : Spatial SQL"
            + " file not found '" + ssqlFile + "'");

      // The file's top-level keys are placed under one new "_ROOT_" node, so the caller receives a
      // single DataKey.
      DataKey root = new DataKey("_ROOT_","");
      root.addChildren( Resources.getDataKeys(ssqlFile) );

      return root;
   }

   /**
    * Bundled configuration writing.
    *
    * @param rootNodes Root DataKey objects.
    * @param ssqlFile Configuration file name.
    */
   static void writeConfiguration( DataKey[] rootNodes, String ssqlFile ) throws Exception {
      Resources.setDataKeys(ssqlFile,rootNodes,"Orbit SpatialSQL Configuration");
   }

   /**
    * Configuration store is not instanceable.
    * It has only static methods.
    */
   private ConfigurationStore() {
   }

}
