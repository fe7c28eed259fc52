package com.torvibex.script.model;

import com.torvibex.tool.Strings;

/**
 * This class declares a function: its name, return-type, arguments and
 * modifiers. Declarations can also be parsed from a String.
 */
public final class FunctionDeclaration {

    /** Name of this function. */
    private String name;

    /** Return-type associated with this function. */
    private String returnType;

    /** Table containing all arguments for this function. */
    private VariableDeclarationList arguments;

    /** Modifiers applied to the function. */
    private String[] modifiers;

    /**
     * Declares a function. The name, the return-type and each modifier must
     * not be <code>null</code>.
     * <p>
     * Please note functions cannot be modified dynamically.
     *
     * @param    name        Name assigned to this function.
     * @param    returnType  Return-type associated with this function.
     * @param    arguments   Variable-table containing the arguments
     *                       that will need to be set before calling the
     *                       function.
     * @param    modifiers   Modifiers applied to the function.
     */
    public FunctionDeclaration(String name, String returnType, VariableDeclarationList arguments, String[] modifiers) {

        if (name == null) {
            throw new IllegalArgumentException("FunctionDeclaration : Function name is null");
        }
        if (returnType == null) {
            throw new IllegalArgumentException("FunctionDeclaration : Function return-type is null");
        }
        // A null modifiers array throws NullPointerException here, before any field is set.
        for (String m : modifiers) {
            if (m == null) {
                throw new IllegalArgumentException("FunctionDeclaration : Function modifier is null");
            }
        }
        this.name = name;
        this.returnType = returnType;
        this.arguments = arguments;
        this.modifiers = modifiers;
    }


    /*---------------*
     * Data accessor *
     *---------------*/
    /**
     * Retrieves the function's name.
     *
     * @return Function's name.
     */
    public final String getName() {
        return name;
    }


    /**
     * Retrieves the function's return-type.
     *
     * @return The function's return-type.
     */
    public final String getReturnType() {
        return returnType;
    }


    /**
     * Retrieves the arguments this function retains.
     *
     * @return Name and types of the arguments that are retained by this function.
     */
    public final VariableDeclarationList getArguments() {
        return arguments;
    }


    /**
     * Gets the number of arguments this function needs.
     *
     * @return   Number of arguments.
     */
    public final int getArgumentCount() {
        return arguments.getVariableCount();
    }


    /**
     * Retrieves the specified argument's information.
     *
     * @param index         Index of the argument to retrieve.
     * @return Information about the specified argument.
     */
    public final VariableDeclaration getArgument(int index) {
        return arguments.getVariable(index);
    }


    /**
     * Retrieves the class name associated to the specified argument.
     *
     * @param index         Index of the argument to retrieve.
     * @return The name of the class related to this argument.
     */
    public final String getArgumentType(int index) {
        return getArgument( index).getType();
    }


    /**
     * Retrieves the types of the function arguments as an array of String.
     *
     * @return   Types of the function's arguments.
     */
    public final String[] getArgumentTypes() {
        // A new array on every call, in declaration order.
        String[] types = new String[getArgumentCount()];

        for (int i = 0; i < types.length; i++) {
            types[i] = getArgumentType( i);
        }
        return types;
    }


    /**
     * Retrieves the name associated to the specified argument.
     *
     * @param index         Index of the argument to retrieve.
     * @return The name of this argument.
     */
    public final String getArgumentName(int index) {
        return getArgument( index).getName();
    }


    /**
     * Lists this function's argument types as a string.
     *
     * @return The list of the argument's types.
     */
    public final String listArgumentTypes() {
        return Strings.join(getArgumentTypes(), ",");
    }


    /**
     * Gets the function modifiers as an array of String.
     *
     * @return Array containing all the applied modifiers.
     */
    public final String[] getModifiers() {
        return modifiers;
    }


    /**
     * Tests whether this function is 'native'.
     *
     * @return  true for a 'native' function.
     */
    public final boolean isNative() {
        if (Strings.indexOf( modifiers, "native") >= 0) {
            return true;
        }
        return false;
    }


    /**
     * Tests whether this function is 'static'.
     *
     * @return  true for a 'static' function.
     */
    public final boolean isStatic() {
        if (Strings.indexOf( modifiers, "static") >= 0) {
            return true;
        }
        return false;
    }


    /**
     * Gets the function call-signature.
     *
     * @param classContext   Context used to resolve the argument types.
     * @return Call-signature of the function.
     */
    public final FunctionSignature getSignature(ClassContext classContext) {
        // The declared types become the call's argument types, so a function accepts its own
        // signature whenever each type resolves in classContext.
        return new FunctionSignature(classContext, name, getArgumentTypes());
    }


    /**
     * Can this function accept a call with the specified signature?
     *
     * @param    signature         Call-signature to test.
     * @return   'true' if the parameters only are accepted by the function.
     */
    public final boolean accepts(FunctionSignature signature) {
        // Not the good number of arguments:
        if (signature.getArgumentCount() != getArgumentCount()) {
            return false;
        }

        // One of the arguments does not match: no compliance between
        // the function parameters and this function.
        for (int i = 0; i < getArgumentCount(); i++) {
            // Matching is by ancestry: isInstanceOf walks up from the argument's class, so a
            // parameter typed Animal accepts an argument typed Cat when Cat's parent chain reaches
            // Animal.
            if (!Assignment.isInstanceOf(signature.getArgumentTypeClass(i), getArgumentType(i))) {
                return false;
            }
        }

        // Test the function's name:
        if (!signature.getName().equals(getName())) {
            // The name is compared only after the types, so every candidate with the right
            // argument count first resolves the caller's argument classes through the signature's
            // context.
            return false;
        }
        return true;
    }


    /**
     * Generates a more friendly representation of this function for information
     * purpose.
     *
     * @return The reconstruction of the function's declaration.
     */
    public final String asString() {
        return returnType + " " + name + "(" + arguments.asString() + ")";
    }


    /**
     * This function creates a FunctionDeclaration object from a list of argument
     * associated to information about the function. This function is used in
     * <code>parse</code>, but it can be also very useful for external functions that
     * want to build a function interface through a set of String.
     *
     * @param    name             Function name.
     * @param    returnType       Function return-type.
     * @param    modifiers        Function modifiers.
     * @param    argumentList     All arguments, as a single line.
     * @param    typeResolver     Resolver for the argument types, or <code>null</code>.
     * @return   The corresponding FunctionDeclaration.
     */
    public static FunctionDeclaration parseArgumentList(String name, String returnType,
                                                     String [] modifiers, String argumentList,
                                                     TypeResolver typeResolver) {

        // An empty argument text means no arguments and skips Strings.split; otherwise the text is
        // split at commas into one entry per argument.
        String [] arguments = (argumentList.length() == 0) ? new String[0] : Strings.split(argumentList, ",", "{(", "})", "\"");
        VariableDeclaration [] variableDeclaration = new VariableDeclaration[arguments.length];
        String a, argName, argType;
        int i;

        // Creates the variable declarations.
        for (i = 0; i < arguments.length; i++) {
            // Each entry is "type name", cut at its first space after trimming: " Int32 a" gives
            // type "Int32" and name "a". An entry with no space makes idx -1, and substring throws
            // StringIndexOutOfBoundsException.
            a = arguments[i].trim();
            int idx = a.indexOf(" ");
            argType = a.substring( 0, idx).trim();
            argName = a.substring(idx + 1).trim();

            // Resolve the argument type when a resolver is given.
            if (typeResolver != null) {
                // Only argument types go through the resolver; names are kept as written.
                argType = typeResolver.resolveTypeName(argType);
            }
            variableDeclaration[i] = new VariableDeclaration( argName, argType);
        }

        return new FunctionDeclaration( name, returnType,
                                     new VariableDeclarationList(variableDeclaration), modifiers);
    }


    /**
     * This function is a shortcut for creating a Function-declaration
     * from a String such as <code>function [modifiers] returnType name(args)</code>.
     *
     * @param    declaration      String representation of the Function declaration.
     * @param    typeResolver     Import resolver, used for type resolution. If not
     *                            <code>null</code>, will resolve types using imports.
     * @return   The corresponding FunctionDeclaration; a RuntimeException is thrown
     *           if the declaration is invalid.
     */
    public static FunctionDeclaration parse(String declaration, TypeResolver typeResolver) {

        // Anything not starting with "function " and ending with ')' is rejected before any
        // parsing.
        if (! declaration.startsWith("function ") || ! declaration.endsWith(")")) {
            throw new RuntimeException("FunctionDeclaration : Invalid function declaration"
                                    + " '" + declaration + "'");
        }

        // Extract : parentheses + args separately...
        int firstParenthesis = declaration.indexOf("(");
        // 9 is the length of "function ". Of the words before '(', the last two are the return
        // type and the name, and all earlier ones are modifiers. Example: "function static Int32
        // add(Int32 a)" gives modifiers [static], return type Int32, name add.
        String [] begin = Strings.split(declaration.substring(9, firstParenthesis), " ");
        // At least two words are needed; with fewer, the size is negative and
        // NegativeArraySizeException is thrown.
        String [] modifiers = new String[begin.length - 2];
        for (int i = 0; i < modifiers.length; i++) {
            modifiers[i] = begin[i].trim();
        }
        String returnType = begin[ begin.length - 2].trim();
        String functionName   = begin[ begin.length - 1].trim();

        // If necessary, resolve final return-type name:
        if (typeResolver != null) {
            returnType = typeResolver.resolveTypeName(returnType);
        }

        // The argument text lies between the first '(' and the final ')'.
        return parseArgumentList( functionName, returnType, modifiers,
                               declaration.substring( firstParenthesis+1, declaration.length()-1),
                               typeResolver);
    }


    /**
     * This function is a shortcut for creating a Function-declaration
     * from a String, without type resolution.
     *
     * @param    declaration      String representation of the Function declaration.
     * @return   The corresponding FunctionDeclaration; a RuntimeException is thrown
     *           if the declaration is invalid.
     */
    public static FunctionDeclaration parse(String declaration) {
        return parse(declaration, null);
    }


}
