package com.torvibex.orbit.core.render.modifier;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Attribute selection for attribute query. An attribute selection is defined by a
 * single attribute name.
 */
public final class AttributeSelection implements I_DataObject {

  /**
   * Matched by identity in get/setPropertyValue, so this exact instance must be passed.
   */
  private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n",
      "9", false);
  private static final DataPropertyDefinition[] propertyDefinitions = {
    nameDefinition};

  /** Attribute name. */
  private String name;

  /**
   * Creates a new attribute selection.
   */
  public AttributeSelection(String name) {
    this.setName(name);
  }

  /**
   * Create a new AttributeSelection for the data property editor.
   */
  public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
    // Starts with an empty name because the constructor rejects null.
    return initializer.setPropertyValues(new AttributeSelection(""));
  }

  // I_DataObject
  /*------------------------------------------------------------------------------------------------*/
  /**
   * Returns the available property definitions.
   */
  public final DataPropertyDefinitionList getPropertyDefinitions() {
    return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
  }

  /**
   * Sets values in given I_PropertyValueSetter for the property with given definition.
   * 
   * @param propertyDefinition
   *          Property definition.
   * @param valueSetter
   *          Value setter.
   */
  public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
      throws PropertyNotFoundException {
    if (propertyDefinition == nameDefinition) {
      valueSetter.setString(name);
    } else {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }

  /**
   * Sets property value with given definition from given I_PropertyValueGetter.
   * 
   * @param propertyDefinition
   *          Property definition.
   * @param valueGetter
   *          Value getter.
   */
  public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter)
      throws PropertyNotFoundException, InvalidPropertyValueException {
    if (propertyDefinition == nameDefinition) {
      // Assigns the value directly, without the null check that setName applies.
      name = valueGetter.getString();
    } else {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }

  // Properties
  /*------------------------------------------------------------------------------------------------*/
  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    // The constructor and copy both go through this check, so a null name given to them throws.
    if (name == null) {
      throw new IllegalArgumentException("AttributeSelection : Name is null");
    }
    this.name = name;
  }

  // Methods
  /*------------------------------------------------------------------------------------------------*/
  /**
   * Creates a copy of this selection.
   * 
   * @return A copy of this selection.
   */
  public final AttributeSelection copy() {
    return new AttributeSelection(name);
  }

}
