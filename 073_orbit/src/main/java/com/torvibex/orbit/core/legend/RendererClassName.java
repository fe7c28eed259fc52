package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.renderer.RendererProperties;
import com.torvibex.tool.Classes;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/** Renderer definition : class name and parameters.
 * <P><I>This class may contain an unknown class name.</I></P>
 */

public final class RendererClassName implements I_DataObject {

  /**
   * Both the static block and the constructor call registerLegacyPackages; this flag makes the
   * registration run once.
   */
  private static boolean initialized = false;

  static {
    registerLegacyPackages();
  }

  // Register legacy class names
  private static void registerLegacyPackages() {
    if (initialized) {
      return;
    }
    initialized = true;
    // Each old package prefix is registered with the current renderer package, so stored names
    // using either old prefix can still be resolved.
    Classes.addOldPackageName("com.talvarix.orbit.core.render.ext.",
        "com.torvibex.orbit.core.render.renderer.");
    Classes.addOldPackageName("com.torvibex.orbit.core.render.ext.",
        "com.torvibex.orbit.core.render.renderer.");
  }

  // Properties
  private static final DataPropertyDefinition classNameProperty =
      new DataPropertyDefinition( "ClassName", "c",
          "9", false);
  private static final DataPropertyDefinition propertiesProperty =
      new DataPropertyDefinition( "Properties", "p",
          RendererProperties.class.getName(), false );
  // PropertyDefinitions
  private static final DataPropertyDefinition[] propertyDefinitions =
    { classNameProperty,
      propertiesProperty
    };

  // Values
  private String className;
  private RendererProperties properties;

  // --------------------------------------------------------------------------
  // Public methods

  RendererClassName(Renderer renderer) {

    // The static block has already run by now, so this call returns at once because of the flag.
    registerLegacyPackages();

    // A null renderer leaves both values null; newDataObject relies on this and lets the
    // initializer fill them.
    className = renderer != null ? renderer.getClass().getName() : null;
    properties = renderer != null ? renderer.getProperties() : null;

  }

  /** I_DataObject instantiation.
   *
   */
  public static I_DataObject newDataObject(I_DataObjectInitializer init) {

    return init.setPropertyValues(new RendererClassName( null ) );

  }

  /** Returns the property definitions.
   *
   */
  public final DataPropertyDefinitionList getPropertyDefinitions() {

    // A new list is built on every call.
    return new DataPropertyDefinitionList( 0, propertyDefinitions, null, null );

  }

  // --------------------------------------------------------------------------
  // Interface I_DataObject

  /** Gets a property value of the data object.
   * @param pd Property definition.
   * @param pvs Value setter.
   * @throws PropertyNotFoundException Unknown property.
   */
  public final void getPropertyValue( DataPropertyDefinition pd,
      I_PropertyValueSetter pvs ) throws PropertyNotFoundException {

    // Definitions are compared by identity, so only these two static instances match; any other
    // definition throws PropertyNotFoundException, even with the same name.
    if ( pd == classNameProperty ) {
      // The stored name goes out through getLegacyClassName, so the written name may differ from
      // the loaded class name.
      pvs.setString( Classes.getLegacyClassName( className ) );
    }
    else if ( pd == propertiesProperty ) {
      pvs.setObject( properties );
    }
    else {
      throw new PropertyNotFoundException( pd );
    }

  }

  /** Sets a property value of the data object.
   * @param pd Property definition.
   * @param pvg Value getter.
   * @throws InvalidPropertyValueException Invalid or unusable value.
   */
  public final void setPropertyValue( DataPropertyDefinition pd,
      I_PropertyValueGetter pvg ) throws PropertyNotFoundException,
      InvalidPropertyValueException {

    if ( pd == classNameProperty ) {
    	String newClassName = pvg.getString();
    	className = Classes.checkClassName(newClassName);
    }
    else if ( pd == propertiesProperty ) {
      // A value that is not a RendererProperties throws ClassCastException, not
      // InvalidPropertyValueException.
      properties = ( RendererProperties ) pvg.getObject();
    }
    else {
      throw new PropertyNotFoundException( pd );
    }

  }

  //---------------------------------------------------------------------------
  //
  // RendererClassName private methods
  //

  /** Creates a renderer from the data.
   * @return Renderer object or null in case of impossible instantiation.
   */
  final Renderer createRenderer() throws InvalidPropertyValueException {
    Renderer r = null;
    try {
      String checkedClassName = Classes.checkClassName( className );
      Message.print( "RendererClassName","Loading renderer of class '" + checkedClassName + "'" );
      // Any failure is caught below and gives null, so callers must handle null. This covers a bad
      // name, an unloadable class, no usable no-arg constructor, a class that is not a Renderer,
      // or an error from setProperties.
      r = ( Renderer ) Class.forName( checkedClassName ).newInstance();
      r.setProperties( properties );
    }
    catch (  Exception e ) {
      Message.printError( "RendererClassName" , e,
      "Error while loading renderer of class '" +
      className + "'" );
      r = null;
    }
    return r;
  }

}
