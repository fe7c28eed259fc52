package com.torvibex.orbit.core.model.definition;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribute-set definitions, i.e. array of attribute definitions.
 * 
 * An attribute-set can have several instances, each instance storing all its attribute
 * values in an attribute-set file.
 * 
 * When used in a data-driver, attribute-set is often referred as an attribute table (or simply
 * table).
 * 
 * A vector-object has a link to an instance of attribute-set. 
 * The attribute-set has an id, used as a key to read/write attributes in attribute-set file.
 * Default id, name and attributes.
 * 
 * Each data-driver has default attribute-sets, of type "Attributes", "GraphicAttributes", 
 * "FormatAttributes" and "DriverAttributes".
 * 
 * @see com.torvibex.orbit.core.model.definition.AttributeDefinition
 * 
 **/ 
public final class AttributeSetDefinition implements I_DataObject
{	
	/**
	 * Default name used by graphic drivers.
	 */
    public static final String DEFAULT_ATTRIBUTESET_NAME = "Attributes";
	/**
	 * Default id used by graphic drivers.
	 */
	public static final long DEFAULT_ATTRIBUTESET_ID = Numbers.intToLong(1);
	
	/**
	 * Default name of graphic attributes
	 */
	public static final String DEFAULT_GRAPHIC_ATTRIBUTESET_NAME = "GraphicAttributes";
	/**
	 * Default id of graphic attributes
	 */
	public static final long DEFAULT_GRAPHIC_ATTRIBUTESET_ID = Numbers.intToLong(11);
	
	/**
	 * Default name of format attributes
	 */
	public static final String DEFAULT_FORMAT_ATTRIBUTESET_NAME = "FormatAttributes";
	/**
	 * Default id of format attributes
	 */
	public static final long DEFAULT_FORMAT_ATTRIBUTESET_ID = Numbers.intToLong(21);
	
	/**
	 * Default name of driver attributes
	 */
	public static final String DEFAULT_DRIVER_ATTRIBUTESET_NAME = "DriverAttributes";
	/**
	 * Default id of driver attributes
	 */
	public static final long DEFAULT_DRIVER_ATTRIBUTESET_ID = Numbers.intToLong(31);


   
   /*----------------------------------------------------------------------------------------*/

   private static final DataPropertyDefinition idDefinition =
      new DataPropertyDefinition( "Id", "i", "5", false );
   private static final DataPropertyDefinition nameDefinition =
      new DataPropertyDefinition( "Name", "n", "9", false );
   private static final DataPropertyDefinition userNameDefinition =
      new DataPropertyDefinition( "UserName", "u", "9", false );
   private static final DataPropertyDefinition descriptionDefinition =
      new DataPropertyDefinition( "Description", "d", "9", false );
   private static final DataPropertyDefinition userDescriptionDefinition =
         new DataPropertyDefinition( "UserDescription", "ud", "9", false );
   private static final DataPropertyDefinition attributeDefinition =
      new DataPropertyDefinition( "Attribute", "ad", AttributeDefinition.class.getName(), true );
   private static final DataPropertyDefinition functionAttributeDefinition =
      new DataPropertyDefinition( "FunctionAttribute", "fad", AttributeDefinition.class.getName(), true );
   private static final DataPropertyDefinition shouldHaveAttributeSetsDefinition =
      new DataPropertyDefinition( "ShouldHaveAttributeSets", "s", "1", false );

   /**
    * Attribute and FunctionAttribute are handled as object arrays in get/setPropertyValue. The
    * other entries are single values.
    */
   private static final DataPropertyDefinition[] propertyDefinitions =
   {
      idDefinition,
      nameDefinition,
      userNameDefinition,
      descriptionDefinition,
      userDescriptionDefinition,
      attributeDefinition,
      functionAttributeDefinition,
      shouldHaveAttributeSetsDefinition
   };
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Default "RowId" meta-attribute.
    * 
    * @see #getMetaValue( com.torvibex.orbit.core.object.SpatialInformationObject, com.torvibex.orbit.core.model.definition.AttributeSetDefinition, AttributeDefinition, com.torvibex.orbit.core.object.attribute.AttributeSet )
    */
   private static final AttributeDefinition rowIdAttribute =
      new AttributeDefinition( "{RowId}", null, 5, null );
   
   /**
    * A single static array shared by every instance. getMetaAttributes hands out this same array,
    * so writing into it changes every attribute-set.
    */
   private static final AttributeDefinition[] metaAttributes =
   {
      rowIdAttribute
   };

   private long id;
   private String name;
   private String userName;
   private String description;
   private String userDescription;
   /**
    * Combined index space: raw attributes first, then function attributes, then meta-attributes
    * when requested. With 3 raw and 2 function attributes, indexes 0-2 are raw, 3-4 are function
    * and 5 is {RowId}.
    */
   private ArrayList<AttributeDefinition> attributes;
   private ArrayList<AttributeDefinition> functionAttributes;
   private boolean shouldHaveAttributeSets;
   
    
   /*----------------------------------------------------------------------------------------*/

   /**
    * Creates defaults attribute-set.
    * 
    * @param id Id
    * @param name Name
    */
   public AttributeSetDefinition( long id, String name )
   {
   	  // setName rejects a null or empty name. Both lists start empty, and sets are usable for
   	  // vector-object attributes by default.
   	  setId( id );
     setName( name );
     attributes = new ArrayList<AttributeDefinition>();
     functionAttributes = new ArrayList<AttributeDefinition>();
     shouldHaveAttributeSets = true;
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Creates an attribute-set definition and adds several attributes to it.
    * 
    * @param id Id
    * @param name Name
    * @param description Description or null.
    * @param attributes List of attribute definitions.
    * 
    * @return Attribute-set definition instance.
    */
   public static AttributeSetDefinition create( long id, String name, String description, List<AttributeDefinition> attributes )
   {
      // Each attribute goes through add. A null entry or a duplicate name, ignoring case, throws
      // IllegalArgumentException and no definition is returned.
      AttributeSetDefinition attributeSetDefinition;
      
      attributeSetDefinition = new AttributeSetDefinition( id, name );
      if( description!=null )
         attributeSetDefinition.setDescription( description );
      if( attributes!=null )
         for( AttributeDefinition attribute : attributes ) attributeSetDefinition.add( attribute );

      return attributeSetDefinition;
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Creates an attribute-set definition and adds several attributes to it.
    * 
    * @param id Id
    * @param name Name
    * @param description Description or null.
    * @param attributes Array of attribute definitions.
    * 
    * @return Attribute-set definition instance.
    */
   public static AttributeSetDefinition create2( long id, String name, String description, AttributeDefinition[] attributes )
   {
      // Same as create but takes an array. A null array simply yields a set with no attributes.
      AttributeSetDefinition attributeSetDefinition;
      
      attributeSetDefinition = new AttributeSetDefinition( id, name );
      if( description!=null )
         attributeSetDefinition.setDescription( description );
      if( attributes!=null )
         for( AttributeDefinition attribute : attributes ) attributeSetDefinition.add( attribute );

      return attributeSetDefinition;
   }
   
   /*----------------------------------------------------------------------------------------*/
   /* I_DataObject body                                                                      */
   /*----------------------------------------------------------------------------------------*/

   /**
    * Creates a new object. This method is invoked by the reflection mechanism of the 
    * data-object sub-system.
    * 
    * @return New object instance.
    */
   public static I_DataObject newDataObject( I_DataObjectInitializer initializer )
   {
   	  // Placeholder id and name that pass the constructor. The initializer then applies the stored
   	  // property values.
   	  return initializer.setPropertyValues( new AttributeSetDefinition( DEFAULT_ATTRIBUTESET_ID, DEFAULT_ATTRIBUTESET_NAME ) );
   }
   
   public final DataPropertyDefinitionList getPropertyDefinitions()
   {
      return new DataPropertyDefinitionList( 0, propertyDefinitions, null, null );
   }
   
   public final void getPropertyValue( DataPropertyDefinition property, I_PropertyValueSetter value ) throws PropertyNotFoundException
   {
      // toArray gives a snapshot. Changing the returned array does not change the lists held here.
      if( property == idDefinition )
         value.setLong( id );
      else if( property == nameDefinition )
         value.setString( name );
      else if( property == userNameDefinition )
         value.setString( userName );
      else if( property == descriptionDefinition )
         value.setString( description );
      else if( property == userDescriptionDefinition )
         value.setString( userDescription );
      else if( property == attributeDefinition )
         value.setObjects( attributes.toArray() );
      else if( property == functionAttributeDefinition )
         value.setObjects( functionAttributes.toArray() );
      else if( property == shouldHaveAttributeSetsDefinition )
        value.setBoolean( shouldHaveAttributeSets );
      else
         throw new PropertyNotFoundException( property );
   }
   
   public final void setPropertyValue( DataPropertyDefinition property, I_PropertyValueGetter value ) throws PropertyNotFoundException, InvalidPropertyValueException
   {
      // Attribute lists are replaced as a whole by the incoming objects, not merged with the
      // existing ones.
      if( property == idDefinition )
         id = value.getLong();
      else if( property == nameDefinition )
         name = value.getString();
      else if( property == userNameDefinition )
         userName = value.getString();
      else if( property == descriptionDefinition )
         description = value.getString();
      else if( property == userDescriptionDefinition )
         userDescription = value.getString();
      else if( property == attributeDefinition )
         attributes = Types.getTypedList( value.getObjects(), new AttributeDefinition[ 0 ] );
      else if( property == functionAttributeDefinition )
         functionAttributes = Types.getTypedList( value.getObjects(), new AttributeDefinition[ 0 ] );
      else if( property == shouldHaveAttributeSetsDefinition )
        shouldHaveAttributeSets = value.getBoolean();
      else
         throw new PropertyNotFoundException( property );
   }
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Gets the id.
    * 
    * @return Id
    */
   public final long getId()
   {
      return id;
   }
      
   /**
    * Sets the id.
    * 
    * @param id Id
    */
   public final void setId( long id )
   {
      this.id = id;
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Gets the name.
    * 
    * @return Name
    */
   public final String getName()
   {
      return name;
   }
   
   /**
    * Sets the name.
    * 
    * @param name Name
    */
   public final void setName( String name )
   {
      // Same rule as AttributeDefinition.setName: a null or empty name is refused with its own
      // message.
      if( name==null ) throw new IllegalArgumentException( "AttributeSetDefinition : Name cannot be null" );
      if( Strings.getLength( name )==0 )
         throw new IllegalArgumentException( "AttributeSetDefinition : Name should not be an empty string" );

      this.name = name;   
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the user name.
    * 
    * If user-name is not defined then returns the name as a valid user-name.
    * 
    * @return User name, name or null.
    */
   public final String getUserName()
   {
      if( userName==null ) return name;

      return userName;
   }
   
   /**
    * Sets the user name.
    * 
    * @param userName User name or null
    */
   public final void setUserName( String userName )
   {
      this.userName = userName;
   }

   /**
    * Tells whether the given strings is one of the names taken by this attribute-set.
    * This includes variations in capital first letters and user names if one is defined.
    * 
    * @param name Candidate for test
    * 
    * @return True if the attribute-set has given name (in at least 1 form).
    */
   public final boolean hasName( String name )
   {
      if( Strings.equalsIgnoreCase( this.name, name ) ) return true;
      if( userName!=null && Strings.equalsIgnoreCase( userName, name ) ) return true;

      return false;
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Gets the description.
    * 
    * @return Description or null
    */
   public final String getDescription()
   {
      return description;
   }
   
   /**
    * Sets the description.
    * 
    * @param description Description or null
    */
   public final void setDescription( String description )
   {
      this.description = description;   
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the user description.
    * 
    * If user-description is not defined then returns the description as a valid user-desription.
    * 
    * @return User description, description or null.
    */
   public final String getUserDescription()
   {
      if( userDescription==null ) return description;

      return userDescription;
   }
   
   /**
    * Sets the user description.
    * 
    * @param userDescription User description or null
    */
   public final void setUserDescription( String userDescription )
   {
      this.userDescription = userDescription;   
   }

   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Returns whether the attribute set should be used for storing attributes of vector-objects.
    * Default value is true.
    * 
    * @return True if the attribute-set should be used for storing attributes.
    */
   public final boolean getShouldHaveAttributeSets()
   {
      return shouldHaveAttributeSets;
   }
   
   /**
    * Sets whether the attribute set should be used for storing attributes of vector-objects.
    * 
    * Some attribute sets are reserved for some uses and do not have valid values as 
    * attributes of vector-objects shapes of layers. Such sets should be marked accordingly, 
    * so that they are not considered as available attribute sets.
    * 
    * @param shouldHaveAttributeSets True if the attribute-set should be used for storing attributes.
    */
   public final void setShouldHaveAttributeSets( boolean shouldHaveAttributeSets )
   {
      this.shouldHaveAttributeSets = shouldHaveAttributeSets;
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Gets total number of attributes.
    * 
    * @param withFunctions True to include function-attributes in this total.
    * @param withMetaAttributes True to include meta-attributes in this total.
    * 
    * @return Number of attributes
    */
   public final int getAttributeCount( boolean withFunctions, boolean withMetaAttributes )
   {
      int attributeCount;
      
      // With 3 raw, 2 function and 1 meta attribute: (false,false) gives 3, (true,false) gives 5
      // and (true,true) gives 6.
      attributeCount = attributes.size();
      if( withFunctions ) attributeCount += functionAttributes.size();
      if( withMetaAttributes ) attributeCount += getMetaAttributes().length;
      
      return attributeCount;
   }
   
   /**
    * Gets number of raw attributes.
    * 
    * This method is equivalent to getAttributeCount(false,false);
    * 
    * @return Number of attributes
    */
   public final int getRawAttributeCount()
   {
   	 return attributes.size();
   }
   
   /**
    * Gets number of attributes.
    * 
    * This method is equivalent to getAttributeCount(true,false);
    * 
    * @return Number of attributes
    */
   public final int size()
   {
   	  return getAttributeCount( true, false );
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Gets attribute at specified index.
    * 
    * @param index Index of attribute
    * @return Attribute definition
    */
   public final AttributeDefinition get( int index ) 
   {
   	 int func_index;
   	 
   	  // Indexes past the raw list map into the function list. With 3 raw attributes, index 4
   	  // returns functionAttributes.get(1), and index 7 with only 2 function attributes throws
   	  // IndexOutOfBoundsException.
   	  if( (func_index = index-attributes.size())>=0 )
   	     return functionAttributes.get( func_index );
   	 
     return attributes.get( index );
   }
   
   /**
    * Gets attribute at specified index.
    * 
    * @param index Index of attribute
    * @param withMetaAttributes True to include meta-attributes
    * 
    * @return Attribute definition
    */
   public final AttributeDefinition getWithMeta( int index, boolean withMetaAttributes )
   {
   	  int metaIndex;
   	  
      // Meta-attributes start right after size(). With size() 5, index 5 gives metaAttributes[0].
      // Without the flag, the same index goes to get and throws.
      if( withMetaAttributes && (metaIndex = index-size())>=0 )
         return getMetaAttributes()[ metaIndex ];

      return get( index );
   }
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Gets array of attributes, including function-attributes but not meta-attributes.
    * Attributes are stored in order of theirs definition.
    * 
    * @return Array of attributes. 
    */
   public final AttributeDefinition[] list()
   {
      AttributeDefinition[] attributes;
      
      // A new array on each call, raw attributes first and then function attributes, matching
      // get's index order.
      attributes = new AttributeDefinition[ size() ];
      for( int i=0; i<attributes.length; i++ )
          attributes[ i ] = get( i );
   	
      return attributes;
   }
   
   /**
    * Sets attribute definition at specified index.
    * 
    * @param index Index of attribute
    * @param attribute Attribute definition
    */
   public final void set( int index, AttributeDefinition attribute ) 
   {
      String name;
      String newName;
      
      if( attribute==null ) throw new IllegalArgumentException( "AttributeSetDefinition : Attribute definition cannot be null" );
      
      // get throws for an index at or beyond size(). The duplicate check runs only when the new
      // name differs from the old one ignoring case. Renaming "Area" to "AREA" is allowed, while a
      // name used by any raw or function attribute is refused.
      name = get( index ).getName();
      if( !Strings.equalsIgnoreCase( (newName = attribute.getName()), name ) )
      {
         if( indexOf( newName )>=0 )
            throw new IllegalArgumentException( "AttributeSetDefinition : The new attribute name '"+newName+"' is already in use" );
      }         
      
      // The replacement is written into the raw list. ArrayList.set throws for an index not below
      // getRawAttributeCount().
      attributes.set( index, attribute );
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Searches definition with given name.
    * 
    * @param name Name of attribute
    * 
    * @return Index of attribute or -1 if not found.
    */
   public final int indexOf( String name )
   {
      // Covers raw and function attributes only. A meta-attribute name such as {RowId} returns -1
      // here.
      for( int index=0, length=size(); index<length; index++ )
      {
      	 if( get( index ).hasName( name ) ) return index;
      }
   	
   	  return -1;
   }
 
   /**
    * Searches meta-definition with given name.
    * 
    * @param name Name of attribute
    * 
    * @return Pointer to attribute or null if not found.
    */
   private static AttributeDefinition findMetaAttribute( String name )
   {
      AttributeDefinition[] metaAttributes;
      
      // The static array holds only {RowId}, so this loop matches that name, ignoring case, or
      // returns null.
      metaAttributes = AttributeSetDefinition.metaAttributes;
      
      for( int index=0, length=metaAttributes.length; index<length; index++ )
      {
      	 if( metaAttributes[ index ].hasName( name ) ) return metaAttributes[ index ];
      }
   	
   	  return null;
   }

   /**
    * Searches definition with given name in all definitions (raw, function and meta).
    * 
    * @param name Name of attribute
    * 
    * @return Pointer to attribute or null it not found.
    */
   public final AttributeDefinition find( String name )
   {
      AttributeDefinition definition;
      int index;
      
      // Meta-attributes are searched first, so they win over a raw or function attribute that has
      // the same name.
      if( (definition = findMetaAttribute( name ))!=null ) return definition;
         
      if( (index = indexOf( name ))<0 ) return null;
      
      return get( index );
   }
   
   /*----------------------------------------------------------------------------------------*/
   /* Operations affecting array of attributes                                               */
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Adds attribute definition.
    * The definition has no associated storage in the attribute-file.
    * Row retrieved after addition will therefore have null-value for this attribute.
    * 
    * @param index Insertion index.
    * @param attribute Attribute definition.
    */
   public final void addAt( int index, AttributeDefinition attribute )
   {
      if( attribute==null )
         throw new IllegalArgumentException( "AttributeSetDefinition : Attribute definition cannot be null" );
      
      // Only the new attribute's name is checked, against the names and user names of all raw and
      // function attributes, ignoring case. Its user name is not checked.
      if( indexOf( attribute.getName() )>=0 )
         throw new IllegalArgumentException(
            "AttributeSetDefinition : Attribute definition '"+attribute.getName()+"' has already been added to "+this );

      // ArrayList.add accepts 0 to the raw count inclusive. The new attribute never lands among
      // the function attributes.
      attributes.add( index, attribute );
   }

   /**
    * Moves given attribute to new index.
    * 
    * @param currentIndex Current index.
    * @param newIndex New index.
    */
   public final void moveAttribute( int currentIndex, int newIndex )
   {
   	  // newIndex applies to the list after removal. For [A,B,C], moveAttribute(0,2) removes A to
   	  // give [B,C] and then inserts at 2, giving [B,C,A]. Both indexes count raw attributes only.
   	  attributes.add( newIndex, attributes.remove( currentIndex ) ); 
   }
   
   /**
    * Adds strictly real attribute definition.
    * 
    * @param attribute Attribute definition.
    * 
    * @see #addAt(int, AttributeDefinition)
    */
   public final void add( AttributeDefinition attribute )
   {
   	  // Appends at the end of the raw list. In get's index space that places it just before the
   	  // function attributes.
   	  addAt( attributes.size(), attribute );
   }

   /**
    * Adds array of raw attribute definitions.
    * 
    * @param attribute_list Array of attribute definitions.
    * 
    * @see #addAt(int, AttributeDefinition)
    */
   public final void addAll( AttributeDefinition[] attribute_list )
   {
      // Stops at the first null or duplicate entry. The entries added before it stay in the set.
      for( int index=0; index<attribute_list.length; index++ )
      	 add( attribute_list[ index ] );
   }
   
   /**
    * Removes attribute definition.
    * The attribute content is not deleted.
    * 
    * @param attribute Attribute definition.
    * 
    * @see #add(AttributeDefinition)
    */
   public final void remove( AttributeDefinition attribute )
   {
   	 if( attribute==null ) return;
   	 
     // AttributeDefinition does not override equals, so this removes the first raw entry that is
     // this same instance. An absent instance is ignored, and function attributes are not
     // searched.
     attributes.remove( attribute );
   }

   /**
    * Removes attribute definition at specified index.
    * The attribute content is not deleted.
    * 
    * @param index Index of attribute definition.
    * 
    * @see #add(AttributeDefinition)
    */
   public final void removeAt( int index )
   {
     // The index counts raw attributes only. An index into the function part throws
     // IndexOutOfBoundsException.
     attributes.remove( index );
   }
   
   /*----------------------------------------------------------------------------------------*/
   /* Function attributes and meta attributes                                                */
   /*----------------------------------------------------------------------------------------*/

   /**
    * Adds function-attribute definition.
    * 
    * @param attribute Attribute definition.
    * 
    * @see #add(AttributeDefinition)
    */
   public final void addFunction( AttributeDefinition attribute )
   {
      if( attribute==null )
         throw new IllegalArgumentException( "AttributeSetDefinition : Attribute definition cannot be null" );
      
      // Same duplicate rule as addAt. A function attribute cannot reuse the name of a raw or
      // function attribute.
      if( indexOf( attribute.getName() )>=0 )
         throw new IllegalArgumentException(
            "AttributeSetDefinition : Attribute definition '"+attribute.getName()+"' has already been added to "+this );

      // Function attributes are always appended, so their relative order is the order of addition.
      functionAttributes.add( attribute );
   }

   /**
    * Removes attribute definition.
    * The attribute content is not deleted.
    * 
    * @param attribute Attribute definition.
    * 
    * @see #addFunction(AttributeDefinition)
    */
   public final void removeFunction( AttributeDefinition attribute )
   {
   	 if( attribute==null ) return;
   	 
     // Removes this exact instance from the function list only. A null or absent attribute is
     // ignored.
     functionAttributes.remove( attribute );
   }
   
   /**
    * Returns array of function-attributes.
    * 
    * @return Function-attributes.
    */
   public final AttributeDefinition[] getFunctionAttributes()
   {
   	 // Returns a new array each call, so callers cannot change the list through it.
   	 return functionAttributes.toArray( new AttributeDefinition[ 0 ] );
   }
   
   /**
    * Returns array of meta-attributes.
    * Meta-attributes are not stored in attribute row file.
    * The meta-attribute array is shared across all instances of AttributeSetDefinition.
    * 
    * @return Array of meta-attributes.
    */
   public final AttributeDefinition[] getMetaAttributes()
   {
   	 return metaAttributes;
   }
   
   /**
    * Tells whether the given string is one of the names taken by a 
    * meta-attribute of this attribute-set.
    * 
    * @param name Candidate for test
    * 
    * @return True if the attribute set has a meta-attribute with given name.
    */
   public final boolean isMetaAttribute( String name )
   {
      if( findMetaAttribute( name )!=null ) return true;
      return false;
   }
   
   /**
    * Returns the value of an meta-attribute.
    * 
    * @param svo Spatial-information-object connected to attribute.
    * @param definition Attribute-set definition.
    * @param metaAttribute An attribute definition with meta-storage.
    * @param values Values of attribute-set row.
    * 
    * @return Attribute value or null if no value defined.
    * 
    * @see com.torvibex.orbit.core.model.definition.AttributeSetDefinition#rowIdAttribute
    */
   public static Object getMetaValue( SpatialInformationObject svo, AttributeSetDefinition definition, AttributeDefinition metaAttribute, AttributeSet values )
   {
      // Only {RowId} yields a value: the row's set id, boxed as Long. Any other meta-attribute
      // name returns null.
      if( rowIdAttribute.hasName( metaAttribute.getName() ) ) 
      	  return new Long( values.getSetId() );
 
      return null;
   }
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Performs a deep copy of this attribute-set definition.
    * 
    * @return Deep copy.
    */
   public final AttributeSetDefinition copy()
   {
   	  AttributeSetDefinition copy;
   	  
   	  // The constructor re-checks the name. The attributes are added straight to the lists, not
   	  // through add, keeping their order, and each one is deep-copied with
   	  // AttributeDefinition.copy.
   	  copy = new AttributeSetDefinition( id, name );
   	  copy.userName = userName;
   	  copy.description = description;
   	  copy.userDescription = userDescription;
   	  copy.shouldHaveAttributeSets = shouldHaveAttributeSets;

   	  for( int index=0; index<attributes.size(); index++ )
   	  	 copy.attributes.add( attributes.get( index ).copy() );
   	  for( int index=0; index<functionAttributes.size(); index++ )
   	  	 copy.functionAttributes.add( functionAttributes.get( index ).copy() );

   	  return copy;
   }
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Returns a string representation of this object.
    * 
    * @return String
    */
   @Override
   public final String toString()
   {
      StringBuffer str;
      
      str = new StringBuffer();
      // userName is printed as stored, so an unset user name shows as 'null' and not the fallback
      // from getUserName.
      str.append( "[AttributeSetDefinition:id="+id+",name='"+name+"',userName='"+userName+"'" );
      str.append( ",attributes=" );
      for( int index=0; index<attributes.size(); index++ )
      {
         if( index>0 ) str.append( "," );
         str.append( index+":"+attributes.get( index ) );
      }
      str.append( ",functionAttributes=" );
      for( int index=0; index<functionAttributes.size(); index++ )
      {
         if( index>0 ) str.append( "," );
         str.append( index+":"+functionAttributes.get( index ) );
      }
      str.append( "]" );
      
      return str.toString();
   }
   
   /*----------------------------------------------------------------------------------------*/
}
