package com.torvibex.orbitx.server.client;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Exception for a non-valid login.
 * 
 */
public final class UnknownLoginException extends Exception
                                         implements I_DataObject {

   /**
    * The only property of this data object. get/setPropertyValue match it by reference.
    */
   private static final DataPropertyDefinition LOGIN_IDENTIFIER = new DataPropertyDefinition(
         "LoginIdentifier", "i", "9", false);
   /**
    * Order of this array is the property order reported by getPropertyDefinitions.
    */
   private static final DataPropertyDefinition PROPERTY_DEFINITIONS[] = { LOGIN_IDENTIFIER };

   private String loginIdentifier;

   // ********************************************************************
   // ***** Construction/destruction

   /**
    * Create an UnknownLoginException.
    * 
    * @param loginIdentifier Unknown login identifier.
    */
   public UnknownLoginException(String loginIdentifier) {
      // The identifier is embedded in the message; a null identifier appears as "null".
      super("Unknown Login : " + loginIdentifier);
      this.loginIdentifier = loginIdentifier;
   }

   /**
    * Create an object of this class, with data of an existing object.
    * 
    * @param objectInitializer Object initializer.
    * @throws Exception if an error occurs.
    */
   public UnknownLoginException(I_DataObjectInitializer objectInitializer) throws Exception {
      // This path leaves the exception message null. The identifier is only filled by the
      // initializer calling setPropertyValue.
      objectInitializer.setPropertyValues(this);
   }

   // ********************************************************************
   // ***** Data model

   /**
    * Get the list of property definitions.
    * 
    * @return Property definitions.
    */
   public final DataPropertyDefinitionList getPropertyDefinitions() {
      // A new list is built on every call over the shared static array.
      return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
   }

   /**
    * Get a property value.
    * 
    * @param propertyDefinition Property definition.
    * @param propertyValueSetter I_PropertyValueSetter where the property value is set.
    * @throws PropertyNotFoundException if the property cannot be found.
    */
   public final void getPropertyValue(DataPropertyDefinition propertyDefinition,
                                      I_PropertyValueSetter propertyValueSetter)
         throws PropertyNotFoundException {

      // A reference check, so only the LOGIN_IDENTIFIER instance matches. Any other definition
      // throws PropertyNotFoundException.
      if (propertyDefinition == LOGIN_IDENTIFIER) {
         propertyValueSetter.setString(loginIdentifier);
      }
      else
         throw new PropertyNotFoundException(propertyDefinition);
   }

   /**
    * Set a property value.
    * 
    * @param propertyDefinition Property definition.
    * @param propertyValueGetter I_PropertyValueGetter from which the property value is got.
    * @throws PropertyNotFoundException if the property cannot be found.
    */
   public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
                                      I_PropertyValueGetter propertyValueGetter)
         throws PropertyNotFoundException, InvalidPropertyValueException {

      if (propertyDefinition == LOGIN_IDENTIFIER) {
         // Replaces the identifier given at construction, if any.
         loginIdentifier = propertyValueGetter.getString();
      }
      else
         throw new PropertyNotFoundException(propertyDefinition);
   }

   // ********************************************************************
   // ***** Methods

   /**
    * Get the login identifier.
    */
   public final String getLoginIdentifier() {
      // Compared by the connections against their current login to decide whether to log in again.
      return loginIdentifier;
   }
}
