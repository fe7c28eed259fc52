package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.tool.datakey.DataKey;

/**
 * Helper class that holds the last change query of a table.
 */
final class LastChangeMonitor {

   private SpatialTable table;
   private String lastChangeQuery;

   LastChangeMonitor( SpatialTable table ) {
      this.table = table;

      // The LASTCHANGEQUERY node is optional. Without it, lastChangeQuery stays null.
      DataKey node = table.getConfiguration().getChild("LASTCHANGEQUERY");
      if( node != null )
         this.lastChangeQuery = node.getValue();
   }

}
