package com.torvibex.script.model;

import com.torvibex.tool.Strings;

/**
 * This class contains information about a variable.
 *
 */
public final class VariableDeclaration {

    private String name;
    private String type;
    private String[] modifiers;

    public VariableDeclaration(String name, String type, String[] modifiers) {
        if (name == null) {
            throw new IllegalArgumentException("VariableDeclaration : Variable "
                    + "name is null");
        }

        if (type == null) {
            throw new IllegalArgumentException("VariableDeclaration : Variable "
                    + "type is null");
        }

        // The modifiers array itself must be non-null; a null array fails in this loop with a
        // NullPointerException instead of the IllegalArgumentException used for the other checks.
        for (String modifier : modifiers) {
            if (modifier == null) {
                throw new IllegalArgumentException("VariableDeclaration "
                        + ": Variable modifier is null");
            }
        }

        this.name = name;
        this.type = type;
        // The array is stored as given, and getModifiers returns this same array, so changes made
        // by the caller show up here.
        this.modifiers = modifiers;
    }

    /**
     * Constructor with no modifiers
     *
     * @param name
     * @param type
     */
    public VariableDeclaration(String name, String type) {
        this(name, type, new String[0]);
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final ClassDeclaration getTypeClass(ClassContext context) {
        return context.getClassDeclaration(type);
    }

    public final String[] getModifiers() {
        return modifiers;
    }

    public final boolean isStatic() {
        return Strings.indexOf(modifiers, "static") >= 0;
    }

    public final String asString() {
        return type + " " + name;
    }

    /**
     * Parses a variable declaration. If a type resolver is provided, type
     * names will be automatically changed to complete type names.
     *
     * Example variable declarations: var Int32 x var annotation Class MyClass
     * var static Complex[] c
     *
     * A valid syntax means the string starts with 'var '.
     */
    public static VariableDeclaration parse(String string, TypeResolver resolver) {
        String type = null;
        String name = null;
        String[] modifiers = null;

        // Syntax check
        if (string.startsWith("var ") == false) {
            throw new RuntimeException("VariableDeclaration : Invalid variable "
                    + "declaration '" + string + "'");
        }

        // The last two items are the type and the name, and everything before them is a modifier.
        // For example, "var static Complex[] c" gives modifiers {static}, type Complex[] and name
        // c. Fewer than two items after "var " fails with an index exception.
        String[] items = Strings.split(string.substring(4), " ");

        // The VariableDeclaration contains (1) modifiers, (2) the type of
        // the value, and (3) the name of the variable. The following code
        // extracts each of these 3 elements.
        type = items[items.length - 2];
        name = items[items.length - 1];

        modifiers = new String[items.length - 2];

        for (int i = 0; i < modifiers.length; i += 1) {
            modifiers[i] = items[i];
        }

        // Resolve type name if a TypeResolver exists for this variable
        if (resolver != null) {
            type = resolver.resolveTypeName(type);
        }

        return new VariableDeclaration(name, type, modifiers);
    }
}
