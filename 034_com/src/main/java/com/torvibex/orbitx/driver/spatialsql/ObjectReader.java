package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.ResultSet;

/**
 * Reads an object from a database ResultSet.
 */
final class ObjectReader {

   /**
    * Reads out a spatial object. If <I>bounds</I> is not <I>null</I>,
    * the spatial object is not <I>null</I> and does not overlap the
    * extent then <I>null</I> is returned.
    *
    * @param table SpatialTable.
    * @param resultSet ResultSet from a SQL query.
    * @param p Current column index.
    * @param readSpatialPart Whether the spatial part should be read.
    * @param bounds Extent or <I>null</I>.
    *
    * @return SpatialObject or <I>null</I> if the spatial object does
    *         not overlap the search extent.
    */
   static SpatialInformationObject readObject( SpatialTable table, ResultSet resultSet,
      MInteger p, boolean readSpatialPart, SpatialBounds bounds, boolean readAttributes,
      AttributeSetDefinition attrDef, boolean[] readFlags ) throws Exception {

      //
      //---------- Read object id ----------//
      //

      if( p == null )
         p = new MInteger(0);
      // p is reset to column 1 for every row. Object id columns come first, then the flagged
      // attributes, then the spatial part, so the select list must follow that order.
      p.set(1);
      long objectId = table.readObjectId(resultSet,p);

      //
      //---------- Read Attributes ----------//
      //

      AttributeSet[] attrSets;
      if( !readAttributes ) {
         attrSets = null;
      }
      else {
         Object[] values = new Object[ attrDef.size() ];
         for( int i = 0; i < values.length; i++ ) {
            // Only flagged attributes occupy a result column and advance p. Unflagged entries stay
            // null.
            if( readFlags[i] ) {
               values[i] = OrbitSQL.readAttribute(table.getDatabase().getConnection(), resultSet,p.get(),attrDef.get(i));
               // Trailing whitespace is stripped from string values, such as the padding of
               // fixed-width character columns.
               if( values[i] instanceof String )
                  values[i] = Strings.rtrim(values[i].toString());
               p.increase();
            }
         }
         attrSets = new AttributeSet[]{ AttributeSet.create(attrDef,objectId,values,true) };
      }

      //
      //---------- Read Spatial Object ----------//
      //

      SpatialObject so;

      if( !readSpatialPart ) {
         so = null;
      }
      else {
         // A failed spatial read is logged, and the object is kept without a spatial part instead
         // of aborting the query.
         try {
            so = table.getSpatialPlugin().readSpatialObject(resultSet,p);
         }
         catch( Exception e ) {
            so = null;
            Message.printError("ObjectReader",e,"Error while reading spatial object");
         }

         //
         /// Skip objects outside the bounds
         //

         if( bounds != null && so != null && !so.hasOverlap(bounds) ) {
            return null;
         }
      }

      //
      //---------- Construct object ----------//
      //

      SpatialInformationObject si = new SpatialInformationObject( objectId,so,attrSets );

      return si;
   }

   /**
    * The object reader is not instanceable.
    * It has only static methods.
    */
   private ObjectReader() {
   }

}
