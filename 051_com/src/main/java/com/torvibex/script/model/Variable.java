package com.torvibex.script.model;

/**
 * This class defines a variable.
 * <p>
 * A variable is a simple container that stores its declaration
 * and its current value. A null value is stored as Void.
 */
public final class Variable {

  private VariableDeclaration declaration;

  private ObjectModel value;

  public Variable(VariableDeclaration declaration, ObjectModel value) {
    this.declaration = declaration;
    // Goes through setValue so the Void rule also holds at construction; the one-argument
    // constructor therefore starts at Void.
    setValue(value);
  }

  public Variable(VariableDeclaration declaration) {
    this(declaration, null);
  }

  public final VariableDeclaration getDeclaration() {
    return declaration;
  }

  public final String getName() {
    return declaration.getName();
  }

  public final String getType() {
    return declaration.getType();
  }

  public final ObjectModel getValue() {
    // Never null, because every assignment goes through setValue.
    return value;
  }

  public final void setValue(ObjectModel value) {
    if (value == null) {
      this.value = ObjectVoid.INSTANCE;
    } else {
      this.value = value;
    }
  }
}
