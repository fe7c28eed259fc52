package com.torvibex.script.model;

/**
 * The object model provides a set of standard functions to
 * read and manipulate various objects in a program.
 * <p>
 * In the script language, various object classes are available by default.
 * All of them extend the ObjectModel class.
 * See the documentation for ObjectBoolean, ObjectFloat32, ObjectInt8, etc.
 * It is also possible for a programmer to create new object classes
 * that behave in the same way.
 */
public abstract class ObjectModel {

  /**
   * Get the name of the class to which a variable must belong
   * in order to be "accepted".
   * <p>
   * If several classes are accepted (as for example subclasses of
   * a common abstract class) the value returned by getClassName() must
   * be the name of the most abstract accepted class.
   * @return
   *     The name of the most abstract class of which an object must be
   *     an instance.
   */
  public abstract String getClassName();

  /**
   * Check if a variable value is void.
   * <p>
   * In the scripting language, Void is the special value that
   * stands for the absence of a value.
   * @return
   *     True if the variable value is void.
   */
  public boolean isVoid() {
    // ObjectVoid overrides this to return true; every class that does not override it counts as a
    // real value.
    return false;
  }
  
  /**
   * Check if a variable value is not void.
   * @return
   *     True if the variable value is not void.
   */
  public final boolean isNonVoid() {
    // Final, so it can never disagree with isVoid().
    return !isVoid();
  }
  
  /**
   * Get the variable in the i-th position.
   * @param position
   *     The position of the instance variable.
   * @return
   *     The corresponding variable.
   */
  public Variable getVariable(int position) {
    // Default for classes without instance variables: every position fails, with the class name in
    // the message.
    throw new RuntimeException(
      "ObjectModel : No instance variables in class " + getClassName());
  }

  /**
   * Get the underlying Java object.
   * <p>
   * If the object is a wrapper for a Java object this method returns
   * the Java object.
   * @return
   *     The wrapped Java object, if any.
   */
  public Object getPeerObject() {
    // Null means no Java object is wrapped.
    return null;
  }

  /**
   * Give a string representation of the object.
   * @return
   *     A string containing the object.
   */
  public abstract String asString();
}
