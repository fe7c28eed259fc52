/*
 * Streams the rows of one SQL query as a series of Model blocks of up to 250 objects each. The
 * constructor runs the query at once. Each nextBlock call reads rows through ObjectReader until a
 * block is full or the result set runs out. rewind closes the query and runs it again, and close
 * releases it. Every public method that touches the result set, the exhausted flag or the row
 * counter synchronizes on one lock.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads a set of spatial objects from the table
 * in blocks.
 */
final class QueryIterator implements ModelIterator {

   private SpatialTable table;
   private String query;
   private SpatialBounds bounds;
   private boolean readSpatial;
   private boolean readAttributes;
   private boolean[] readAttributeFlags;

   private ModelDefinition modelDefinition;
   private ResultSet resultSet;
   /**
    * This is set once resultSet.next() returns false, and from then on nextBlock returns null
    * without reading the result set again.
    */
   private boolean exhausted;
   /**
    * This counts every row fetched, including rows dropped for lying outside the bounds. rewind
    * does not reset it, so the total in close covers every pass.
    */
   private int rowCount;

   private Object lock = new Object();

   QueryIterator( SpatialTable table, String query, SpatialBounds bounds, boolean readSpatial,
      boolean readAttributes, boolean[] readFlags ) throws Exception {
      this.table = table;
      this.query = query;
      this.bounds = bounds;
      this.readSpatial = readSpatial;
      this.readAttributes = readAttributes;
      this.readAttributeFlags = readFlags;

      modelDefinition = this.table.getModelDefinition();
      // Query errors propagate out of the constructor, so no iterator is created for a query that
      // fails.
      resultSet = this.table.executeQuery(this.query, 250);
      exhausted = false;
   }

   /**
    * Returns the model definition.
    *
    * @return Model definition.
    */
   public final ModelDefinition getModelDefinition() {
      return modelDefinition;
   }

   /**
    * Always return -1.
    */
   public final int getBlockCount() {
      return -1;
   }

   public final Model nextBlock() throws Exception {
      synchronized(lock) {
         if( exhausted )
            return null;

         //
         //---------- Read objects ----------//
         //

         MInteger p = new MInteger(0);
         AttributeSetDefinition attrDef = table.getAttributeDefinitions();
         // A block can hold fewer objects than the rows it read, because readObject returns null
         // for objects outside the bounds. For example, 250 rows that all fall outside the bounds
         // give an empty Model, not null, while more rows may remain.
         InsertOrderObjectList ioo = new InsertOrderObjectList(new ArrayList<SpatialInformationObject>(100));
         for( int i = 0; i < 250; i++ ) {
            if( !resultSet.next() ) {
               exhausted = true;
               break;
            }

            rowCount++;
            if( rowCount % 10000 == 0 )
               Message.print("QueryIterator","Fetched " + rowCount + " rows");

            // One MInteger serves every row, because readObject resets it to column 1 before each
            // read.
            SpatialInformationObject so = ObjectReader.readObject(table,resultSet,p,readSpatial,bounds,readAttributes,attrDef,readAttributeFlags);

            if( so != null ) {
               ioo.addNewObject(so);
            }
         }

         return new Model(modelDefinition,ioo,null);
      }
   }

   public final void rewind() {
      synchronized(lock) {
         if( resultSet != null ) {
            try {
               table.closeQuery(resultSet);
            }
            catch( Exception e ) {
               Message.printError("QueryIterator", e,"Error while closing query");
            }
         }
         // The field is cleared before the query is run again, so a failed executeQuery does not
         // leave the old, already closed result set in place.
         resultSet = null;
         try {
            resultSet = table.executeQuery(query,250);
         }
         catch( Exception e ) {
            // An error while closing is only logged, but an error while running the query again is
            // rethrown unchecked, since rewind declares no checked exceptions.
            throw new RuntimeException("QueryIterator : Nested error during rewind",e);
         }
         exhausted = false;
      }
   }

   /**
    * Disposes the iterator and closes the query.
    */
   @Override
   public final void close() {
      synchronized(lock) {
         if( resultSet != null ) {
            try {
               table.closeQuery(resultSet);
            }
            catch( Exception e ) {
               Message.printError("QueryIterator", e,"Error while closing query");
            }
         }
         // Once the field is cleared, a second close skips closeQuery and only logs the row count
         // again.
         resultSet = null;
         Message.print("QueryIterator","Read " + rowCount + " objects");
      }
   }
}
