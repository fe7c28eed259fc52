package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeComparator;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.tool.connection.Column;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A collection of methods for building SQL conditions
 * from Orbit conditions.
 */
final class Conditions {

   /**
    * Builds a restriction from an array of values. Returns
    * the SQL condition.
    *
    * @param column Column to check on.
    * @param operator Operator on the values.
    * @param values The values.
    */
   private static String buildValueCondition( Column column, String operator, Object[] values ) throws Exception {

      //
      /// Check if an operator is valid and retreiev unaliased name
      //

      operator = AttributeFilter.checkOperator( operator );

      //
      /// Check if any string value contains wildcards
      //

      boolean hasWildcard = false;

      // Only character columns are scanned. A '%' or '?' in any value turns IN and NOT_IN into
      // LIKE tests and makes every other operator fail. Null entries are skipped here.
      if( column.isCharacter() ) {
         for( Object value : values ) {
            if( value != null ) {
               String str = value.toString();
               if( str.indexOf("%") >= 0 || str.indexOf("?") >= 0 ) {
                  hasWildcard = true;
                  break;
               }
            }
         }
      }

      //
      /// Check for null values
      //

      for( int i = 0; i < values.length; i++ ) {
         // Several values may not contain a null, whatever the operator. A single null value is
         // handled in addAttributeRestrictions instead.
         if( values[i] == null ) {
            throw new RuntimeException("Conditions : Cannot use null values"
               + " to limit column '" + column.getName() + "'");
         }
      }

      //
      /// For operator IN / NOT_IN
      //

      if( operator.equalsIgnoreCase("IN") || operator.equalsIgnoreCase("NOT_IN") ) {
         String not = operator.equalsIgnoreCase("NOT_IN") ? " NOT" : "";

         //
         //---------- If values have wildcards use LIKE ----------//
         //

         if( hasWildcard ) {
            // IN joins the LIKE terms with OR, and NOT_IN joins the NOT LIKE terms with AND. For
            // example, IN with A and B (the formatted values) gives "((col LIKE A) OR (col LIKE
            // B))".
            String combinerOp = operator.equalsIgnoreCase("NOT_IN") ? "AND" : "OR";

            StringBuilder sb = new StringBuilder("(");

            for( int i = 0; i < values.length; i++ ) {
               if( i > 0 )
                  sb.append(" " + combinerOp + " ");

               sb.append("(" + column.getName() + not + " LIKE "
                  + SpatialDatabase.formatValue(values[i],column) + ")");
            }

            sb.append(")");

            return sb.toString();
         }

         //
         //---------- If no wildcards use IN ----------//
         //

         else {
            // For example, NOT_IN with 1, 2 and 3 gives "(col NOT IN (1,2,3))", with each value
            // passed through formatValue.
            StringBuilder sb = new StringBuilder("("
               + column.getName() + not + " IN (");

            for( int i = 0; i < values.length; i++ ) {
               if( i > 0 )
                  sb.append(",");

               sb.append( SpatialDatabase.formatValue(values[i],column) );
            }

            sb.append("))");

            return sb.toString();
         }
      }

      //
      /// For any other operator only allow comparable values
      //

      else if( hasWildcard ) {
         throw new RuntimeException("Conditions : Operator '" + operator
            + "' cannot use wildcards to limit column '" + column.getName() + "'");
      }

      //
      /// Find out smallest and greatest value
      // that is then used to build the condition
      //

      else {
         // The sort works on a copy so the caller's array keeps its order. Only the extremes
         // matter: "<" and "<=" use the smallest value, ">" and ">=" the greatest. For {5,2,9},
         // "<" gives "(col<2)" and ">=" gives "(col>=9)".
         values = values.clone();
         Arrays.sort( values, new AttributeComparator() );

         // The values array must be non-empty here, or index 0 fails. The only caller in this
         // class passes two or more values.
         String smallestStr = SpatialDatabase.formatValue( values[0], column);
         String greatestStr = SpatialDatabase.formatValue( values[values.length-1], column);

         if( operator.equalsIgnoreCase("<") ) {
            return "(" + column.getName() + "<" + smallestStr + ")";
         }
         else if( operator.equalsIgnoreCase("<=") ) {
            return "(" + column.getName() + "<=" + smallestStr + ")";
         }
         else if( operator.equalsIgnoreCase(">") ) {
            return "(" + column.getName() + ">" + greatestStr + ")";
         }
         else if( operator.equalsIgnoreCase(">=") ) {
            return "(" + column.getName() + ">=" + greatestStr + ")";
         }
         else {
            // Any operator that checkOperator accepts but that is not IN, NOT_IN, <, <=, > or >=
            // ends here.
            throw new RuntimeException("Conditions : Unknown operator '"
               + operator +  "' for column '" + column.getName() + "'");
         }
      }
   }

   /**
    * Builds a list of conditions from a list of Orbit attribute restrictions.
    *
    * @param table Table.
    * @param query Attribute query.
    * @param conditions List where conditions will be added.
    */
   static void addAttributeRestrictions( SpatialTable table, AttributeRestriction query, ArrayList<String> conditions ) throws Exception {
      // A null restriction adds no conditions.
      if( query == null )
         return;

      for( int i = 0; i < query.getRestrictionCount(); i++ ) {
         String cond;

         AttributeRestrictionItem item = query.getRestriction(i);
         Column column = table.getColumn( item.getAttributeName() );

         //
         /// Check if allowed values exist
         //

         Object[] values = item.getAllowedValues();
         // An empty value list is rejected, so no condition that matches nothing is ever built.
         if( values.length == 0 )
            throw new RuntimeException("Conditions : Cannot limit column '"
               + column.getName() + "' to no values");

         //
         /// Only single allowed value
         //

         else if( values.length == 1 ) {
            // A single value is handled here rather than in buildValueCondition, so that null can
            // map to IS NULL or IS NOT NULL.
            String operator = item.getOperator();

            //
            //---------- Check wildcards ----------//
            //

            Object val = values[0];
            operator = AttributeFilter.checkOperator( operator );

            boolean hasWildcard = false;
            // The wildcard test runs on the raw value, before formatValue changes it.
            if( column.isCharacter() && val != null ) {
               String str = val.toString();
               if( str.indexOf("%") >= 0 || str.indexOf("?") >= 0 ) {
                  hasWildcard = true;
               }
            }

            //
            /// Format non-null values
            //

            if( val != null )
               val = SpatialDatabase.formatValue(val ,column);

            //
            //---------- Condition for a single allowed value ----------//
            //

            //
            //---------- Build String and avoid unknown Ops and NULL values ----------//
            //

            if( operator.equalsIgnoreCase("IN") ) {
               // A null value becomes IS NULL, because "= NULL" never matches in SQL.
               if( val == null )
                  cond = "(" + column.getName() + " IS NULL)";
               else if( hasWildcard )
                  cond = "(" + column.getName() + " LIKE " + val + ")";
               else
                  cond = "(" + column.getName() + "=" + val + ")";
            }
            else if( operator.equalsIgnoreCase("NOT_IN") ) {
               if( val == null )
                  cond = "(" + column.getName() + " IS NOT NULL)";
               else if( hasWildcard )
                  cond = "(" + column.getName() + " NOT LIKE " + val + ")";
               else
                  cond = "(" + column.getName() + "!=" + val + ")";
            }
            else {
               // Range operators accept neither null nor wildcard values.
               if( val == null ) {
                  throw new RuntimeException("Conditions : Operator '" + operator
                     + "' cannot use null values to limit column '" + column.getName()
                     + "'");
               }
               else if( hasWildcard ) {
                  throw new RuntimeException("Conditions : Operator '" + operator
                     + "' cannot use wildcards '" + val
                     + "' to limit column '" + column.getName() + "'");
               }

               if( operator.equalsIgnoreCase("<") ) {
                  cond = "(" + column.getName() + "<" + val+ ")";
               }
               else if( operator.equalsIgnoreCase("<=") ) {
                  cond = "(" + column.getName() + "<=" + val+ ")";
               }
               else if( operator.equalsIgnoreCase(">") ) {
                  cond = "(" + column.getName() + ">" + val+ ")";
               }
               else if( operator.equalsIgnoreCase(">=") ) {
                  cond = "(" + column.getName() + ">=" + val+ ")";
               }
               else {
                  throw new RuntimeException("Conditions : Unknown operator '"
                     + operator +  "' for column '" + column.getName() + "'");
               }
            }
         }

         //
         /// More than one value
         //

         else {
            String operator = item.getOperator();
            // Two or more values are handled by buildValueCondition.
            cond = buildValueCondition( column, operator, values );
         }

         // Each restriction item adds exactly one condition to the list.
         conditions.add(cond);
      }
   }

   /**
    * Adds a object id restrictions to a list.
    *
    * @param table The table.
    * @param oiQuery The objectid query.
    * @param conditions List where restrictions are added.
    *
    * @return TRUE if a valid statement could be created.
    */
   static boolean addObjectIdRestrictions( SpatialTable table, ObjectIdRestriction oiQuery, ArrayList<String> conditions ) throws Exception {
      // A null restriction adds nothing and counts as valid.
      if( oiQuery == null )
         return true;

      // Only type 0 carries explicit object ids. Every other type adds nothing and returns false.
      if( oiQuery.getType() == ObjectIdRestriction.TYPE_LIST ) {
         long[] objectIds = oiQuery.getObjectIds();

         //
         /// Check if any objects exist
         //

         if( objectIds.length == 0 ) {
            // An empty id list is rejected instead of producing a condition that matches nothing.
            throw new RuntimeException("Conditions : Cannot limit the object"
               + " search to zero object identifiers");
         }

         //
         /// Exactly one object
         //

         else if( objectIds.length == 1 ) {
            conditions.add( table.getObjectIdRestriction(objectIds[0]) );
         }

         //
         /// Multiple objects
         //

         else {
            // Several ids are joined with OR. For ids 4 and 7 the result is "(R4 OR R7)", where
            // each R is table.getObjectIdRestriction for that id.
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for( int i = 0; i < objectIds.length; i++ ) {
               if( i > 0 )
                  sb.append( " OR " );

               sb.append( table.getObjectIdRestriction(objectIds[i]) );
            }
            sb.append(")");

            conditions.add( sb.toString() );
         }
      }

      //
      /// Invalid restrictions
      //

      else if( oiQuery.getType() == ObjectIdRestriction.TYPE_THINNING ) {
         return false;
      }
      else {
         return false;
      }

      return true;
   }

   /**
    * The Conditions class is not instanceable. It has only
    * static methods.
    */
   private Conditions() {
   }

}
