package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A fixed value for a non-spatial Orbit column.
 */
public final class FixedField {

   private String name;
   private Object value;

   public FixedField(String fieldName, Object value) {
      this.name = fieldName;
      this.value = value;
   }

   public final String getName() {
      return name;
   }

   public final Object getValue() {
      return value;
   }


   //--------------------- Utility methods -----------------------//

   /**
    * Adds restrictions to a SQL select statement.
    */
   public final void addRestriction( SpatialTable table, ArrayList<String> restrictions ) throws Exception {
      // A null value requires the column to be NULL. Any other value is formatted for its column,
      // as the attribute restrictions are, so text is quoted.
      if( value == null )
         restrictions.add( "(" + name + " IS NULL)" );
      else
         restrictions.add( "(" + name + "=" + SpatialDatabase.formatValue( value, table.getColumn(name) ) + ")");
   }

   /**
    * Adds setting to the insert statement.
    */
   public final void setInsertValue( ArrayList<String> names, ArrayList<Object> values ) {
      Message.print("FixedField","Setting fixed field '" + name + "' to '" + value + "'");
      // A null value adds no name or value to the insert lists.
      if( value != null )
         SpatialTable.setValue( names, values, name, value );
   }

}
