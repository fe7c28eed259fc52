package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.tool.Strings;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A list of fixed non-spatial Orbit attributes.
 */
public final class FixedFieldList {

   private FixedField[] fields;

   public FixedFieldList( FixedField[] fields ) {
      this.fields = fields;
   }

   public final FixedField[] getList() {
      return fields;
   }

   //--------------------- Utility methods ---------------------//

   /**
    * Parses fixed settings from Orbit configuration file.
    */
   static FixedFieldList parseFields( SpatialTable table, String fieldStr ) {
      //
      //---------- Parse field string ----------//
      //

      if( fieldStr.length() == 0 )
         return new FixedFieldList( new FixedField[0] );

      // The format is "name:value;name:value", with spaces trimmed around both parts. For example,
      // "STATUS: 1; KIND:<null>" gives STATUS=1 and KIND=null. An empty string gives no fields.
      String[] fieldArr = Strings.split(fieldStr,";");
      ArrayList<FixedField> list = new ArrayList<FixedField>();
      for( String f : fieldArr ) {
         // Every entry must contain ':'. Without it, indexOf returns -1 and substring(0,-1) throws
         // StringIndexOutOfBoundsException.
         int ix = f.indexOf(":");
         String fieldName = f.substring(0,ix).trim();
         String fieldValue = f.substring(ix+1).trim();

         Message.print("FixedFieldList","Adding fixed field '" + fieldName + "', value '" + fieldValue + "'");

         // The marker "<null>" is matched case-insensitively and means SQL NULL.
         if( fieldValue.equalsIgnoreCase("<null>") )
            fieldValue = null;

         // The name must match a column of the table, or parsing stops with an exception.
         Column column = table.findColumn(fieldName);
         if( column == null ) {
            throw new RuntimeException("FixedFieldList : Unable to find fixed field '"
               + fieldName + "' in table '" + table.getTableName() + "'");
         }

         Object value;

         // Integer columns parse the text with new Integer, which throws NumberFormatException on
         // non-numeric text. Columns of any other non-character type keep the text and log a
         // warning.
         if( fieldValue == null )
            value = null;
         else if( column.isNumericInteger() )
            value = new Integer( fieldValue );
         else if( column.isCharacter() )
            value = fieldValue;
         else {
            Message.printWarning("FixedFieldList","The SQL type of fixed field '"
               + column + "' is neither Integer or Character");
            value = fieldValue;
         }

         // The field is stored under the name as written in the configuration.
         list.add(new FixedField(fieldName,value));
      }

      return new FixedFieldList( list.toArray( new FixedField[0] ) );
   }

   //------------------ Process methods -----------------------//

   /**
    * Adds all restrictions to a SQL select statement.
    * @param table The table of the fields.
    * @param restrictions Restrictions.
    */
   public final void addRestrictions( SpatialTable table, ArrayList<String> restrictions ) throws Exception {
     for( FixedField field : fields ) {
        field.addRestriction(table, restrictions);
     }
   }

   /**
    * Sets all insert values on their current positions.
    *
    * @param names An array where the attribute name
    *              will be appended to.
    * @param values A list where the attribute value
    *              will be appended to.
    */
   public final void setInsertValues( ArrayList<String> names, ArrayList<Object> values ) {
      Message.print("FixedFieldList","Setting " + fields.length + " fixed fields");
      for( FixedField field : fields ) {
         field.setInsertValue(names,values);
      }
   }

}
