package com.torvibex.script.model;

/**
 * This class contains utility-methods for assigning variables, and
 * testing objects for compatibility with class-declarations.
 */
public final class Assignment {

    /** Pvt-cons. */
    private Assignment() { }

    /**
     * Is the specified "classDeclaration" a D E S C E N D A N T of (or is, itself)
     * a class with the name specified?
     *
     * @param    classDeclaration          Class whose inheritance in being tested.
     * @param    className                 Possible name of the ancestor.
     * @return   Whether the class is a specified one.
     */
    public static boolean isInstanceOf(ClassDeclaration classDeclaration, String className) {
        // Walks from the class itself up through its parents, so a class counts as an instance of
        // itself. A null declaration gives false; a null className throws NullPointerException on
        // the first equals.
        while (classDeclaration != null) {
            if (className.equals(classDeclaration.getClassName())) {
                return true;
            }
            classDeclaration = classDeclaration.getParentClass();
        }
        return false;
    }


    /**
     * Assigns the specified Model value to a variable with specified type.
     *
     * @param    variable             Variable to assign.
     * @param    model                Value that will be assigned to the variable.
     */
    public static void assign(Variable variable, ObjectModel model) {
        String variableType = variable.getType();
        ObjectModel variableValue;

        // The value to assign is 'Void': this means "no value", so we should just use
        // that.
        if (model == ObjectVoid.INSTANCE) {
            // Void is matched by identity, so a variable of any type can be emptied this way
            // without conversion.
            variable.setValue(model);

        // The class name of the value matches the type of the variable:
        // just copy it!
        } else if (variableType.equals(model.getClassName())) {
            // When the class names match, numbers are handled so that the variable ends up with
            // its own number object, never the caller's.
            variableValue = variable.getValue();

            // Once the variable holds a number, later assignments update that object in place
            // rather than replacing it, so every other reference to that object sees the new
            // value.
            if (variableValue == ObjectVoid.INSTANCE) {
                // The variable holds no value yet: if the value is a
                // number, store a clone of it, so the variable owns its own copy.

                if (model instanceof ObjectInt8) {
                    // Without this copy, a later in-place set on this variable would also change
                    // the source: assigning a to b, then 5 to b, would make a read 5.
                    variable.setValue(new ObjectInt8(((ObjectInt8) model).get()));
                } else if (model instanceof ObjectInt16) {
                    variable.setValue(new ObjectInt16(((ObjectInt16) model).get()));
                } else if (model instanceof ObjectInt32) {
                    variable.setValue(new ObjectInt32(((ObjectInt32) model).get()));
                } else if (model instanceof ObjectInt64) {
                    variable.setValue(new ObjectInt64(((ObjectInt64) model).get()));
                } else if (model instanceof ObjectFloat32) {
                    variable.setValue(new ObjectFloat32(((ObjectFloat32) model).get()));
                } else if (model instanceof ObjectFloat64) {
                    variable.setValue(new ObjectFloat64(((ObjectFloat64) model).get()));
                } else {
                    // Any other matching type is stored as the same reference, not copied.
                    variable.setValue(model);
                }

                // The instance is a number: we can set it directly
            } else if (model instanceof ObjectInt8) {
                ((ObjectInt8) variableValue).set(((ObjectInt8) model).get());
            } else if (model instanceof ObjectInt16) {
                ((ObjectInt16) variableValue).set(((ObjectInt16) model).get());
            } else if (model instanceof ObjectInt32) {
                ((ObjectInt32) variableValue).set(((ObjectInt32) model).get());
            } else if (model instanceof ObjectInt64) {
                ((ObjectInt64) variableValue).set(((ObjectInt64) model).get());
            } else if (model instanceof ObjectFloat32) {
                ((ObjectFloat32) variableValue).set(((ObjectFloat32) model).get());
            } else if (model instanceof ObjectFloat64) {
                ((ObjectFloat64) variableValue).set(((ObjectFloat64) model).get());

                // The instance is a complex type: just assign it to the variable
            } else {
                // After this, the variable and the source refer to one object.
                variable.setValue(model);
            }

        // The variable is a boolean.
        } else if (variableType.equals(ObjectBoolean.TYPE)) {
            // Booleans reuse the two shared instances instead of allocating.
            variable.setValue(ObjectBoolean.getInstance(SystemConvert.toBoolean(model)));

        // The variable is Int8.
        } else if (variableType.equals(ObjectInt8.TYPE)) {
            // From here on the source class differs from the target type, so it is converted and
            // each numeric target gets a fresh object.
            variable.setValue(new ObjectInt8(SystemConvert.toInt8(model)));

        // The variable is Int16.
        } else if (variableType.equals(ObjectInt16.TYPE)) {
            variable.setValue(new ObjectInt16(SystemConvert.toInt16(model)));

        // The variable is Int32.
        } else if (variableType.equals(ObjectInt32.TYPE)) {
            variable.setValue(new ObjectInt32(SystemConvert.toInt32(model)));

        // The variable is Int64.
        } else if (variableType.equals(ObjectInt64.TYPE)) {
            variable.setValue(new ObjectInt64(SystemConvert.toInt64(model)));

        // The variable is Float32.
        } else if (variableType.equals(ObjectFloat32.TYPE)) {
            variable.setValue(new ObjectFloat32(SystemConvert.toFloat32(model)));

        // The variable is Float64.
        } else if (variableType.equals(ObjectFloat64.TYPE)) {
            variable.setValue(new ObjectFloat64(SystemConvert.toFloat64(model)));

        // The variable is a String.
        } else if (variableType.equals("String")) {
            // Any value is accepted through asString, e.g. an Int32 holding 7 becomes "7".
            variable.setValue(new ObjectString(model.asString()));

        // We cannot assign this data: signal error
        } else {
            throw new RuntimeException("Assignment : Cannot assign value"
                                       + " '" + model.asString() + "'"
                                       + " (" + model.getClassName() + ")"
                                       + " (" + model.getClass().getName() + ")"
                                       + " to variable '" + variable.getName() + "'"
                                       + " (" + variableType + ")");
        }

    }

}
