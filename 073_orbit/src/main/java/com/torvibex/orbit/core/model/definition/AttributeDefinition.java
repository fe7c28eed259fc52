package com.torvibex.orbit.core.model.definition;

import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.Properties;

/**
 * Attribute definition with name, description and type informations.
 * An attribute definition is always part of an attribute-set definition. 
 * 
 * @see com.torvibex.orbit.core.model.definition.AttributeSetDefinition
 * 
 **/
public final class AttributeDefinition implements I_DataObject
{
   /*----------------------------------------------------------------------------------------*/

   private static final DataPropertyDefinition nameDefinition =
      new DataPropertyDefinition( "Name", "n", "9", false );
   private static final DataPropertyDefinition userNameDefinition =
      new DataPropertyDefinition( "UserName", "u", "9", false );
   private static final DataPropertyDefinition descriptionDefinition =
      new DataPropertyDefinition( "Description", "d", "9", false );
   private static final DataPropertyDefinition userDescriptionDefinition =
      new DataPropertyDefinition( "UserDescription", "ud", "9", false );
   private static final DataPropertyDefinition typeDefinition =
      new DataPropertyDefinition( "Type", "t", "9", false );
   private static final DataPropertyDefinition contentTypeDefinition =
      new DataPropertyDefinition( "ContentType", "c", "9", false );
   private static final DataPropertyDefinition expressionDefinition =
      new DataPropertyDefinition( "Expression", "e", "9", false );
   private static final DataPropertyDefinition allowedValuesDefinition =
   	  new DataPropertyDefinition( "AllowedValues", "a", AttributeValueList.class.getName(), false );
   private static final DataPropertyDefinition allowedValuesProviderDefinition =
   	  new DataPropertyDefinition( "AllowedValuesProvider", "ap", AttributeValueListProvider.class.getName(), false );
   
   /**
    * get/setPropertyValue match a property against these static instances by reference (==), so
    * only these exact objects are recognised. An equal-looking DataPropertyDefinition built
    * elsewhere gets PropertyNotFoundException.
    */
   private static final DataPropertyDefinition[] propertyDefinitions =
   {
      nameDefinition,
      userNameDefinition,
      descriptionDefinition,
      userDescriptionDefinition,
      typeDefinition,
      contentTypeDefinition,
      expressionDefinition,
      allowedValuesDefinition,
      allowedValuesProviderDefinition
   };

   /*----------------------------------------------------------------------------------------*/

   private String name;
   private String userName;
   private String description;
   private String userDescription;
   private int type;
   private String contentType;
   private String expression;
   /**
    * Cached parse of expression. It is not listed in propertyDefinitions. setExpression clears it
    * and getParsedExpression rebuilds it on demand.
    */
   private Expression parsedExpression;
   
   private AttributeValueList allowedValues;
   private AttributeValueListProvider allowedValuesProvider;

   /**
    * Not listed in propertyDefinitions, so the data-object properties never read or write these
    * limits. Only the setters and copy() touch them.
    */
   private Object minValue, maxValue;
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Creates a new attribute definition.
    * 
    * @param name Name
    * @param description Description
    * @param type Storage type
    * @param contentType Content-type string
    */
   public AttributeDefinition( String name, String description, int type, String contentType )
   {
      // Going through the setters applies their checks. A new definition therefore always has a
      // non-empty name and a type that AttributeTypes.isValidType accepts.
      setName( name );
      setType( type );

      setDescription( description );
      setContentType( contentType );

      minValue = null;
      maxValue = null;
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
   	  // These values only need to pass the constructor's checks: a non-empty name, and 8, the code
   	  // isAlphaNumeric tests for. The initializer then applies the stored property values over
   	  // them.
   	  return initializer.setPropertyValues( new AttributeDefinition( "attribute", null, 8, null ) );
   }
   
   public final DataPropertyDefinitionList getPropertyDefinitions()
   {
      return new DataPropertyDefinitionList( 0, propertyDefinitions, null, null );
   }
   
   public final void getPropertyValue( DataPropertyDefinition property, I_PropertyValueSetter value ) throws PropertyNotFoundException
   {
      // Type is exposed as its AttributeTypes description text and parsed back from text in
      // setPropertyValue. The stored form is the description, not the int code.
      if( property == nameDefinition )
         value.setString( name );
      else if( property == userNameDefinition )
         value.setString( userName );
      else if( property == descriptionDefinition )
         value.setString( description );
      else if( property == userDescriptionDefinition )
         value.setString( userDescription );
      else if( property == typeDefinition )
         value.setString( AttributeTypes.getTypeDescription( type ) );
      else if( property == contentTypeDefinition )
         value.setString( contentType );
      else if( property == expressionDefinition )
         value.setString( expression );
      else if( property == allowedValuesDefinition )
         value.setObject( allowedValues );
      else if( property == allowedValuesProviderDefinition )
         value.setObject( allowedValuesProvider );
      else
         throw new PropertyNotFoundException( property );
   }
   
   public final void setPropertyValue( DataPropertyDefinition property, I_PropertyValueGetter value ) throws PropertyNotFoundException, InvalidPropertyValueException
   {
      // Values go straight into the fields. The two object properties are cast, so a value of
      // another class raises ClassCastException.
      if( property == nameDefinition )
         name = value.getString();
      else if( property == userNameDefinition )
         userName = value.getString();
      else if( property == descriptionDefinition )
         description = value.getString();
      else if( property == userDescriptionDefinition )
         userDescription = value.getString();
      else if( property == typeDefinition )
         type = AttributeTypes.parseTypeDescription( value.getString() );
      else if( property == contentTypeDefinition )
         contentType = value.getString();
      else if( property == expressionDefinition )
         expression = value.getString();
   	  else if( property == allowedValuesDefinition )
   	     allowedValues = (AttributeValueList)value.getObject();
      else if( property == allowedValuesProviderDefinition )
         allowedValuesProvider = (AttributeValueListProvider)value.getObject();
      else
         throw new PropertyNotFoundException( property );
   }
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Returns the name.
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
      // Null is rejected before Strings.getLength is reached, and empty is rejected next. Each
      // case has its own message.
      if( name==null ) throw new IllegalArgumentException( "AttributeDefinition : Name cannot be null" );
      if( Strings.getLength( name )==0 )
         throw new IllegalArgumentException( "AttributeDefinition : Name should not be an empty string" );

      this.name = name;   
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the user name.
    * If no user-name has been specified, returns the name.
    * 
    * @return User name
    */
   public final String getUserName()
   {
      // Falls back to name, which the constructor guarantees is non-empty. Setting userName back
      // to null restores the fallback.
      if( userName==null ) return name;

      return userName;
   }

   /**
    * Sets the user name.
    * 
    * @param userName User name or null
    */
   public final AttributeDefinition setUserName( String userName )
   {
      this.userName = userName;
      // Returns this so calls can be chained, e.g. new
      // AttributeDefinition(...).setUserName(...).setExpression(...).
      return this;
   }
   
   /**
    * Tells whether the given strings is one of the names taken by this attribute.
    * This includes variations in capital first letters and user names if one is defined.
    * 
    * @param name Candidate for test
    * 
    * @return True if the attribute has given name (in at least 1 form).
    */
   public final boolean hasName( String name )
   {
      // Matches the name or the user name when one is set, ignoring case. With name "Area" and
      // user name "Surface", both "AREA" and "surface" match.
      if( Strings.equalsIgnoreCase( this.name, name ) ) return true;
      if( userName!=null && Strings.equalsIgnoreCase( userName, name ) ) return true;

      return false;
   }
   
   /**
    * Returns the description.
    * 
    * @return Description
    */
   public final String getDescription()
   {
      return description;
   }

   /**
    * Sets the description.
    * 
    * @param description Description
    */
   public final void setDescription( String description )
   {
      this.description = description;
   }

   /**
    * Returns the user description.
    * If no user-description has been specified, returns the description.
    * 
    * @return User description
    */
   public final String getUserDescription()
   {
      // Same fallback as getUserName. Passing null to setUserDescription makes the plain
      // description show again.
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
    * Returns the storage-type.
    * 
    * @return Type, one of AttributeTypes.TYPEs
    * 
    * @see com.torvibex.orbit.core.model.definition.AttributeTypes
    */
   public final int getType()
   {
      return type;
   }
   
   /**
    * Returns the storage-type as a string.
    * 
    * @return Type description string.
    */
   public final String getTypeDescription()
   {
      return AttributeTypes.getTypeDescription( type );
   }

   /**
    * Sets the storage-type.
    * 
    * @param type Type, one of AttributeTypes.TYPEs.
    */
   public final void setType( int type )
   {
      // Rejects any code AttributeTypes does not accept, so the type field only ever holds a valid
      // code set through this method.
      if( !AttributeTypes.isValidType( type ) )
         throw new IllegalArgumentException( "AttributeDefinition : Invalid attribute storage-type "+type );

      this.type = type;
   }
   
   /**
    * Tells whether storage-type is logical and the attribute takes native values as 
    * "true" and "false".
    * 
    * @return True if the storage-type is logical
    */
   public final boolean isLogical()
   {
      // Type codes tested by the is... methods: 1 logical, 2 to 5 integer, 6 and 7 floating-point,
      // 8 alphanumeric. A valid code outside these answers false to all of them.
      if( type==1 ) return true;
      
      return false;
   }
   
   /**
    * Tells whether storage-type is an integer type.
    * 
    * @return True if the storage-type is integer
    */
   public final boolean isInteger()
   {
      if( type==2 || type==3 ||
          type==4 || type==5 ) return true;
      
      return false;
   }

   /**
    * Tells whether storage-type is a floating-point type.
    * 
    * @return True if the storage-type is floating-point
    */
   public final boolean isFloatingPoint()
   {
      if( type==6 || type==7 ) return true;
      
      return false;
   }
   
   /**
    * Tells whether the type is an integer or a floating-point type.
    * 
    * @return True if the storage-type is numeric.
    */
   public final boolean isNumeric()
   {
      // Numeric is exactly the union of the integer codes 2 to 5 and the floating-point codes 6
      // and 7.
      if( isInteger() || isFloatingPoint() ) return true;
      
      return false;
   }

   /**
    * Tells whether the type is an alphanumeric type.
    * 
    * @return True if the storage-type is alpha-numeric.
    */
   public final boolean isAlphaNumeric()
   {
      if( type==8 ) return true;
      
      return false;
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the content-type string.
    * Returns null is no content-type string has been defined.
    * 
    * Format of the content-type string depends on the attribute type.
    * 
    * <UL>
    * <LI><B>For CodeString</B>: This is a list of allowed values, in the form of key1=value1[,key2=value2[,key3=value3]] 
    * <LI><B>For numerical types</B>: This is a template for number formating, using the java.text.DecimalFormat syntax
    * <LI><B>For logical types</B>: This is a list of code-string values defined as tittle1,label1,title2,label2. 
    *    If no string content-type is used, default values are "0,false,1,true".
    * <LI><B>Other types</B>: Not used.
    * </UL>
    * 
    * @return Content-type string
    * 
    * @see java.text.DecimalFormat
    */
   public final String getContentType()
   {
      return contentType;
   }
   
   /**
    * Sets the content-type string.
    * 
    * Format of the content-type string depends on the attribute type.
    * 
    * <UL>
    * <LI><B>For CodeString</B>: This is a list of allowed values, in the form of key1=value1[,key2=value2[,key3=value3]] 
    * <LI><B>For numerical types</B>: This is a template for number formating, using the java.text.DecimalFormat syntax
    * <LI><B>For logical types</B>: This is a list of code-string values defined as tittle1,label1,title2,label2. 
    *    If no string content-type is used, default values are "0,false,1,true".
    * <LI><B>Other types</B>: Not used.
    * </UL>
    * 
    * @param contentType Content-type string
    * 
    * @see java.text.DecimalFormat
    */
   public final AttributeDefinition setContentType( String contentType )
   {
   	  this.contentType = contentType;
   	  return this;
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Tells whether attribute has static values.
    * 
    * @return True if the attribute has static values
    */
   public final boolean hasStaticValues()
   {
   	  // Static and dynamic are exact opposites and depend only on expression being null. Even an
   	  // empty expression string counts as dynamic.
   	  if( expression==null ) return true;
   	  
   	  return false;
   }
   
   /**
    * Tells whether attribute has dynamic values, i.e. if they are calculated by a function.
    * 
    * @return True if the attribute has dynamic values
    */
   public final boolean hasDynamicValues()
   {
   	  if( expression!=null ) return true;
   	  
   	  return false;
   }
   
   /**
    * Returns the expression used to calculate dynamic values.
    * 
    * @return Expression or null if the attribute has static values.
    */
   public final String getExpression()
   {
   	  return expression;
   }
   
   /**
    * Sets the expression used to calculate dynamic values. 
    * 
    * @param expression Expression or null to have static values.
    */
   public final AttributeDefinition setExpression( String expression )
   {
   	  // Dropping the cached parse makes the next getParsedExpression parse the new text, not
   	  // return the old result.
   	  this.expression = expression;
   	  parsedExpression = null; 
   	  return this;
   }
   
   /**
    * Returns the parsed expression instance.
    * 
    * @return Parsed expression or null if the attribute uses static values.
    * @throws Exception If the expression cannot be parsed.
    */
   public final Expression getParsedExpression() throws Exception
   {
   	  // Parsed once on first call and cached. If Expression.create throws, nothing is cached and
   	  // the next call tries again. Returns null while expression is null.
   	  if( parsedExpression==null && expression!=null )
   	  	 parsedExpression = Expression.create( expression );
   	  
   	  return parsedExpression;
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the list of allowed values.
    * 
    * @return Allowed values or null if there are none.
    */
   public final AttributeValueList getAllowedValues()
   {
   	  return allowedValues;
   }

   /**
    * Sets the list of allowed values.
    * 
    * @param allowedValues Allowed values or null if there are none.
    */
   public final void setAllowedValues( AttributeValueList allowedValues )
   {
   	  this.allowedValues = allowedValues;
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the provider of allowed values.
    * 
    * @return Allowed values provider or null if there is none.
    */
   public final AttributeValueListProvider getAllowedValuesProvider()
   {
   	  return allowedValuesProvider;
   }

   /**
    * Sets the provider of allowed values.
    * 
    * @param allowedValuesProvider Allowed values provider or null if there is none.
    */
   public final void setAllowedValuesProvider( AttributeValueListProvider allowedValuesProvider )
   {
   	  this.allowedValuesProvider = allowedValuesProvider;
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the minimum value. 
    * 
    * @return Minimum value or null if none.
    */
   public final Object getMinValue()
   {
   	  return minValue;
   }

   /**
    * Sets the minimum value. 
    * 
    * @param minValue Minimum value or null if none.
    */
   public final void setMinValue( Object minValue )
   {
   	  this.minValue = minValue;
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Returns the maximum value. 
    * 
    * @return Maximum value or null if none.
    */
   public final Object getMaxValue()
   {
   	  return maxValue;
   }

   /**
    * Sets the maximum value. 
    * 
    * @param maxValue Maximum value or null if none.
    */
   public final void setMaxValue( Object maxValue )
   {
   	  this.maxValue = maxValue;
   }
   
   /*----------------------------------------------------------------------------------------*/

   /**
    * Tells whether attribute is type-compatible with the given value.
    * 
    * @param value Candidate for test or null
    * 
    * @return True if value is type-compatible
    */
   public final boolean isTypeCompatible( Object value )
   {
      return AttributeTypes.isTypeCompatible( type, value );
   }

   /**
    * Checks for type-compatibility with the given value.
    * If the value is not type-compatible, raises an exception.
    * 
    * @param value Candidate for test or null
    */
   public final void checkTypeCompatibility( Object value )
   {
      // The message names the value, its class, the attribute and its type, which is enough to
      // locate the mismatch.
      if( !isTypeCompatible( value ) )
         throw new IllegalArgumentException(
            "AttributeDefinition : Value '"+value+"' (class "+Strings.getClassName( value )+
            ") is not type-compatible with attribute '"+name+"' of type "+getTypeDescription() );
   }

   /**
    * Tells whether the given value is compatible with this definition, 
    * so that it can be stored in this attribute.
    * 
    * @param value Value to test.
    * 
    * @return True if the value is compatible.
    */
   public final boolean isCompatible( Object value )
   {
   	  // The type check runs first. A null it accepts is compatible outright, and only non-null
   	  // values reach the content-type checks.
   	  if( !isTypeCompatible( value ) ) return false;
   	  
   	  if( value==null ) return true;
   	  
   	  Properties contentProperties;
   	  // At most one of date, datetime and time applies, tested in that order; the first property
   	  // present decides. For all three a non-String fails. A blank or whitespace-only string
   	  // passes, e.g. "  " on a date attribute.
   	  if( (contentProperties = AttributeContentTypes.getProperties( this ))!=null )
   	  {
   	  	 if( contentProperties.getProperty( "date" )!=null )
   	  	 {
   	  	 	if( !(value instanceof String) ) return false;   	  	 	
   	  	 	if( Strings.getLength( Strings.trim( Strings.toString( value ) ) )==0 ) return true;
   	  	 	if( AttributeContentTypes.parseDate( (String)value )!=null ) return true;
   	  	 	return false;
   	  	 }
   	  	 
   	  	 if( contentProperties.getProperty( "datetime" )!=null )
   	  	 {
    	  	 if( !(value instanceof String) ) return false;
    	  	 if( Strings.getLength( Strings.trim( Strings.toString( value ) ) )==0 ) return true;
   	  	 	 if( AttributeContentTypes.parseDateTime( (String)value )!=null ) return true;
   	  	 	 return false;   	  	 	
   	  	 }

   	  	 if( contentProperties.getProperty( "time" )!=null )
   	  	 {
    	  	 if( !(value instanceof String) ) return false;
    	  	 if( Strings.getLength( Strings.trim( Strings.toString( value ) ) )==0 ) return true;
   	  	 	 if( AttributeContentTypes.parseTime( (String)value )!=null ) return true;
   	  	 	 return false;
   	  	 }
   	  }
   	  
   	  
   	  // With no content-type properties, or none of the three date/time keys, every
   	  // type-compatible value is accepted.
   	  return true;
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Converts given native value as a string. 
    * The string depends on the attribute's type and content-type. It is the string expected 
    * as input of a cell-editor.  
    * 
    * If the attribute is type-incompatible with the value, an exception is raised.
    * 
    * @param value Native value.
    * 
    * @return String or "" if null.
    * 
    * @see com.torvibex.orbit.core.model.definition.AttributeTypes
    */
   public final String valueToString( Object value )
   {
      return AttributeTypes.valueToString( type, value );
   }

   /**
    * Converts given string to a native value. 
    * The string depends on the attribute's type and content-type. It is the string expected 
    * as input of a cell-editor.  
    * 
    * If the attribute is type-incompatible with the string, an exception is raised.
    * 
    * @param string Input string.
    * 
    * @return Native value or null if the string is empty.
    * 
    * @see com.torvibex.orbit.core.model.definition.AttributeTypes
    */
   public final Object valueFromString( String string )
   {
      return AttributeTypes.valueFromString( type, string );
   }
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Returns the default value of this attribute.
    * 
    * If any values are allowed then the default value is the first such value.  
    * Otherwise a default value is used depending on the storage type.
    * 
    * @return Default value or null.
    */
   public final Object getDefaultValue()
   {
   	  // The first allowed value wins. An empty list falls back to the storage-type default exactly
   	  // as a null list does.
   	  if( allowedValues!=null && allowedValues.size()>0 ) return allowedValues.get( 0 );
   	  
   	  return AttributeTypes.getDefaultValue( type );
   }
   
   /*----------------------------------------------------------------------------------------*/
   
   /**
    * Performs a deep copy of this attribute definition.
    * 
    * @return Deep copy.
    */
   public final AttributeDefinition copy()
   {
   	  AttributeDefinition copy;
   	  
   	  // The constructor re-validates name and type. Strings, minValue and maxValue are shared
   	  // references. allowedValues gets its own copy(). parsedExpression starts empty and is parsed
   	  // again on demand.
   	  copy = new AttributeDefinition( name, description, type, contentType );
   	  copy.userName = userName;
   	  copy.userDescription = userDescription;
   	  copy.expression = expression;
   	  if( allowedValues!=null ) copy.allowedValues = allowedValues.copy();
   	  copy.allowedValuesProvider = allowedValuesProvider;
      copy.minValue = minValue;
      copy.maxValue = maxValue;
         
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
      str.append( "[AttributeDefinition:name='" );
      str.append( name );
      // Optional parts appear only when non-null. Each part opens with the quote that closes the
      // previous value.
      if( userName!=null )
      {
      	 str.append( "',username='" );
         str.append( userName );         
      }
      str.append( "',type='" );
      str.append( AttributeTypes.getTypeDescription( type ) );
      if( contentType!=null )
      {
      	 str.append( "',content-type='" );
         str.append( contentType );         
      }
      if( expression!=null )
      {
      	 str.append( "',expression='" );
         str.append( expression );         
      }      
      if( minValue!=null )
      {
      	str.append( "',minValue='" );
        str.append( minValue );         
      }
      if( maxValue!=null )
      {
      	str.append( "',maxValue='" );
        str.append( maxValue );         
      }
      str.append( "']" );
      
      return str.toString();
   }
   
   /*----------------------------------------------------------------------------------------*/
   /* Functions to search in arrays                                                          */
   /*----------------------------------------------------------------------------------------*/

   /**
    * Searches definitions array for first attribute with given name.
    * If no such attribute is found, returns -1.
    * 
    * @param definitions Array to search.
    * @param name Name of attribute to find.
    * 
    * @return Index of first attribute with given name or -1.
    * 
    * @see #hasName( String )
    */
   public static int indexOf( AttributeDefinition[] definitions, String name )
   {
      // Linear scan that returns the first hasName match. An earlier entry's user name can
      // therefore shadow a later entry's name. A null array or a null element throws
      // NullPointerException.
      for( int index = 0; index<definitions.length; index++ )
         if( definitions[index].hasName( name ) ) return index;
   	
      return -1;
   }
}
