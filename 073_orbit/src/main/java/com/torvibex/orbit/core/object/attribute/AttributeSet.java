/*
 * Holds one row of attribute values for an attribute-set definition, identified by the definition
 * id and a row id, and reads those values back through the definition. Values live in a plain
 * Object array indexed like the definition. getObjectAt is the single read path: an index at or
 * past definition.size() is answered by the definition's meta values, an attribute with dynamic
 * values is evaluated through its parsed expression, and any other index comes from the array. The
 * typed getters, the name lookups, validate and convert all go through getObjectAt, so a change
 * there changes every read. The I_DataObject methods expose the two ids and the value array as
 * three properties.
 */
package com.torvibex.orbit.core.object.attribute;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * One row of attribute values of an attribute-set definition.
 * 
 * The row knows the id of its definition and its own set (row) id. Values are stored in the
 * index order of the definition: raw attributes first, then the function attributes once they
 * have been resolved by validate. Function and meta attributes are computed by getObjectAt.
 * 
 * @see com.torvibex.orbit.core.model.definition.AttributeSetDefinition
 */
public final class AttributeSet implements I_DataObject
{
   /**
    * Property descriptors are compared by identity in getPropertyValue and setPropertyValue, so
    * only these static instances are accepted; any other descriptor, even one with the same name,
    * gets PropertyNotFoundException.
    */
   private static final DataPropertyDefinition setDefinitionIdProperty =
      new DataPropertyDefinition( "SetDefinitionId", "d", "5", false );
   private static final DataPropertyDefinition setIdProperty =
      new DataPropertyDefinition( "SetId", "i", "5", false );
   private static final DataPropertyDefinition valueProperty =
      new DataPropertyDefinition( "Value", "v", "10", true );
   /**
    * The order of this array is the property order that getPropertyDefinitions reports.
    */
   private static final DataPropertyDefinition[] propertyDefinitions =
   {
      setDefinitionIdProperty, setIdProperty, valueProperty
   };

   /**
    * Only the id is kept, not the definition, so every method that interprets values by attribute
    * takes the definition as a parameter.
    */
   private long setDefinitionId;
   private long setId;
   /**
    * Never null: the constructor and setPropertyValue both replace null with an empty array, so
    * size, loops and getRawObject need no null check.
    */
   private Object[] values;

   /*----------------------------------------------------------------------------------------*/

   /**
    * Creates a row.
    * 
    * @param setDefinitionId Id of the attribute-set definition.
    * @param setId Id of the row.
    * @param values Values, kept as given (null for none).
    */
   public AttributeSet( long setDefinitionId, long setId, Object[] values )
   {
      // The values array is kept by reference, so later writes by the caller to that array show in
      // this row.
      this.setDefinitionId = setDefinitionId;
      this.setId = setId;
      // A null array becomes an empty one, which keeps the invariant on values.
      this.values = (values==null) ? new Object[ 0 ] : values;
   }

   /**
    * Creates a row for a definition.
    * 
    * @param definition Attribute-set definition.
    * @param setId Id of the row.
    * @param values Values in definition order.
    * @param check True to refuse values the definition does not accept.
    * 
    * @return New row.
    */
   public static AttributeSet create( AttributeSetDefinition definition, long setId, Object[] values, boolean check )
   {
      // With check false, any array is accepted as it is, even one longer than the definition.
      // With check true, the length is tested first, so the loop only calls definition.get for
      // indexes the definition has.
      if( check )
      {
         // For example, 5 values for 4 attributes throws here, while 3 values for 4 attributes
         // passes, and the missing fourth value then reads as null through getRawObject.
         if( values.length>definition.size() )
            throw new IllegalArgumentException( "AttributeSet : "+values.length+" values for "+definition.size()+" attributes of "+definition );
         for( int index=0; index<values.length; index++ )
            definition.get( index ).checkTypeCompatibility( values[ index ] );
      }
      return new AttributeSet( definition.getId(), setId, values );
   }

   /**
    * Creates a row holding the default value of each raw attribute.
    * 
    * @param definition Attribute-set definition.
    * @param setId Id of the row.
    * 
    * @return New row.
    */
   public static AttributeSet createDefault( AttributeSetDefinition definition, long setId )
   {
      // Only raw attributes get a slot, so a new row is getRawAttributeCount long until validate
      // or setRawObject grows it. This relies on raw attributes taking the first indexes of the
      // definition.
      Object[] values = new Object[ definition.getRawAttributeCount() ];
      for( int index=0; index<values.length; index++ )
         values[ index ] = definition.get( index ).getDefaultValue();
      return new AttributeSet( definition.getId(), setId, values );
   }

   /*----------------------------------------------------------------------------------------*/
   /* I_DataObject body                                                                      */
   /*----------------------------------------------------------------------------------------*/

   public static I_DataObject newDataObject( I_DataObjectInitializer initializer )
   {
      // Starts with both ids at 0 and an empty value array, then lets the initializer overwrite
      // whatever properties it carries.
      return initializer.setPropertyValues( new AttributeSet( 0L, 0L, null ) );
   }

   public final DataPropertyDefinitionList getPropertyDefinitions()
   {
      // A new list is built on each call around the shared static descriptor array.
      return new DataPropertyDefinitionList( 0, propertyDefinitions, null, null );
   }

   public final void getPropertyValue( DataPropertyDefinition property, I_PropertyValueSetter value ) throws PropertyNotFoundException
   {
      // Dispatch is by reference to the static descriptors, not by name.
      if( property==setDefinitionIdProperty )
         value.setLong( setDefinitionId );
      else if( property==setIdProperty )
         value.setLong( setId );
      else if( property==valueProperty )
      {
         // Mutable values travel as their primitive value.
         Object[] primitives = new Object[ values.length ];
         // The primitives go into a separate array, so the receiver never gets the row's own
         // values array.
         for( int index=0; index<values.length; index++ )
            primitives[ index ] = AttributeValue.getPrimitive( values[ index ] );
         value.setVariants( primitives );
      }
      else
         throw new PropertyNotFoundException( property );
   }

   public final void setPropertyValue( DataPropertyDefinition property, I_PropertyValueGetter value ) throws PropertyNotFoundException, InvalidPropertyValueException
   {
      // A null Value property gives an empty row; any other array is stored as getVariants returns
      // it, without checking it against a definition.
      if( property==setDefinitionIdProperty )
         setDefinitionId = value.getLong();
      else if( property==setIdProperty )
         setId = value.getLong();
      else if( property==valueProperty )
         values = value.isNull() ? new Object[ 0 ] : value.getVariants();
      else
         throw new PropertyNotFoundException( property );
   }

   /*----------------------------------------------------------------------------------------*/

   public final long getSetDefinitionId()
   {
      return setDefinitionId;
   }

   /**
    * Ties the row to another definition.
    * 
    * @param definition New definition.
    */
   public final void setSetDefinitionId( AttributeSetDefinition definition )
   {
      // Only the id changes; the stored values are not reordered, so they must already follow the
      // index order of the new definition.
      setDefinitionId = definition.getId();
   }

   /**
    * Returns the id of the row (also shown as the {RowId} meta-attribute).
    */
   public final long getSetId()
   {
      return setId;
   }

   /**
    * getRowId and setRowId read and write the same field as getSetId.
    */
   public final long getRowId()
   {
      return setId;
   }

   public final void setRowId( long rowId )
   {
      setId = rowId;
   }

   /**
    * Number of stored values.
    */
   public final int size()
   {
      // Counts stored slots, not attributes: a row made by createDefault has only the raw
      // attributes, and a row made by create may hold fewer values than the definition.
      return values.length;
   }

   public final int getSize()
   {
      return size();
   }

   /*----------------------------------------------------------------------------------------*/
   /* Stored values                                                                          */
   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns a stored value, null when the row holds no value at that index.
    */
   public final Object getRawObject( int index )
   {
      // An out-of-range index, negative included, gives null instead of throwing, so a row shorter
      // than its definition reads its missing attributes as null.
      if( index<0 || index>=values.length ) return null;
      return values[ index ];
   }

   /**
    * Returns the stored values themselves (not a copy).
    */
   public final Object[] getRawObjects()
   {
      // This is the internal array, so writes through it change the row; setRawObject may later
      // replace it with a larger array.
      return values;
   }

   /**
    * Stores a value without any check, growing the row if needed.
    */
   public final void setRawObject( int index, Object value )
   {
      // The array grows to exactly index+1 and the new slots in between stay null. For example, a
      // row of length 2 given setRawObject(4, x) becomes length 5, with indexes 2 and 3 null.
      if( index>=values.length )
      {
         Object[] grown = new Object[ index+1 ];
         System.arraycopy( values, 0, grown, 0, values.length );
         values = grown;
      }
      values[ index ] = value;
   }

   /**
    * Stores a value after checking it against the attribute definition.
    * 
    * @param definition Definition of the row.
    * @param index Index of the attribute.
    * @param value New value or null.
    */
   public final void setObject( AttributeSetDefinition definition, int index, Object value )
   {
      // The check runs before the store, so if it throws the row keeps its old value.
      definition.get( index ).checkTypeCompatibility( value );
      setRawObject( index, value );
   }

   /*----------------------------------------------------------------------------------------*/
   /* Values as seen through the definition                                                  */
   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the value of an attribute. Function attributes are evaluated with their
    * expression, meta-attributes are asked from the definition, others are the stored values.
    * 
    * @param object Object owning the row, or null.
    * @param definition Definition of the row.
    * @param attribute Attribute definition at index (meta-attributes included).
    * @param index Index of the attribute.
    * @param defaultValue Value returned when there is none.
    * 
    * @return Value or defaultValue.
    */
   public final Object getObjectAt( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, Object defaultValue )
   {
      Object value;

      // Any index at or beyond definition.size() counts as a meta-attribute; getObject passes
      // exactly size() for names that only find resolves.
      if( index>=definition.size() )
         value = AttributeSetDefinition.getMetaValue( object, definition, attribute, this );
      else if( attribute.hasDynamicValues() )
      {
         // Starts as null so that a failed or empty evaluation falls through to defaultValue.
         value = null;
         try
         {
            Expression expression = attribute.getParsedExpression();
            // The expression may return several results; only the first is used as the attribute
            // value.
            Object[] results = expression.evaluateAttribute( null, object, definition, this, attribute, index );
            if( results!=null && results.length>0 ) value = results[ 0 ];
         }
         catch( Exception e )
         {
            // The exception is logged and not rethrown, so a broken expression makes the read
            // return defaultValue instead of failing.
            Message.printError( "AttributeSet", e, "Unable to evaluate attribute '"+attribute.getName()+"'" );
         }
      }
      else
         value = getRawObject( index );

      // A stored null and a missing value look the same to the caller: both give defaultValue.
      return (value==null) ? defaultValue : value;
   }

   /**
    * Returns the value of an attribute found by name, or defaultValue if the name is unknown.
    */
   public final Object getObject( SpatialInformationObject object, AttributeSetDefinition definition, String name, Object defaultValue )
   {
      AttributeDefinition attribute;
      // indexOf covers the raw and function attributes; when it misses, find is tried, and a hit
      // there is given index size() so that getObjectAt takes the meta-attribute branch.
      int index = definition.indexOf( name );

      if( index<0 )
      {
         if( (attribute = definition.find( name ))==null ) return defaultValue;
         index = definition.size();
      }
      else
         attribute = definition.get( index );

      return getObjectAt( object, definition, attribute, index, defaultValue );
   }

   /**
    * Returns the values of all raw and function attributes.
    */
   public final Object[] getObjects( SpatialInformationObject object, AttributeSetDefinition definition )
   {
      // The result is exactly definition.size() long, so meta-attributes are never included;
      // missing values stay null because the default passed is null.
      Object[] result = new Object[ definition.size() ];
      for( int index=0; index<result.length; index++ )
         result[ index ] = getObjectAt( object, definition, definition.get( index ), index, null );
      return result;
   }

   private Object getTyped( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, int type, Object defaultValue )
   {
      // getObjectAt is called with a null default so that the conversion sees only a real value; a
      // null from either the read or the conversion falls back to the caller's default.
      Object value = AttributeValue.convert( getObjectAt( object, definition, attribute, index, null ), type, null );
      return (value==null) ? defaultValue : value;
   }

   public final boolean getBooleanAt( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, boolean defaultValue )
   {
      // The boolean default is boxed on the way in, and the result is cast back to Boolean and
      // unboxed; the other typed getters below follow the same pattern with their own type code.
      return (Boolean)getTyped( object, definition, attribute, index, AttributeTypes.BOOLEAN, defaultValue );
   }

   public final byte getInt1At( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, byte defaultValue )
   {
      return (Byte)getTyped( object, definition, attribute, index, AttributeTypes.INT1, defaultValue );
   }

   public final short getInt2At( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, short defaultValue )
   {
      return (Short)getTyped( object, definition, attribute, index, AttributeTypes.INT2, defaultValue );
   }

   public final int getInt4At( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, int defaultValue )
   {
      return (Integer)getTyped( object, definition, attribute, index, AttributeTypes.INT4, defaultValue );
   }

   public final long getInt8At( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, long defaultValue )
   {
      return (Long)getTyped( object, definition, attribute, index, AttributeTypes.INT8, defaultValue );
   }

   public final float getFloat4At( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, float defaultValue )
   {
      return (Float)getTyped( object, definition, attribute, index, AttributeTypes.FLOAT4, defaultValue );
   }

   public final double getFloat8At( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, double defaultValue )
   {
      return (Double)getTyped( object, definition, attribute, index, AttributeTypes.FLOAT8, defaultValue );
   }

   public final String getStringAt( SpatialInformationObject object, AttributeSetDefinition definition, AttributeDefinition attribute, int index, String defaultValue )
   {
      return (String)getTyped( object, definition, attribute, index, AttributeTypes.STRING, defaultValue );
   }

   /**
    * Returns an attribute found by name as a double, or defaultValue.
    */
   public final double getFloat8( SpatialInformationObject object, AttributeSetDefinition definition, String name, double defaultValue )
   {
      // Same lookup as getObject, including meta-attributes, with a null from the read or the
      // conversion giving defaultValue.
      Object value = AttributeValue.convert( getObject( object, definition, name, null ), AttributeTypes.FLOAT8, null );
      return (value==null) ? defaultValue : (Double)value;
   }

   /**
    * Returns an attribute found by name as a string, or defaultValue.
    */
   public final String getString( SpatialInformationObject object, AttributeSetDefinition definition, String name, String defaultValue )
   {
      // Same as getFloat8 but converting to a string.
      Object value = AttributeValue.convert( getObject( object, definition, name, null ), AttributeTypes.STRING, null );
      return (value==null) ? defaultValue : (String)value;
   }

   /**
    * Stores the current value of each function attribute, so that the row holds every value
    * of the definition (for a reader that cannot evaluate the functions).
    */
   public final void validate( SpatialInformationObject object, AttributeSetDefinition definition )
   {
      // Only function attributes are visited, from the raw count up to size(). For example, with 3
      // raw and 2 function attributes, indexes 3 and 4 are written and the row grows to 5 values
      // through setRawObject.
      for( int index=definition.getRawAttributeCount(); index<definition.size(); index++ )
         setRawObject( index, getObjectAt( object, definition, definition.get( index ), index, null ) );
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Tells whether the other row has the same ids and values.
    */
   public final boolean same( AttributeSet other )
   {
      // Both ids must match as well as the values, so two rows with identical values but different
      // row ids are not the same.
      if( other==null ) return false;
      if( other.setDefinitionId!=setDefinitionId || other.setId!=setId ) return false;
      // Length is compared before the loop, so a row holding only raw values never matches one
      // that validate has extended.
      if( other.values.length!=values.length ) return false;
      for( int index=0; index<values.length; index++ )
         if( !AttributeValue.sameValue( values[ index ], other.values[ index ] ) ) return false;
      return true;
   }

   /**
    * Tells whether two lists of rows are the same, row by row.
    */
   public static boolean sameLists( AttributeSet[] list1, AttributeSet[] list2 )
   {
      // Rows are compared by position, so the same rows in a different order do not match.
      if( list1.length!=list2.length ) return false;
      for( int index=0; index<list1.length; index++ )
         if( !list1[ index ].same( list2[ index ] ) ) return false;
      return true;
   }

   /**
    * Deep copy (mutable values are copied).
    */
   public final AttributeSet copy()
   {
      // The ids are carried over, and the values pass through AttributeValue.copyValues.
      return new AttributeSet( setDefinitionId, setId, AttributeValue.copyValues( values ) );
   }

   /*----------------------------------------------------------------------------------------*/
   /* Conversion between definitions                                                         */
   /*----------------------------------------------------------------------------------------*/

   /**
    * Copies into target the source values of the attributes both definitions have by name.
    * 
    * @param targetDefinition Definition of target.
    * @param target Row receiving the values.
    * @param sourceObject Object owning the source row, or null.
    * @param sourceDefinition Definition of source.
    * @param source Row giving the values.
    * @param convertTypes True to convert a value to the target type, false to skip values of
    *        another type.
    * @param overwrite True to replace values target already has, false to fill only its
    *        empty (null) values.
    */
   public static void convert( AttributeSetDefinition targetDefinition, AttributeSet target, SpatialInformationObject sourceObject,
         AttributeSetDefinition sourceDefinition, AttributeSet source, boolean convertTypes, boolean overwrite )
   {
      // Only the raw attributes of the target are filled; function attributes of the target are
      // left as they are. Attributes are matched by name through indexOf, so source
      // meta-attributes are never taken.
      for( int index=0; index<targetDefinition.getRawAttributeCount(); index++ )
      {
         AttributeDefinition attribute = targetDefinition.get( index );
         int sourceIndex = sourceDefinition.indexOf( attribute.getName() );
         if( sourceIndex<0 ) continue;
         // The skip happens before the source is read, so no expression is evaluated for a slot
         // that would not be written.
         if( !overwrite && target.getRawObject( index )!=null ) continue;

         // Reading through getObjectAt means a source function attribute gives its computed value,
         // not whatever is stored in that slot.
         Object value = source.getObjectAt( sourceObject, sourceDefinition, sourceDefinition.get( sourceIndex ), sourceIndex, null );
         if( !attribute.isTypeCompatible( value ) )
         {
            // With convertTypes false an incompatible value is dropped and the target keeps its
            // current value; with true, the target attribute's default is used when the conversion
            // gives nothing.
            if( !convertTypes ) continue;
            value = AttributeValue.convert( value, attribute.getType(), attribute.getDefaultValue() );
         }
         // The value passes through AttributeValue.copyValue before it is stored in the target.
         target.setRawObject( index, AttributeValue.copyValue( value ) );
      }
   }

   /**
    * Creates a row of targetDefinition from a source row, keeping its row id.
    * 
    * @see #convert(AttributeSetDefinition, AttributeSet, SpatialInformationObject, AttributeSetDefinition, AttributeSet, boolean, boolean)
    */
   public static AttributeSet convertToNew( AttributeSetDefinition targetDefinition, SpatialInformationObject sourceObject,
         AttributeSetDefinition sourceDefinition, AttributeSet source, boolean convertTypes, boolean overwrite )
   {
      // The target starts with the default values, so with overwrite false only attributes whose
      // default is null are filled from the source.
      AttributeSet target = createDefault( targetDefinition, source.getSetId() );
      convert( targetDefinition, target, sourceObject, sourceDefinition, source, convertTypes, overwrite );
      return target;
   }

   /**
    * Adds to targetObject a converted copy of every source row (local or joined) whose set has
    * a set of the same name in the target model.
    * 
    * @param targetModel Target model definition.
    * @param targetObject Object receiving the rows.
    * @param sourceDataSet Dataset of the source object (for joined sets), or null.
    * @param sourceModel Source model definition.
    * @param sourceObject Object giving the rows.
    * @param replace True to first remove the rows targetObject has for a matched set.
    */
   public static void copyAllAttributes( ModelDefinition targetModel, SpatialInformationObject targetObject,
         DataSet sourceDataSet, ModelDefinition sourceModel, SpatialInformationObject sourceObject, boolean replace ) throws Exception
   {
      // Sets are matched by name, so a source set without a same-named set in the target model is
      // skipped.
      for( int setIndex=0; setIndex<sourceModel.getAttributeSetCount(); setIndex++ )
      {
         AttributeSetDefinition sourceDefinition = sourceModel.getAttributeSet( setIndex );
         AttributeSetDefinition targetDefinition = targetModel.findAttributeSet( sourceDefinition.getName() );
         if( targetDefinition==null ) continue;

         AttributeSet[] sources = sourceObject.getAttributeSets( sourceDataSet, sourceModel, sourceDefinition );
         if( replace )
         {
            // The loop runs backwards so that removing a row does not shift the indexes still to
            // be visited. Rows are matched by target definition id.
            for( int index=targetObject.getAttributeSetCount()-1; index>=0; index-- )
               if( targetObject.getAttributeSetAt( index ).getSetDefinitionId()==targetDefinition.getId() )
                  targetObject.removeAttributeSet( index );
         }
         // Types are always converted and values always overwritten here, and each new row keeps
         // the source row id.
         for( AttributeSet source : sources )
            targetObject.addAttributeSet( convertToNew( targetDefinition, sourceObject, sourceDefinition, source, true, true ) );
      }
   }

   /*----------------------------------------------------------------------------------------*/

   @Override
   public final String toString()
   {
      StringBuilder str = new StringBuilder();
      // Values are printed with their own toString, separated by commas.
      str.append( "[AttributeSet:definition="+setDefinitionId+",id="+setId+",values=" );
      for( int index=0; index<values.length; index++ )
      {
         if( index>0 ) str.append( "," );
         str.append( values[ index ] );
      }
      str.append( "]" );
      return str.toString();
   }
}
