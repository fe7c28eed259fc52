package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Maps database keys to long object ids.
 */
final class ObjectKeyMap {

   private String name;
   private String[] columns;
   private long firstObjectId;
   /**
    * The two collections are inverses: keys.get(id - firstObjectId) is the key that was mapped to
    * id.
    */
   private TreeMap<ObjectKey,Long> objectIdsByKey;
   private ArrayList<ObjectKey> keys;
   private ObjectKeyComparator comparator;
   /**
    * All map access goes through this lock, so each key receives one id even when several threads
    * read rows.
    */
   private Object lock = new Object();

   ObjectKeyMap(String rowsource, String[] keys) {
      name = rowsource;
      this.columns = keys;

      // Ids start at 1 and rise by one for each new key, in the order keys are first seen.
      firstObjectId = 1;
      comparator = new ObjectKeyComparator();
      objectIdsByKey = new TreeMap<ObjectKey,Long>(comparator);
      this.keys = new ArrayList<ObjectKey>(1000);
   }

   //-------------------- Utility Methods -------------------------------//

   /**
    * Reads a objectId from a database row. Creates a new
    * objectId if nessecary.
    *
    * @param resultSet ResultSet from a SQL query.
    * @param p Index that indicates the column that contains
    *          the objectId.
    *
    * @return objectId.
    */
   final long readObjectId( ResultSet resultSet, MInteger p ) throws Exception {
      Object[] values = new Object[columns.length];

      for( int i = 0; i < values.length; i++ ) {
         // This reads columns.length consecutive result columns starting at p, then leaves p on
         // the next column. For example, with p=1 and two key columns it reads columns 1 and 2 and
         // sets p to 3.
         values[i] = resultSet.getObject(p.get());
         p.increase();
      }

      return mapKey( values );
   }

   /**
    * Generates a unique objectId for a given set of keys.
    *
    * @param keys Key values.
    *
    * @return Generated objectId.
    */
   private long mapKey( Object[] keys ) {
      synchronized(lock) {
         ObjectKey k = new ObjectKey(keys);
         Long oi = objectIdsByKey.get(k);

         if( oi != null )
            return oi.longValue();
         else {
            // For example, with firstObjectId 1 and three keys already mapped, the new id is 4.
            // Ids are never removed, so memory grows with every distinct key seen.
            long objectId = firstObjectId + this.keys.size();
            objectIdsByKey.put( k, new Long(objectId) );
            this.keys.add(k);

            if( this.keys.size() % 10000 == 0 )
               Message.print("ObjectKeyMap","Mapped " + this.keys.size() + " object ids of '" + name + "'");

            return objectId;
         }
      }
   }

   /**
    * Retrieves the attribute values from a given unique
    * objectId.
    */
   private Object[] getKeyValues(long objectId) {
      synchronized(lock) {
         int ix = (int)(objectId-firstObjectId);

         // Only ids issued by mapKey pass this check. The upper bound shown in the message is
         // exclusive.
         if( ix < 0 || ix >= keys.size() ) {
            throw new RuntimeException("ObjectKeyMap : Invalid ObjectId " + objectId
               + " for range " + firstObjectId + ".." + (firstObjectId+keys.size()));
         }

         ObjectKey k = keys.get(ix);
         return k.getValues();
      }
   }

   /**
    * Retrieves key column names.
    *
    * @param columnNames List where names are added.
    */
   final void addColumnNames( ArrayList<String> columnNames ) {
      for( int i = 0; i < columns.length; i++ )
         columnNames.add(columns[i]);
   }

   /**
    * Builds a SQL restriction for a given objectId and
    * the key columns.
    *
    * @param table Table.
    * @param objectId objectId.
    *
    * @return Restriction that can be added to a SELECT or UPDATE
    * statement.
    */
   final String buildKeyRestriction( SpatialTable table, long objectId ) throws Exception {
      Object[] values = getKeyValues( objectId );
      StringBuilder sb = new StringBuilder();

      for( int i = 0; i < values.length; i++ ) {
         if( i > 0 )
            sb.append(" AND ");
         // Each key column becomes "(col=value)", joined with AND and no outer parentheses. For
         // example, two columns give "(A=1) AND (B=2)", with the values shown already formatted.
         sb.append("(" + columns[i] + "=" + SpatialDatabase.formatValue(values[i],table.getColumn(columns[i])) + ")");
      }

      return sb.toString();
   }

}
