package com.torvibex.orbitx.driver.spatialsql;

import java.util.ArrayList;

/**
 * A fixed search condition for Spatial SQL.
 */
public final class FixedCondition {

   private String condition;

   /**
    * cond must not be null, because addRestriction calls startsWith on it.
    */
   public FixedCondition( String cond ) {
      condition = cond;
   }


   public final String getCondition() {
      return condition;
   }

   //--------------------- Utility methods ----------------------//

   /**
    * Adds restrictions to a SQL select statement.
    */
   public final void addRestriction( ArrayList<String> restrictions ) {
      // The text is wrapped in parentheses unless it already starts with "(" and ends with ")".
      // This keeps it grouped when it is joined with other conditions.
      boolean isSurrounded = condition.startsWith("(") && condition.endsWith(")");

      if( isSurrounded )
         restrictions.add( condition );
      else
         restrictions.add( "(" + condition + ")" );
   }

}
