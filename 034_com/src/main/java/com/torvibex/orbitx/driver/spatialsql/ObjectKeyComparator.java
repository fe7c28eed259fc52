/*
 * Orders ObjectKey values column by column, the first differing position deciding, so that
 * ObjectKeyMap's TreeMap can find an existing key by its contents rather than by identity.
 */
package com.torvibex.orbitx.driver.spatialsql;

import java.util.Comparator;

/**
 * Compares to object keys.
 */
public final class ObjectKeyComparator implements Comparator<ObjectKey> {

   ObjectKeyComparator() {
   }

   /**
    * Compares two arrays of values.
    */
   @Override
   public final int compare( ObjectKey k0, ObjectKey k1 ) {
      Object[] d0 = k0.getValues();
      Object[] d1 = k1.getValues();

      // The loop runs over the first key's length only, so both keys must hold the same number of
      // values; ObjectKeyMap builds each key from the same list of columns.
      for( int i = 0; i < d0.length; i++ ) {
         Object v0 = d0[i];
         Object v1 = d1[i];
         int comp;

         // A null value sorts before any non-null value, and two nulls tie, so the comparison
         // moves on to the next column. For example, (null,5) sorts before (1,0).
         if( v0 == null ) {
            comp = v1 == null ? 0 : -1;
         }
         else if( v1 == null ) {
            comp = 1;
         }
         else if( v0 instanceof Boolean ) {
            comp = ((Boolean)v0).compareTo((Boolean)v1);
         }
         else if( v0 instanceof Byte ) {
            comp = ((Byte)v0).compareTo((Byte)v1);
         }
         else if( v0 instanceof Short ) {
            comp = ((Short)v0).compareTo((Short)v1);
         }
         else if( v0 instanceof Integer ) {
            comp = ((Integer)v0).compareTo((Integer)v1);
         }
         else if( v0 instanceof Long ) {
            comp = ((Long)v0).compareTo((Long)v1);
         }
         else if( v0 instanceof Float ) {
            comp =  ((Float)v0).compareTo((Float)v1);
         }
         else if( v0 instanceof Long ) {
            comp =  ((Long)v0).compareTo((Long)v1);
         }
         else if( v0 instanceof String ) {
            comp =  ((String)v0).compareTo((String)v1);
         }
         else {
            // Any other type is compared by its toString text.
            comp = v0.toString().compareTo(v1.toString());
         }

         // Only a difference ends the loop; equal values fall through to the next column, and keys
         // that are equal throughout return 0.
         if( comp != 0 )
            return comp;
      }

      return 0;
   }

}
