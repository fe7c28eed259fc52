package com.torvibex.orbitx.driver.spatialsql;

/**
 * A objectId stored in the database.
 */
final class ObjectKey {

   private Object[] values;

   /**
    * The array is stored without copying. Changing its contents later changes how this key sorts
    * inside ObjectKeyMap's TreeMap.
    */
   ObjectKey( Object[] values ) {
      this.values = values;
   }

   /**
    * Rertieves the key values.
    *
    * @return Key values.
    */
   final Object[] getValues() {
      return values;
   }

   /**
    * Formats the key as a string.
    *
    * @return Formatted key.
    */
   @Override
   public final String toString() {
      // Null values print as "null".
      StringBuilder sb = new StringBuilder();
      sb.append( "[ObjectKey:key=(");
      for( int i = 0; i < values.length; i++ ) {
         if( i > 0 )
            sb.append(",");
         sb.append(values[i]);
      }
      sb.append( ")");
      return sb.toString();
   }

}
